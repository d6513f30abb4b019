/*
 * Each call goes straight to the activity's platform ActionBar or to the options menu captured in
 * onCreateOptionsMenu. The search helpers look up a menu item's action view and act only when it
 * is a platform SearchView. Any call made before the menu exists, or for an item without such a
 * view, does nothing. The query and close listeners are wrapped from the app's own listener types
 * into the platform ones.
 */
package com.alnotia.wallet.ui.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Helper for Honeycomb and later: the platform action bar. Built in a field initialiser, so the
 * constructor touches neither the window nor the action bar.
 */
public class ActionBarHelperHoneycomb extends ActionBarHelper {
    /**
     * The options menu the activity fills; kept to find its items and their action views.
     */
    protected Menu mOptionsMenu;

    protected ActionBarHelperHoneycomb(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before the superclass handles the menu; until this runs, findItem returns null
        // and every search helper is a no-op.
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        // getActionBar returns null when the window has no action bar, so the call is skipped
        // instead of throwing.
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    @Override
    public void invalidate() {
        // On Honeycomb and later this makes the platform call onCreateOptionsMenu again to rebuild
        // the menu.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public View findViewbyId(int id) {
        // Null for a missing menu, a missing item or an item with no action view.
        MenuItem item = findItem(id);
        return item != null ? item.getActionView() : null;
    }

    @Override
    public void setSearchActionItemListener(final IQueryTextListener listener, int menuId) {
        android.widget.SearchView searchView = getSearchView(menuId);
        if (searchView != null) {
            // Both callbacks return what the app listener returns; true tells the SearchView the
            // event was handled.
            searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return listener.onQueryTextSubmit(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return listener.onQueryTextChange(newText);
                }
            });
        }
    }

    @Override
    public void setSearchActive(boolean active, int menuId) {
        android.widget.SearchView searchView = getSearchView(menuId);
        if (searchView != null) {
            // setIconified(false) opens the search field and true collapses it back to its icon.
            searchView.setIconified(!active);
        }
    }

    @Override
    public void setOnSearchClickListener(OnClickListener listener, int menuId) {
        android.widget.SearchView searchView = getSearchView(menuId);
        if (searchView != null) {
            searchView.setOnSearchClickListener(listener);
        }
    }

    @Override
    public void setOnSearchCloseListener(final com.actionbarsherlock.widget.SearchView.OnCloseListener listener, int menuId) {
        android.widget.SearchView searchView = getSearchView(menuId);
        if (searchView != null) {
            // Wraps the ActionBarSherlock close listener in the platform one; its return value
            // tells the SearchView whether the close was handled.
            searchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return listener.onClose();
                }
            });
        }
    }

    protected MenuItem findItem(int id) {
        return mOptionsMenu != null ? mOptionsMenu.findItem(id) : null;
    }

    private android.widget.SearchView getSearchView(int menuId) {
        View view = findViewbyId(menuId);
        // instanceof is false for null, so a missing view also gives null.
        return view instanceof android.widget.SearchView ? (android.widget.SearchView) view : null;
    }
}
