/*
 * Standalone MenuItem that only stores what a menu resource or ActionMenu sets and returns it from
 * the getters. Identity fields are final; title, icon, intent, shortcuts and states can change.
 * invoke is the one path to an action: ActionMenu's shortcut and identifier calls reach the
 * listener or intent only through it. Action view, provider and show-as-action calls are accepted
 * but change nothing, so a menu resource that sets them still inflates.
 */
package com.obbemex.library.helpers.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A plain menu item kept by ActionMenu: it holds what a menu resource sets (id, group, order,
 * title, icon, states, shortcuts) and runs its listener or intent when invoked. It has no action
 * view and no submenu.
 */
public class ActionMenuItem implements MenuItem {
    private final Context mContext;
    private final int mGroup;
    private final int mId;
    private final int mCategoryOrder;
    /**
     * The value getOrder returns and ActionMenu sorts its list on.
     */
    private final int mOrdering;

    private CharSequence mTitle;
    private CharSequence mTitleCondensed;
    private Intent mIntent;
    private char mShortcutNumericChar;
    private char mShortcutAlphabeticChar;
    private Drawable mIconDrawable;
    /**
     * 0 means no resource icon is set; getIcon then returns mIconDrawable as is.
     */
    private int mIconResId = 0;
    private OnMenuItemClickListener mClickListener;

    private boolean mCheckable;
    private boolean mChecked;
    /**
     * Items start visible and enabled; ActionMenu.hasVisibleItems reads mVisible.
     */
    private boolean mVisible = true;
    private boolean mEnabled = true;

    public ActionMenuItem(Context context, int group, int id, int categoryOrder, int ordering, CharSequence title) {
        mContext = context;
        mGroup = group;
        mId = id;
        mCategoryOrder = categoryOrder;
        mOrdering = ordering;
        mTitle = title;
    }

    /**
     * Runs the click listener, or else starts the item's intent; true when either handled it.
     */
    public boolean invoke() {
        // A listener that returns false does not stop the intent from being started next.
        if (mClickListener != null && mClickListener.onMenuItemClick(this)) {
            return true;
        }
        if (mIntent != null) {
            // Started through the context given at construction.
            mContext.startActivity(mIntent);
            return true;
        }
        return false;
    }

    @Override
    public int getItemId() {
        return mId;
    }

    @Override
    public int getGroupId() {
        return mGroup;
    }

    @Override
    public int getOrder() {
        return mOrdering;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolved at once to a string, so the title keeps the text of the resources current at
        // this call.
        mTitle = mContext.getResources().getString(title);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        mTitleCondensed = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title, so a caller always gets some text when a title is set.
        return mTitleCondensed != null ? mTitleCondensed : mTitle;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        mIconDrawable = icon;
        // Each icon setter clears the other form, so getIcon reflects whichever was set last.
        mIconResId = 0;
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        mIconResId = iconRes;
        mIconDrawable = null;
        return this;
    }

    /**
     * The icon set as a drawable, or the one of the resource id set, loaded on first use; null
     * when none was set.
     */
    @Override
    public Drawable getIcon() {
        // Loads the drawable only on first call and caches it in mIconDrawable. For example,
        // setIcon(res) followed by two getIcon calls loads the drawable once.
        if (mIconDrawable == null && mIconResId != 0) {
            mIconDrawable = ContextCompat.getDrawable(mContext, mIconResId);
        }
        return mIconDrawable;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        mShortcutNumericChar = numericChar;
        // The alphabetic shortcut is stored in lower case, as in setAlphabeticShortcut, so both
        // setters keep the same form for ActionMenu's key matching.
        mShortcutAlphabeticChar = Character.toLowerCase(alphaChar);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        // Stored as given; only the alphabetic shortcut is lower-cased.
        mShortcutNumericChar = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return mShortcutNumericChar;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        mShortcutAlphabeticChar = Character.toLowerCase(alphaChar);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return mShortcutAlphabeticChar;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        mCheckable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return mCheckable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // Stores the state whatever mCheckable holds.
        mChecked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean hasSubMenu() {
        // This item never has a submenu, so it reports none and getSubMenu returns null.
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        mClickListener = menuItemClickListener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        // The view is not stored, so getActionView stays null whatever is passed here.
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return this;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        // The provider is not stored either, so getActionProvider always returns null.
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        // With no action view there is nothing to expand or collapse, so these calls report false.
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        // The listener is not kept, since no expand or collapse ever happens.
        return this;
    }
}
