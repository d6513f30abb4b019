/*
 * Stand-in for ActionBarSherlock (com.actionbarsherlock.widget.SearchView), not the real library:
 * only the OnCloseListener interface, the one part this app uses.
 */
package com.actionbarsherlock.widget;

public final class SearchView {

	private SearchView() {
	}

	public interface OnCloseListener {
		boolean onClose();
	}
}
