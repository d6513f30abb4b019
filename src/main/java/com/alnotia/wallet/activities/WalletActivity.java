/*
 * Main wallet screen that lists the user's cards grouped by product line in a pull-to-refresh
 * list, shows the card count and total balance, and offers sort, search and tab navigation. New
 * bags arrive through populateBag and the balance-refresh callbacks. loadBagList then rebuilds the
 * adapter and the summary text from the bag field. A pull starts refreshBag, and
 * onLoadingBagFinished ends the spinner. Per-card refresh callbacks find the card's row by its
 * card-number tag, stop its animations and repopulate it. Sorting and search open
 * ResultCardListActivity with a type and extra data.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.ui.adapters.CardGroup;
import com.alnotia.wallet.ui.adapters.CardsByProductLineAdapter;
import com.alnotia.wallet.ui.widgets.NavigationTabs;
import com.alnotia.wallet.ui.widgets.wallet.CardViewItem;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.ConfigController;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;

import java.text.DecimalFormat;

public class WalletActivity extends BaseWalletActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * sortBy maps these values to the strings "date", "value_desc" and "value_asc".
	 */
	public enum SortType {
		LAST_ADDED, HIGHEST_VALUE, LOWEST_VALUE
	}

	/**
	 * The bag currently displayed. populateBag compares it by reference, and
	 * onSuccessBalanceRefersh replaces it with the session bag.
	 */
	private Bag bag;
	private PullToRefreshListView listView;
	private WalletViewModel vm;

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			vm.search();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		vm = new WalletViewModel(this);
		setAndBindRootView(R.layout.wallet, vm);

		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// Scrolling stays enabled during a refresh, and pulling calls onRefresh on this activity.
		listView.setDisableScrollingWhileRefreshing(false);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(vm);
		// Registers this activity with the base class under the key "WalletActivity".
		super.addBalanceRefreshRequestedActivity("WalletActivity", this);

	}

	@Override
	protected void onLoadingBagFinished() {
		listView.onRefreshComplete();
	}

	@Override
	protected void populateBag(Bag cBag) {
		// Null bags are ignored, and so is the same instance passed again. Because of this,
		// loadBagList is not reached from here with a null bag and does not rebuild needlessly.
		if (cBag != null && bag != cBag) {
			this.bag = cBag;
			vm.loadBagList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNavBar();
	}

	@Override
	public void checkForExchangeEnabled() {
		updateNavBar();
	}

	/**
	 * Called on resume and from checkForExchangeEnabled, so the exchange tab follows the current
	 * ConfigController flag.
	 */
	public void updateNavBar() {
		
		NavigationTabs navigationTab = (NavigationTabs) findViewById(R.id.tabs); 
		if (ConfigController.isExchangeEnabled()) {
			navigationTab.addExchangeTab();
		} else {
			navigationTab.removeExchangeTab();
		}
	}

	/**
	 * Clears both row animations, hides the glow and re-enables the refresh button, returning the
	 * row to its idle state.
	 */
	private void stopAnimation(CardViewItem cardViewItem) {
		ImageView refreshBalanceImageView = cardViewItem.refreshBalanceImageView;
		ImageView manualEditGlowImageView = cardViewItem.manualEditGlowImageView;

		refreshBalanceImageView.clearAnimation();
		manualEditGlowImageView.clearAnimation();
		manualEditGlowImageView.setVisibility(View.INVISIBLE);
		refreshBalanceImageView.setEnabled(true);
	}

	@Override
	protected void onErrorBalanceRefersh(Card card) {
		final CardViewItem cardViewItem = (CardViewItem) listView
				.findViewWithTag(card.cardNumber);
		if (cardViewItem != null) {
			// For cards whose balance type is NEVER, the balance the row held before is restored
			// when that balance is known, so the error does not change the shown value.
			if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.NEVER
					&& cardViewItem.oldBalance != null) {
				card.setBalance(cardViewItem.oldBalance);
			}
			cardViewItem.populateCard(card);
			stopAnimation(cardViewItem);
		}
	}

	@Override
	protected void onSuccessBalanceRefersh(Card card) {
		// The field is replaced with the session bag to get the refreshed card; the list and its
		// totals are rebuilt from it at the end.
		bag = BHNStorage.getSessionBag();

		final Card cardForUpdate = bag.getCard(card.cardNumber);
		if (vm.cardGroupsAdapter.cardsByProductLine != null) {
			CardGroup group = vm.cardGroupsAdapter.cardsByProductLine
					.get(cardForUpdate.brandName.toLowerCase());
			if (group != null) {
				int postion = vm.cardGroupsAdapter.getPosition(group);
				// The card is set into the group only when its row has view type 0; other groups
				// are left for loadBagList to rebuild.
				if (vm.cardGroupsAdapter.getItemViewType(postion) == 0) {
					group.setCard(cardForUpdate);
					vm.cardGroupsAdapter.notifyDataSetChanged();
				}
			}
		}

		final CardViewItem cardViewItem = (CardViewItem) listView
				.findViewWithTag(cardForUpdate.cardNumber);
		if (cardViewItem != null) {
			// Ends the refresh animations, plays the zoom animation on the balance area and shows
			// the updated card values.
			stopAnimation(cardViewItem);
			LinearLayout animController = cardViewItem.balanceLayout;
			Animation anim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.balance_zoom_in_out);
			animController.startAnimation(anim);
			cardViewItem.populateCard(cardForUpdate);
		}
		vm.loadBagList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first dismisses the balance-edit overlay, then default back handling continues.
			refreshBalanceListener.dismissEditBalanceOverlayView();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshBag();		
		
	}

	@Override
	protected void onGWBackPressed() {
		// Sends the whole task to the background instead of finishing this screen.
		moveTaskToBack(true);
	}

	private void addCard() {
		Intent i = new Intent(this, AddCardSetupActivity.class);
		startActivity(i);
	}

	private void exchangeCard() {
		Intent i = new Intent(this, ExchangeHomeActivity.class);
		startActivity(i);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back leaves sort mode and redraws the action bar so the plain menu returns. It
		// also reselects the wallet tab, which picking the add or exchange tab had moved.
		vm.isSortable.set(false);
		getActionBarHelper().invalidate();
		resetWalletTab();
	}
	
	private void resetWalletTab() {
		vm.selectedTabIndex.set(NavigationTabs.TAB_WALLET);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu follows isSortable: R.menu.wallet_sorting while sorting, R.menu.wallet
		// otherwise. The sort item toggles the flag and invalidates the action bar to swap them.
		getMenuInflater().inflate(
				vm.isSortable.get() ? R.menu.wallet_sorting : R.menu.wallet,
				menu);
		getActionBarHelper().setOnSearchClickListener(searchClickListener,
				R.id.actionbar_search);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.actionbar_search:
			intent = new Intent(this, ResultCardListActivity.class);
			intent.putExtra("type", ResultCardListActivity.TYPE_SEARCH);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.actionbar_profile:
			intent = new Intent(this, ProfileActivity.class);
			break;
		case R.id.actionbar_settings:
			intent = new Intent(this, SettingsActivity.class);
			break;
		case R.id.actionbar_about:
			intent = new Intent(this, AboutActivity.class);
			break;
		case R.id.actionbar_logout:
			// No intent is set here, so after logOut the item still falls through to the
			// superclass.
			logOut(new Intent(this, WelcomeActivity.class));
			break;
		case R.id.actionbar_sort:
			vm.isSortable.set(!vm.isSortable.get());
			getActionBarHelper().invalidate();
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// --- wallet view model --- //
	private class WalletViewModel implements AdapterView.OnItemClickListener {

		private Context context;
		private CardsByProductLineAdapter cardGroupsAdapter;
		public Observable<String> walletTotalBalance = new Observable<String>(
				String.class);
		public Observable<String> walletCardCount = new Observable<String>(
				String.class);
		/**
		 * Two fixed decimals without grouping, so 5 becomes "5.00" and 1234.5 becomes "1234.50".
		 */
		private DecimalFormat mDecimalFormat = new DecimalFormat(
				"#0.00");

		public Command tabChangedCommand = new Command() {

			@Override
			public void Invoke(View arg0, Object... arg1) {
				// The first argument is the newly selected tab index. Tabs other than add and
				// exchange need no action here.
				int selectedIndex = (Integer)arg1[0];
				switch (selectedIndex) {
				case NavigationTabs.TAB_ADD_CARD:
					addCard();
					break;
				case NavigationTabs.TAB_EXCHANGE_CARD:
					exchangeCard();
					break;
				}
			}

		};


		// Click actions
		public BooleanObservable isSortable = new BooleanObservable(false);
		public IntegerObservable selectedTabIndex = new IntegerObservable(0);
		public Command lastAddedCommand = new Command() {

			@Override
			public void Invoke(View arg0, Object... arg1) {
				sortBy(SortType.LAST_ADDED);

			}
		};

		public Command highestValueCommand = new Command() {

			@Override
			public void Invoke(View arg0, Object... arg1) {
				sortBy(SortType.HIGHEST_VALUE);

			}
		};

		public Command lowestValueCommand = new Command() {

			@Override
			public void Invoke(View arg0, Object... arg1) {
				sortBy(SortType.LOWEST_VALUE);

			}
		};
		
		public void search() {
			Intent intent = new Intent(context, ResultCardListActivity.class);
			intent.putExtra("type", ResultCardListActivity.TYPE_SEARCH);
			context.startActivity(intent);
		}

		public void sortBy(SortType sortType) {
			// The default covers LAST_ADDED.
			String sortOrder = "date";
			switch (sortType) {
			case HIGHEST_VALUE:
				sortOrder = "value_desc";
				break;
			case LOWEST_VALUE:
				sortOrder = "value_asc";
				break;
			default:
				break;
			}
			
			Intent intent = new Intent(context, ResultCardListActivity.class);
			intent.putExtra("type", ResultCardListActivity.TYPE_SORT);
			intent.putExtra("extra_data", sortOrder);
			context.startActivity(intent);
		}

		public WalletViewModel(Context mContext) {
			this.context = mContext;
			cardGroupsAdapter = new CardsByProductLineAdapter(
					context,
					refreshBalanceListener);
		}

		/**
		 * Needs bag to be non-null. Each call repopulates the adapter from bag.details.cards and
		 * sets the count through a plural resource, so 1 and 3 cards get different wording. It
		 * then formats the total and sets the adapter on the list again.
		 */
		public synchronized void loadBagList() {

			cardGroupsAdapter.populate(bag.details.cards);
			int totalCards = cardGroupsAdapter.getTotalCards();
			String cardCount = getResources().getQuantityString(
					R.plurals.wallet_cards_count, totalCards, totalCards);
			walletCardCount.set(cardCount);

			String totalWalletBalance = mDecimalFormat
					.format(cardGroupsAdapter.getTotalBalance());
			walletTotalBalance
					.set(getString(R.string.wallet_total_balance,
							totalWalletBalance));
			
			listView.setAdapter(cardGroupsAdapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The group is looked up by the row id cast to int, which relies on that id matching
			// the adapter index.
			CardGroup group = cardGroupsAdapter.getItem((int) id);
			// A group row opens a list filtered by its first card's brand, carrying the details
			// intent of the group's card as INTENT_COMMAND. A single-card row goes straight to
			// card details.
			if (group.isGroup()) {// expandable list item 
				Intent intent = new Intent(context, ResultCardListActivity.class);
				intent.putExtra("type", ResultCardListActivity.TYPE_TAPOUT);
				intent.putExtra("extra_data", group.getCards().get(0).brandName);
				intent.putExtra("INTENT_COMMAND", getCardDetailsIntent(group.getCard()));
				context.startActivity(intent);
			}else {
				goToCardDetails(group.getCard());
			}
		}

	}
}
