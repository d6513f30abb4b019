/*
 * Tab bar inflated from a layout that tracks one selected tab, shown as selected and made
 * non-clickable. Selection can come from the XML selectedTab attribute at construction, from the
 * bound "selectedTabIndex" attribute, or from clicks. Only clicks fire the "onTabChanged" command,
 * with the tab index as its argument. The exchange tab can be removed and re-added at runtime, and
 * its enabled flag records whether it is currently in the container.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;
import gueei.binding.viewAttributes.ViewEventAttribute;

public class NavigationTabs extends LinearLayout implements View.OnClickListener,
		IBindableView<NavigationTabs> {
	/**
	 * Only indexes 0 to 2 map to buttons in selectTab; any other value leaves the current tab
	 * selected.
	 */
	public static final int TAB_WALLET = 0;
	public static final int TAB_ADD_CARD = 1;
	public static final int TAB_EXCHANGE_CARD = 2;
	public static final int TAB_SHOPPING = 3;
	public static final int TAB_OFFERS = 4;

	private View walletIB;
	private View addCardIB;
	private View exchangeCardIB;
	/**
	 * Must be non-null before the first selectTab call, because selectTab starts by deselecting
	 * it.
	 */
	private View selectedTab;
	private int selectedTabIndex = 0;

	private TabClickViewEvent tabClickViewEvent = new TabClickViewEvent(this);
	private ViewAttribute<NavigationTabs, Integer> selectedTabVA = new ViewAttribute<NavigationTabs, Integer>(
			Integer.class, this, "selectedTabIndex") {

		@Override
		public Integer get() {
			// Reports the last index chosen by selectTab.
			return selectedTabIndex;
		}

		@Override
		protected void doSetAttributeValue(Object newValue) {
			// A model-driven change selects the tab but does not fire onTabChanged, so it is not
			// echoed back as a click command.
			if (newValue != null && newValue instanceof Integer) {
				int selectedTabIndex = (Integer) newValue;
				selectTab(selectedTabIndex);
			}
		}

	};

	public NavigationTabs(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.nagivation_tabs, this);

		walletIB = findViewById(R.id.walletTabButton);
		walletIB.setOnClickListener(this);

		addCardIB = findViewById(R.id.addCardTabButton);
		addCardIB.setOnClickListener(this);

		exchangeCardIB = findViewById(R.id.exchangeTabButton);
		exchangeCardIB.setOnClickListener(this);

		// this is done in order to avoid the case when neither one of the
		// indexes match when reading the
		// active tab from attrs. So by default, the wallet tab is selected
		selectedTab = walletIB;

		// this is by default selected
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ui_widgets_NavigationTabs);
		selectTab(TAB_WALLET);

		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			// selected tab attribute
			case R.styleable.ui_widgets_NavigationTabs_selectedTab:
				// -1 is the default for a missing value and is skipped. Any other value goes to
				// selectTab, where an unmapped index keeps the wallet tab selected.
				int tabIndex = a.getInt(attr, -1);
				if (tabIndex != -1) {
					selectTab(tabIndex);
				}
			}
		}

		a.recycle();
	}

	public void selectTab(int tab) {
		// Setting a click listener also makes the old tab clickable again, undoing the
		// setClickable(false) from when it was selected.
		selectedTab.setSelected(false);
		selectedTab.setOnClickListener(this);

		// For an unmapped index, neither selectedTab nor selectedTabIndex changes, so the current
		// tab is simply marked selected again.
		switch (tab) {
		case TAB_WALLET:
			selectedTab = walletIB;
			selectedTabIndex = TAB_WALLET;
			break;

		case TAB_ADD_CARD:
			selectedTab = addCardIB;
			selectedTabIndex = TAB_ADD_CARD;
			break;

		case TAB_EXCHANGE_CARD:
			selectedTab = exchangeCardIB;
			selectedTabIndex = TAB_EXCHANGE_CARD;
			break;
		}

		selectedTab.setSelected(true);
		// The active tab can't be clicked, so tapping it again fires no command.
		selectedTab.setClickable(false);
	}

	public void removeExchangeTab() {
		LinearLayout container = (LinearLayout) findViewById(
				R.id.navigationTabParentLayout);
		// The enabled flag tracks whether the tab is in the container, so repeated remove or add
		// calls do nothing.
		if (exchangeCardIB.isEnabled()) {
			exchangeCardIB.setEnabled(false);
			container.removeView(exchangeCardIB);
		}
	}

	public void addExchangeTab() {
		LinearLayout container = (LinearLayout) findViewById(
				R.id.navigationTabParentLayout);
		if (!exchangeCardIB.isEnabled()) {
			exchangeCardIB.setEnabled(true);
			// addView appends at the end, so a re-added exchange tab goes to the last position.
			container.addView(exchangeCardIB);
		}
	}

	@Override
	public void onClick(View view) {
		// The tab is selected before the command fires, so a handler reading selectedTabIndex
		// already sees the new index.
		if (view == walletIB) {
			selectTab(TAB_WALLET);
			tabClickViewEvent.onTabClick(TAB_WALLET);
		}
		else if (view == addCardIB) {
			selectTab(TAB_ADD_CARD);
			tabClickViewEvent.onTabClick(TAB_ADD_CARD);
		}
		else if (view == exchangeCardIB) {
			selectTab(TAB_EXCHANGE_CARD);
			tabClickViewEvent.onTabClick(TAB_EXCHANGE_CARD);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(
			String attributeId) {
		if (attributeId.equals("onTabChanged")) {
			return tabClickViewEvent;
		}
		if (attributeId.equals("selectedTabIndex")) {
			return selectedTabVA;
		}
		return null;
	}

	private class TabClickViewEvent extends ViewEventAttribute<NavigationTabs> {

		public TabClickViewEvent(NavigationTabs view) {
			super(view, "tabClickViewEvent");
		}

		/**
		 * Nothing to register, because onClick calls onTabClick directly.
		 */
		@Override
		protected void registerToListener(NavigationTabs arg0) {
		}

		public void onTabClick(int selectedTabId) {
			invokeCommand(getView(), selectedTabId);
		}
	}
}
