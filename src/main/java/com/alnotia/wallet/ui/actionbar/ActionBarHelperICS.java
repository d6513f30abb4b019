package com.alnotia.wallet.ui.actionbar;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Helper for Ice Cream Sandwich and later: as Honeycomb, and search items collapse into their
 * menu item, so opening search also expands the item.
 */
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

    protected ActionBarHelperICS(Activity activity) {
        super(activity);
    }

    @Override
    public void setSearchActive(boolean active, int menuId) {
        MenuItem item = findItem(menuId);
        if (item != null) {
            if (active) {
                item.expandActionView();
            } else {
                item.collapseActionView();
            }
        }
        super.setSearchActive(active, menuId);
    }
}
