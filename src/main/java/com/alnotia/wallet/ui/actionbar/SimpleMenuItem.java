/*
 * Holds the state set by SimpleMenu.add and by menu inflation. The id and order are fixed at
 * construction; the title, icon, enabled and visible state can change. Title and icon resource ids
 * are resolved through the owning menu's context, the icon on each getIcon call. Every setter
 * returns this so that chained calls work. Setters for features this item does not support return
 * this without storing anything, and their getters return null, 0 or false.
 */
package com.alnotia.wallet.ui.actionbar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A menu item of a {@link SimpleMenu}: id, order, title, icon, visibility and enabled state.
 * Other MenuItem settings that menu inflation makes are accepted and ignored.
 */
public class SimpleMenuItem implements MenuItem {

    /**
     * Back reference used only to reach the context for string and drawable resources.
     */
    private SimpleMenu mMenu;

    /**
     * Matched by SimpleMenu.findItem; it is 0 for items added by title alone.
     */
    private final int mId;
    /**
     * SimpleMenu reads this only when it inserts the item; because the field is final, the item's
     * position never changes afterwards.
     */
    private final int mOrder;
    private CharSequence mTitle;
    private Drawable mIconDrawable;
    /**
     * 0 means no resource icon, as 0 is never a valid Android resource id.
     */
    private int mIconResId = 0;
    private boolean mEnabled = true;
    private boolean mVisible = true;

    public SimpleMenuItem(SimpleMenu menu, int id, int order, CharSequence title) {
        mMenu = menu;
        mId = id;
        mOrder = order;
        mTitle = title;
    }

    public int getItemId() {
        return mId;
    }

    public int getOrder() {
        return mOrder;
    }

    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public MenuItem setTitle(int titleRes) {
        // The string is looked up once and stored, so later getTitle calls return it without
        // touching resources.
        return setTitle(mMenu.getContext().getString(titleRes));
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * The two icon setters clear each other's field, so getIcon returns whichever icon was set
     * last.
     */
    public MenuItem setIcon(Drawable icon) {
        mIconResId = 0;
        mIconDrawable = icon;
        return this;
    }

    public MenuItem setIcon(int iconResId) {
        mIconDrawable = null;
        mIconResId = iconResId;
        return this;
    }

    public Drawable getIcon() {
        if (mIconDrawable != null) {
            return mIconDrawable;
        }
        if (mIconResId != 0) {
            // The resource is looked up again on every call, and the item keeps no reference to
            // the result.
            return mMenu.getContext().getResources().getDrawable(mIconResId);
        }
        return null;
    }

    public MenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public MenuItem setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public boolean isVisible() {
        return mVisible;
    }

    // No-op operations. We use no-ops to allow inflation from menu XML.

    public int getGroupId() {
        return 0;
    }

    /**
     * No action view is held, so a caller searching this item for a search view always gets none.
     */
    public View getActionView() {
        return null;
    }

    public MenuItem setTitleCondensed(CharSequence title) {
        return this;
    }

    public CharSequence getTitleCondensed() {
        return null;
    }

    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    public ActionProvider getActionProvider() {
        return null;
    }

    /**
     * False tells the caller that nothing was expanded or collapsed.
     */
    public boolean expandActionView() {
        return false;
    }

    public boolean collapseActionView() {
        return false;
    }

    public boolean isActionViewExpanded() {
        return false;
    }

    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }

    public MenuItem setIntent(Intent intent) {
        return this;
    }

    public Intent getIntent() {
        return null;
    }

    public MenuItem setShortcut(char c, char c1) {
        return this;
    }

    public MenuItem setNumericShortcut(char c) {
        return this;
    }

    public char getNumericShortcut() {
        return 0;
    }

    public MenuItem setAlphabeticShortcut(char c) {
        return this;
    }

    public char getAlphabeticShortcut() {
        return 0;
    }

    public MenuItem setCheckable(boolean b) {
        return this;
    }

    public boolean isCheckable() {
        return false;
    }

    public MenuItem setChecked(boolean b) {
        return this;
    }

    public boolean isChecked() {
        return false;
    }

    public boolean hasSubMenu() {
        return false;
    }

    public SubMenu getSubMenu() {
        return null;
    }

    /**
     * The listener is discarded and never called.
     */
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        return this;
    }

    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    /**
     * Placement flags are ignored; there is nothing to store them in.
     */
    public void setShowAsAction(int actionEnum) {
    }

    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    public MenuItem setActionView(View view) {
        return this;
    }

    public MenuItem setActionView(int resId) {
        return this;
    }
}
