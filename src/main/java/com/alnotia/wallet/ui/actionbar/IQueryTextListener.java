/*
 * Callbacks for a search query being submitted or edited, each returning a boolean.
 */
package com.alnotia.wallet.ui.actionbar;

public interface IQueryTextListener {
    boolean onQueryTextSubmit(String query);

    boolean onQueryTextChange(String newText);
}
