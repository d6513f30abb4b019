/*
 * Items are created through the add overloads, which all end in the four-argument CharSequence
 * form, and are kept sorted by order. findItem scans the list and returns the first item with the
 * id, so an item with a duplicate id is hidden behind the earlier one. Group ids are dropped.
 * Sub-menus, groups, removal and visibility checks throw UnsupportedOperationException, shortcut
 * and identifier actions report false, and close and setQwertyMode do nothing.
 */
package com.alnotia.wallet.ui.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * A plain list of {@link SimpleMenuItem}s that the compat action bar fills through the activity's
 * menu callbacks. Sub-menus, groups and shortcuts are not supported.
 */
public class SimpleMenu implements Menu {

    /**
     * Resolves title resources for items added by resource id; the items also use it to load their
     * titles and icons.
     */
    private Context mContext;
    private ArrayList<SimpleMenuItem> mItems = new ArrayList<SimpleMenuItem>();

    public SimpleMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Title-only adds get id 0 and order 0, so each one goes after every item with order 0 or less
     * and before any item with a higher order.
     */
    public MenuItem add(CharSequence title) {
        return add(0, 0, 0, title);
    }

    public MenuItem add(int titleRes) {
        return add(0, 0, 0, titleRes);
    }

    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, mContext.getString(titleRes));
    }

    /**
     * Items are kept in order of their order value; equal orders keep their adding order.
     */
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // groupId is not stored anywhere.
        SimpleMenuItem item = new SimpleMenuItem(this, itemId, order, title);
        int index = mItems.size();
        // Walks back from the end past items with a larger order, so equal orders stay in adding
        // order. Example: with orders [1, 3, 3, 5], adding order 3 starts at index 4, steps past 5
        // to index 3, stops at a 3 and gives [1, 3, 3, 3 (new), 5].
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        return item;
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Indexes the sorted list, not the adding order. An index out of range throws from ArrayList.
     */
    public MenuItem getItem(int index) {
        return mItems.get(index);
    }

    /**
     * Id 0 matches every item added through the title-only overloads, and only the first of them
     * is found.
     */
    public MenuItem findItem(int id) {
        for (SimpleMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Since removeItem throws, clearing the whole list is the only way to drop items.
     */
    public void clear() {
        mItems.clear();
    }

    // Unsupported operations.

    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public void removeItem(int id) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public boolean hasVisibleItems() {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public void removeGroup(int groupId) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public void setGroupVisible(int group, boolean visible) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public void setGroupEnabled(int group, boolean enabled) {
        throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
    }

    public void close() {
    }

    /**
     * Shortcut keys are never handled; false reports the key as not consumed.
     */
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    public void setQwertyMode(boolean isQwerty) {
    }
}
