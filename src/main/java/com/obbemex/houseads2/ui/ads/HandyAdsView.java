/*
 * Shows a vertical list or grid of advertised apps and reports taps through Callbacks.
 * Construction reads XML attributes over a light or dark theme, builds the list view, and
 * immediately calls load(). load() fetches the apps through AppManager on an IO thread, then sets
 * a MyAdapter on the main thread. Every row is styled from the fields initView filled.
 */
package com.obbemex.houseads2.ui.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.houseads2.R;
import com.obbemex.houseads2.library.houseads.AppManager;
import com.obbemex.houseads2.model.ads.App;
import com.obbemex.library.ui.view.FixedGridView;
import com.obbemex.library.ui.view.FixedListView;
import com.obbemex.library.utils.Utils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HandyAdsView extends LinearLayout {
    /**
     * Compared with the hav_theme attribute: THEME_LIGHT selects R.style.theme_light, and any
     * other value selects R.style.theme_dark.
     */
    public static int THEME_LIGHT = 0;
    public static int THEME_DARK = 1;

    private Callbacks mCallbacks;
    private boolean  isUseGrid;
    private int mGridColumn;
    private boolean  isScrollable;
    private Typeface mDefaultTitleTypeFace;
    private Typeface mDefaultDescTypeFace;
    private AbsListView mList;

    private LayoutInflater mInflater;
    private int mTheme;
    private int mListDividerColor;
    private int mListBackgroundColor;
    private int mItemBackground;
    private int mSelectorBackground;
    private int mTitleColor;
    private int mDescColor;
    private int mTitleSize;
    private int mDescSize;
    private int mGridHSpacing;
    private int mGridVSpacing;

    public HandyAdsView(Context context) {
        super(context);
        initView(context, null);
    }

    public HandyAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HandyAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HandyAdsView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        mDefaultTitleTypeFace = Utils.TypefaceHelper.get(context, "Roboto-Light");
        mDefaultDescTypeFace = Utils.TypefaceHelper.get(context, "Roboto-Light");
        // Most style values below are resolved in two steps: a theme attribute read through the
        // themed context gives the fallback, then an attribute set on this view overrides it.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HandyAdsView, 0, 0);
        Context themedContext;
        try {
            mTheme = a.getInt(R.styleable.HandyAdsView_hav_theme, THEME_LIGHT);
            themedContext = new ContextThemeWrapper(context, mTheme == THEME_LIGHT ? R.style.theme_light : R.style.theme_dark);
            mTitleColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_titleColor, getResources().getColor(android.R.color.black));
            mTitleColor = a.getColor(R.styleable.HandyAdsView_hav_titleColor, mTitleColor);
            // Color.WHITE is the int -1, which is also the value checked before dividers are
            // applied, so a white divider, including this fallback, leaves the list's own divider
            // in place.
            mListDividerColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_listDivider, Color.WHITE);
            mListDividerColor = a.getColor(R.styleable.HandyAdsView_hav_listDivider, mListDividerColor);

            String titleTypeFaceAssetPath = a.getString(R.styleable.HandyAdsView_hav_titleFontType);
            // A given font path replaces the Roboto-Light typeface loaded above.
            if(titleTypeFaceAssetPath != null) mDefaultTitleTypeFace = Utils.TypefaceHelper.get(themedContext,titleTypeFaceAssetPath);

            String descTypeFaceAssetPath = a.getString(R.styleable.HandyAdsView_hav_descFontType);
            if(descTypeFaceAssetPath != null) mDefaultDescTypeFace = Utils.TypefaceHelper.get(themedContext,descTypeFaceAssetPath);

            // This field holds a resource id. The fallback is the transparent color value 0, so
            // with neither attribute set, setBackgroundResource below receives 0 and the view gets
            // no background.
            mListBackgroundColor = Utils.AttributesHelper.resolveResId(themedContext, R.attr.hav_listBackground, getResources().getColor(android.R.color.transparent));
            mListBackgroundColor = a.getResourceId(R.styleable.HandyAdsView_hav_listBackground, mListBackgroundColor);
            mItemBackground = Utils.AttributesHelper.resolveResId(themedContext, R.attr.hav_itemBackground, R.drawable.app_item_bg);
            mItemBackground = a.getResourceId(R.styleable.HandyAdsView_hav_itemBackground, mItemBackground);

            // -1 means no selector and is checked before setSelector is called.
            mSelectorBackground = Utils.AttributesHelper.resolveResId(themedContext, R.attr.hav_selector, -1);
            mSelectorBackground = a.getResourceId(R.styleable.HandyAdsView_hav_selector, mSelectorBackground);

            mTitleColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_titleColor, getResources().getColor(android.R.color.black));
            mTitleColor = a.getColor(R.styleable.HandyAdsView_hav_titleColor, mTitleColor);
            mDescColor = Utils.AttributesHelper.resolveColor(themedContext, R.attr.hav_descColor, getResources().getColor(android.R.color.black));
            mDescColor = a.getColor(R.styleable.HandyAdsView_hav_descColor, mDescColor);
            // The defaults are 16sp for titles and 12sp for descriptions, converted to pixels. The
            // adapter applies both sizes with COMPLEX_UNIT_PX so they are not scaled a second
            // time.
            mTitleSize = Utils.AttributesHelper.resolveDimension(themedContext, R.attr.hav_titleSize, Utils.SizeConversionHelper.spToPx(themedContext,16));
            mTitleSize = a.getDimensionPixelSize(R.styleable.HandyAdsView_hav_titleSize, mTitleSize);
            mDescSize = Utils.AttributesHelper.resolveDimension(themedContext, R.attr.hav_descSize, Utils.SizeConversionHelper.spToPx(themedContext,12));
            mDescSize = a.getDimensionPixelSize(R.styleable.HandyAdsView_hav_descSize, mDescSize);

            isUseGrid = a.getBoolean(R.styleable.HandyAdsView_hav_useGrid, false);
            isScrollable = a.getBoolean(R.styleable.HandyAdsView_hav_scrollable, false);
            mGridColumn = a.getInteger(R.styleable.HandyAdsView_hav_gridColumns, 2);
            // -1 leaves the grid's own spacing unchanged.
            mGridHSpacing = a.getDimensionPixelSize(R.styleable.HandyAdsView_hav_gridHSpacing, -1);
            mGridVSpacing = a.getDimensionPixelSize(R.styleable.HandyAdsView_hav_gridVSpacing, -1);
        } finally {
            // Done in finally, so the TypedArray is recycled even if a lookup above throws.
            a.recycle();
        }

        mInflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(mListBackgroundColor);

        if(isUseGrid) {
            // Both list types are built with the themed context, so the chosen theme applies to
            // them too.
            mList = new FixedGridView(themedContext);
            mList.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));
            FixedGridView grid = (FixedGridView)mList;
            grid.setNumColumns(mGridColumn);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            if(isScrollable)
                grid.setExpanded(true);

            if(mGridHSpacing != -1) grid.setHorizontalSpacing(mGridHSpacing);
            if(mGridVSpacing != -1) grid.setVerticalSpacing(mGridVSpacing);
            if(mSelectorBackground != -1)grid.setSelector(mSelectorBackground);
        }else {
            mList = new FixedListView(themedContext);
            mList.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));
            FixedListView _list = (FixedListView)mList;

            if(isScrollable)
                _list.setExpanded(true);

            if(mListDividerColor != -1) {
                _list.setDivider(new ColorDrawable(mListDividerColor));
                // The divider height is given in pixels, so it is one pixel high.
                _list.setDividerHeight(1);
            }

            if(mSelectorBackground != -1)_list.setSelector(mSelectorBackground);
        }

        addView(mList);

        // The App is taken from the adapter by position. Taps made before setCallbacks, or after a
        // null is set, are ignored.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                App app = (App) adapterView.getItemAtPosition(i);
                if(mCallbacks != null) mCallbacks.onAdsClick(app);
            }
        });

        // This runs last, so mList and every style field already exist when the adapter is built.
        load();
    }

    /**
     * Each call installs a fresh adapter and can be repeated to reload. onError does nothing, so a
     * failed load leaves the list without an adapter, which means no rows.
     */
    public void load() {
        getListObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<App>>() {

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(List<App> apps) {
                        // If mList is neither a GridView nor a ListView, no adapter is set.
                        if (mList instanceof GridView) {
                            ((GridView)mList).setAdapter(new MyAdapter(getContext(), apps));
                        } else if (mList instanceof ListView) {
                            ((ListView)mList).setAdapter(new MyAdapter(getContext(), apps));
                        }
                    }
                });
    }

    /**
     * The body runs on the IO thread chosen in load(). getInstance is called first for its effect,
     * then the static getAppList is read. Any exception is passed to onError after its stack trace
     * is printed.
     */
    private Observable<List<App>> getListObservable() {
        return Observable.create(new Observable.OnSubscribe<List<App>>() {
            @Override
            public void call(Subscriber<? super List<App>> subscriber) {
                try {
                    AppManager.getInstance(getContext());
                    subscriber.onNext(AppManager.getAppList());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * An inner class, so each row reads the outer view's style fields and isUseGrid.
     */
    public class MyAdapter extends BaseAdapter {
        private List<App> appList;
        private LayoutInflater mInflater;
        private final Resources res;

        public MyAdapter(Context context, List<App> appList) {
            this.appList = appList;
            this.mInflater = LayoutInflater.from(context);
            this.res = context.getResources();
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public App getItem(int i) {
            return appList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. Click handling relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Styling is applied only when a row is first inflated. A recycled row keeps its
            // styling and finds its views through the ViewHolder stored in its tag, so only the
            // data below is rebound.
            if (view == null) {
                // Both layouts must contain the ids container, logo, appName and appDesc, or the
                // lookups here and in ViewHolder fail.
                view = mInflater.inflate(isUseGrid ? R.layout.app_item_grid : R.layout.app_item, viewGroup, false);
                holder = new ViewHolder(view);

                holder.text.setTextColor(mTitleColor);
                holder.desc.setTextColor(mDescColor);
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
                holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescSize);
                holder.text.setTypeface(mDefaultTitleTypeFace);
                holder.desc.setTypeface(mDefaultDescTypeFace);
                view.findViewById(R.id.container).setBackgroundResource(mItemBackground);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            App app = getItem(position);
            // Logo, name and description are set on every bind, so a recycled row never shows a
            // previous app's data.
            holder.image.setImageResource(app.getLogo());
            holder.text.setText(app.getName());
            holder.desc.setText(app.getDescription());
            return view;
        }
    }

    /**
     * Caches a row's three child views so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        ImageView image;
        TextView text, desc;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.logo);
            text = (TextView) view.findViewById(R.id.appName);
            desc = (TextView)view.findViewById(R.id.appDesc);
        }
    }

    /**
     * Implemented by the host to receive the App behind a tapped row.
     */
    public interface Callbacks {
        void onAdsClick(App app);
    }

    /**
     * Can be replaced at any time. The click listener reads the current value on each tap.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }
}
