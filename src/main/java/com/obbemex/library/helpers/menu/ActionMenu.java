/*
 * Menu implementation backed by one list of ActionMenuItem kept in ascending order. Every add
 * overload ends in add(groupId, itemId, order, title), which inserts the item at its sorted place.
 * Lookup, removal and the group setters scan that list linearly, matching on item id or group id.
 * Shortcut handling reads mIsQwerty to choose alphabetic or numeric keys, and an invoked item runs
 * through ActionMenuItem.invoke.
 */
package com.obbemex.library.helpers.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that only keeps its items, so a menu resource can be inflated into it (MenuInflater) and
 * read back outside an action bar. Items are kept sorted by their order; submenus are not kept.
 */
public class ActionMenu implements Menu {
    private final Context mContext;
    /**
     * False by default, so shortcuts match on numeric characters until setQwertyMode(true) is
     * called.
     */
    private boolean mIsQwerty;
    /**
     * Kept sorted by getOrder ascending; only add inserts items, and it keeps that order.
     */
    private final ArrayList<ActionMenuItem> mItems = new ArrayList<>();

    public ActionMenu(Context context) {
        mContext = context;
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Items added without ids all get group 0, id 0 and order 0, so findItem(0) returns the
        // first of them.
        return add(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(0, 0, 0, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // The title string is looked up once here, so the item keeps the text of the current
        // resources.
        return add(groupId, itemId, order, mContext.getResources().getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // The category order is passed as 0 for every item; only the order argument decides
        // placement.
        ActionMenuItem item = new ActionMenuItem(mContext, groupId, itemId, 0, order, title);
        // After the last item of the same or a lower order, so equal orders keep the order of adding.
        int index = mItems.size();
        // Steps back past items of greater order. For example, with orders [0,0,2], adding order 1
        // starts at index 3, moves to 2 because 2 > 1, then stops because 0 > 1 fails, giving
        // [0,0,1,2].
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return null;
    }

    /**
     * Adds one item for each activity that answers the intent, with an intent that starts it.
     */
    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
                                Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> lri = pm.queryIntentActivityOptions(caller, specifics, intent, 0);
        // A null result from the query counts as zero matches, so the loop is skipped and 0 is
        // returned.
        final int N = lri != null ? lri.size() : 0;

        // Without FLAG_APPEND_TO_GROUP, existing items of the group are removed first, so the
        // group ends up holding only the resolved activities.
        if ((flags & FLAG_APPEND_TO_GROUP) == 0) {
            removeGroup(groupId);
        }

        for (int i = 0; i < N; i++) {
            final ResolveInfo ri = lri.get(i);
            // A negative specificIndex means the general intent matched; otherwise the matching
            // specifics entry is used. A new Intent is built from it, so setComponent does not
            // change the caller's intent.
            Intent rintent = new Intent(ri.specificIndex < 0 ? intent : specifics[ri.specificIndex]);
            rintent.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
            final MenuItem item = add(groupId, itemId, order, ri.loadLabel(pm))
                    .setIcon(ri.loadIcon(pm))
                    .setIntent(rintent);
            // Only items from a specific intent are reported, at that intent's index in specifics.
            if (outSpecificItems != null && ri.specificIndex >= 0) {
                outSpecificItems[ri.specificIndex] = item;
            }
        }
        return N;
    }

    @Override
    public void removeItem(int id) {
        int index = findItemIndex(id);
        // Removes only the first item with that id; findItemIndex stops at the first match.
        if (index >= 0) mItems.remove(index);
    }

    @Override
    public void removeGroup(int groupId) {
        // Runs from the end so a removal does not shift items that have not yet been checked.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) mItems.remove(i);
        }
    }

    @Override
    public void clear() {
        mItems.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (ActionMenuItem item : mItems) {
            if (item.getGroupId() == group) item.setCheckable(checkable);
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (ActionMenuItem item : mItems) {
            if (item.getGroupId() == group) item.setVisible(visible);
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (ActionMenuItem item : mItems) {
            if (item.getGroupId() == group) item.setEnabled(enabled);
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (ActionMenuItem item : mItems) {
            if (item.isVisible()) return true;
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        int index = findItemIndex(id);
        // Returns the first item with the id, or null when none has it.
        return index >= 0 ? mItems.get(index) : null;
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // The index is a position in the sorted list; ArrayList throws for an index outside 0 to
        // size()-1.
        return mItems.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        ActionMenuItem item = findItemWithShortcut(event);
        // True only when an item has the shortcut and its invoke reports the event handled.
        return item != null && item.invoke();
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return findItemWithShortcut(event) != null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        int index = findItemIndex(id);
        // As with performShortcut, the result is what the item's listener or intent returns, false
        // for an unknown id.
        return index >= 0 && mItems.get(index).invoke();
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        mIsQwerty = isQwerty;
    }

    /**
     * Linear scan that returns the first index with the id, or -1 when none matches.
     */
    private int findItemIndex(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == id) return i;
        }
        return -1;
    }

    /**
     * The item whose alphabetic (qwerty mode) or numeric shortcut the key types.
     */
    private ActionMenuItem findItemWithShortcut(KeyEvent event) {
        for (ActionMenuItem item : mItems) {
            char shortcut = mIsQwerty ? item.getAlphabeticShortcut() : item.getNumericShortcut();
            // A shortcut of 0 means none was set. KeyEvent.getMatch returns the char from the
            // array that the key types, or 0 when it types none of them.
            if (shortcut != 0 && event.getMatch(new char[]{shortcut}) != 0) return item;
        }
        return null;
    }
}
