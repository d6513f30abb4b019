/*
 * Gives activities one action bar interface across platform levels. createInstance picks a
 * subclass by SDK level, and that subclass overrides the lifecycle and menu hooks. By default
 * those hooks do nothing, return true, or hand back the given inflater unchanged.
 */
package com.alnotia.wallet.ui.actionbar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class ActionBarHelper {
    protected Activity mActivity;

    /**
     * Checks the highest level first, because any Ice Cream Sandwich device also passes the
     * Honeycomb test; devices below Honeycomb get the base implementation.
     */
    public static ActionBarHelper createInstance(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new ActionBarHelperICS(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ActionBarHelperHoneycomb(activity);
        } else {
            return new ActionBarHelperBase(activity);
        }
    }

    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public void onTitleChanged(CharSequence title, int color) {
    }

    public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
        return superMenuInflater;
    }

    public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    public abstract void invalidate();

    public abstract View findViewbyId(int id);


    public abstract void setSearchActionItemListener(IQueryTextListener listener, int menu_actionbar);

    public abstract void setSearchActive(boolean active, int menu_search);


    public abstract void setOnSearchClickListener(View.OnClickListener listener, int menu_search);

    public abstract void setOnSearchCloseListener(com.actionbarsherlock.widget.SearchView.OnCloseListener listener, int menu_search);

}
