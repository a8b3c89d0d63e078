/*
 * Builds a vertical menu view from the menu XML resource named by the hmv_menu attribute, styled
 * from XML attributes and a light or dark theme. Each constructor reads the attributes in initView
 * and then loads the menu at once. The menu becomes either one inflated row per item, added
 * straight to this LinearLayout, or a single GridView backed by MyAdapter. Menu inflation runs
 * inside an Observable on the io scheduler, and the results arrive on the main thread, where the
 * views are created. In both modes clicks are reported through mCallbacks, which is read at click
 * time, so setCallbacks may be called after construction.
 */
package com.obbemex.houseads2.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbemex.houseads2.R;
import com.obbemex.library.helpers.menu.ActionMenu;
import com.obbemex.library.helpers.menu.ActionMenuItem;
import com.obbemex.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HandyMenuView extends LinearLayout {
    /**
     * Holds the hmv_theme value, which is compared only against THEME_LIGHT, so any other value,
     * such as 1 or 2, selects the dark style.
     */
    private int mTheme;
    public static int THEME_LIGHT = 0;
    public static int THEME_DARK = 1;
    /**
     * Cell background resource, or -1 when the attribute is absent; only MyAdapter applies it.
     */
    private int mItemBackground;
    private boolean mUseGrid;
    private Typeface mDefaultTypeface;
    /**
     * Menu resource to inflate, -1 when hmv_menu is absent; inflating -1 throws inside
     * getListObservable, and that error is passed to the subscriber's onError.
     */
    private int mMenuRes;
    private int mTextColor;
    private LayoutInflater mInflater;
    private Callbacks mCallbacks;
    /**
     * Size in pixels; only MyAdapter applies it, and load never sets a text size on its rows.
     */
    private int mTextSize;

    public HandyMenuView(Context context) {
        super(context);
        initView(context, null);
    }

    public HandyMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HandyMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HandyMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Called by every constructor; it ends by loading the menu, so every field the loaders read
     * must be set before that last step.
     */
    public void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mInflater = LayoutInflater.from(context);
        // Default typeface, replaced below when hmv_typeface is given.
        mDefaultTypeface = Utils.TypefaceHelper.get(context, "Roboto-Light");

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HandyMenuView, 0, 0);
        try {
            mTheme = a.getInt(R.styleable.HandyMenuView_hmv_theme, THEME_LIGHT);
            // Theme-wrapped context, so hmv_textColor resolves against theme_light or theme_dark
            // rather than the caller's theme.
            Context wrappedContext = new ContextThemeWrapper(context, mTheme == THEME_LIGHT ? R.style.theme_light : R.style.theme_dark);

            mItemBackground = a.getResourceId(R.styleable.HandyMenuView_hmv_itemBackground, -1);
            mMenuRes = a.getResourceId(R.styleable.HandyMenuView_hmv_menu, -1);

            String typeFace = a.getString(R.styleable.HandyMenuView_hmv_typeface);

            if(typeFace != null) {
                mDefaultTypeface = Utils.TypefaceHelper.get(wrappedContext, typeFace);
            }

            // Color precedence: the theme's hmv_textColor, with white as the fallback, is used
            // only when the view has no explicit hmv_textColor attribute.
            mTextColor = Utils.AttributesHelper.resolveColor(wrappedContext, R.attr.hmv_textColor, getResources().getColor(android.R.color.white));
            mTextColor = a.getColor(R.styleable.HandyMenuView_hmv_textColor, mTextColor);

            // getDimensionPixelSize returns pixels, which is why MyAdapter sets the size with
            // COMPLEX_UNIT_PX.
            mTextSize = a.getDimensionPixelSize(R.styleable.HandyMenuView_hmv_textSize, Utils.SizeConversionHelper.spToPx(getContext(), 14));

            mUseGrid = a.getBoolean(R.styleable.HandyMenuView_hmv_useGrid, false);
        }
        finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }

        if(!mUseGrid)
            load();
        else
            loadToGrid();
    }

    /**
     * Adds one GridView that fills this layout; it has no adapter until the menu list arrives and
     * MyAdapter is set in onNext.
     */
    public void loadToGrid() {
        final GridView gridView = new GridView(getContext());
        gridView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns MyAdapter.getItem, so the callback gets the menu
                // item's id rather than the position or the adapter id, which is always 0.
                final ActionMenuItem item = (ActionMenuItem) parent.getItemAtPosition(position);

                if(item != null && mCallbacks != null) {
                    mCallbacks.OnClick(view, item.getItemId());
                }
            }
        });

        // subscribeOn moves the menu inflation onto an io thread; observeOn brings onNext back to
        // the main thread, where setting the adapter on the GridView is allowed.
        getListObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<ActionMenuItem>>() {
                 @Override
                 public void onCompleted() {

                 }

                 @Override
                 public void onError(Throwable e) {

                 }

                 @Override
                 public void onNext(List<ActionMenuItem> items) {
                     final MyAdapter adapter = new MyAdapter(getContext(), items);
                     gridView.setAdapter(adapter);
                 }
             });
    }

    /**
     * Flattens the list so each item is emitted on its own and becomes one row appended with
     * addView, in menu order; calling it again appends a second set of rows.
     */
    public void load() {
        getListObservable()
            .flatMap(new Func1<List<ActionMenuItem>, Observable<ActionMenuItem>>() {
                @Override
                public Observable<ActionMenuItem> call(List<ActionMenuItem> list) {
                    return Observable.from(list);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ActionMenuItem>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(final ActionMenuItem item) {
                    // Inflated with this view as parent but not attached, so the row gets
                    // LinearLayout params from its XML before addView appends it.
                    final LinearLayout linearlayout = (LinearLayout) mInflater.inflate(R.layout.ha_menu_row, HandyMenuView.this, false);
                    final TextView textView = (TextView) linearlayout.findViewById(R.id.item_name);
                    textView.setTypeface(mDefaultTypeface);
                    textView.setTextColor(mTextColor);
                    final ImageView image = (ImageView) linearlayout.findViewById(R.id.icon);

                    textView.setText(item.getTitle());
                    image.setImageDrawable(item.getIcon());

                    linearlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (mCallbacks != null) {
                                // Passes the clicked row, not its inner TextView, together with
                                // the menu item's id.
                                mCallbacks.OnClick(v, item.getItemId());
                            }
                        }
                    });

                    addView(linearlayout);
                }
            });
    }

    /**
     * A cold Observable: each subscribe inflates mMenuRes again and emits one list followed by
     * completion, or an error. Each item's id, order, title and icon are copied into a new
     * ActionMenuItem. A menu with no items yields an empty list.
     */
    private Observable<List<ActionMenuItem>> getListObservable() {
        return Observable.create(new Observable.OnSubscribe<List<ActionMenuItem>>() {
            @Override
            public void call(Subscriber<? super List<ActionMenuItem>> subscriber) {
                try {
                    ActionMenu menu = new ActionMenu(getContext());
                    MenuInflater menuInflater = new MenuInflater(getContext());
                    menuInflater.inflate(mMenuRes, menu);

                    final List<ActionMenuItem> menuItems = new ArrayList<>();
                    for(int i = 0; i < menu.size(); i++) {
                        final MenuItem item = menu.getItem(i);
                        final ActionMenuItem actionMenuItem = new ActionMenuItem(getContext(), 0, item.getItemId(), 0, item.getOrder(), item.getTitle());
                        actionMenuItem.setIcon(item.getIcon());
                        menuItems.add(actionMenuItem);
                    }

                    subscriber.onNext(menuItems);
                    subscriber.onCompleted();
                }
                catch(Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public interface Callbacks {
        void OnClick(View view, int id);
    }

    /**
     * Caches a grid cell's item_name TextView so recycled cells skip findViewById.
     */
    public static class ViewHolder {
        TextView text;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.item_name);
        }
    }

    public class MyAdapter extends BaseAdapter {
        private List<ActionMenuItem> menuItems;
        private LayoutInflater mInflater;
        private final Resources res;

        public MyAdapter(Context context, List<ActionMenuItem> menuItems) {
            this.menuItems = menuItems;
            this.mInflater = LayoutInflater.from(context);
            this.res = context.getResources();
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public ActionMenuItem getItem(int i) {
            return menuItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // Typeface, color and size are set only when a cell is first inflated; a recycled cell
            // already carries them on the TextView in its holder.
            if(view == null) {
                view = mInflater.inflate(R.layout.ha_grid_menu_row, viewGroup, false);
                holder = new ViewHolder(view);

                //Apply the parameters set with the attribute to the views
                holder.text.setTypeface(mDefaultTypeface);
                holder.text.setTextColor(mTextColor);
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            final ActionMenuItem item = getItem(position);

            holder.text.setText(item.getTitle());

            //Set the background
            if(mItemBackground != -1) view.setBackgroundResource(mItemBackground);

            return view;
        }
    }
}
