/*
 * Exercises the wallet screen of a logged-in Jane against the test server. The tests cover
 * grouping cards, a new user's empty bag, sorting, searching, opening a brand group and a card,
 * and pulling to reload. They also refresh a balance from the server or by typing, and log out.
 * setUp logs Jane in and clears static state, and addCard puts extra cards into her bag on the
 * server before the wallet loads it. Going by the expectations, her bag already holds Coffee House
 * at 25.00 and VISA GIFT at 50.00, a total of 75.00.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alnotia.wallet.activities.ResultCardListActivity;
import com.alnotia.wallet.activities.SplashActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.activities.WelcomeActivity;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BalanceRefreshManager;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

/** The wallet's jobs (issue 9), driven from the wallet screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends ServerBaseTest {

	/**
	 * The logged-in account; tests change its bag and server balances before opening the wallet.
	 */
	private State.Account jane;

	@Before
	public void setUp() throws Exception {
		server.state.config.put("exchange_enabled_v2", "false");
		// The session bag and the manager's requested-balance set live outside the activities, so
		// they are cleared to keep an earlier test's cards out.
		BHNStorage.storeSessionBag(null);
		BalanceRefreshManager.getManager().balanceInquiryRequestedCards.clear();
		jane = logIn(jane());
		// a PIN validated just now: card details open without asking again
		BHNStorage.storeValidationPinTime(app, System.currentTimeMillis());
	}

	/** Adds a card to Jane's bag on the server, as the app would have stored it. */
	private void addCard(String productLine, String brand, String number, String accountId, String balance,
			String balanceStatus, String cardStatus) {
		// A null argument leaves that attribute out, e.g. a card with no balance at all; fillCard
		// completes the card before it joins the bag's details cards array.
		JsonObject c = new JsonObject();
		c.addProperty("productLineId", productLine);
		c.addProperty("brandName", brand);
		c.addProperty("cardNumber", number);
		c.addProperty("accountId", accountId);
		c.addProperty("accountType", "GIFT_CARD");
		if (balance != null) {
			State.setAttribute(c, "cardBalance", balance);
		}
		if (balanceStatus != null) {
			State.setAttribute(c, "balance_status", balanceStatus);
		}
		if (cardStatus != null) {
			State.setAttribute(c, "cardStatus", cardStatus);
		}
		server.state.fillCard(c);
		jane.bag.getAsJsonObject("details").getAsJsonArray("cards").add(c);
	}

	private WalletActivity openWallet() {
		return (WalletActivity) wallet();
	}

	private static ListView resultList(Activity activity) {
		// populateItems makes the list build its row views, so rows and findViewWithTag can see
		// them.
		ListView list = (ListView) activity.findViewById(R.id.resultCardListView);
		shadowOf(list).populateItems();
		return list;
	}

	/** The first view of a class in a view tree (e.g. the action bar's search field), or null. */
	private static <V extends View> V find(View root, Class<V> cls) {
		// Depth-first in child order, with the root itself checked first.
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			V found = find(((ViewGroup) root).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of each row: brand name (single card) or group brand name. */
	private static String rows(ListView list) {
		// Single-card rows carry cardName and balance, group rows brandName and total; each row
		// becomes name, space, value, joined with comma and space, e.g. Coffee House 35.50. Only
		// rows present as children are read.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.cardName);
			if (name == null) {
				name = (TextView) row.findViewById(R.id.brandName);
			}
			TextView value = (TextView) row.findViewById(R.id.balance);
			if (value == null) {
				value = (TextView) row.findViewById(R.id.total);
			}
			s.append(s.length() == 0 ? "" : ", ").append(name.getText()).append(' ').append(value.getText());
		}
		return s.toString();
	}

	private static String total(Activity wallet) {
		return text(wallet.getWindow().getDecorView(), R.id.walletTotalBalance);
	}

	@Test
	public void walletShowsCardsGroupedByBrandWithCountAndTotal() throws InterruptedException {
		// Adds 10.50 to Coffee House and a 40.00 card marked LOST.
		addCard("PL1001", "Coffee House", "6006490000000016", "GA1002", "10.50", "success_ubi", null);
		addCard("PL1003", "Trail Outfitters", "7770001112223334", "GA1003", "40.00", "success_pbi", "LOST");

		WalletActivity wallet = openWallet();
		ListView list = walletList(wallet);

		// 75.00 + 10.50 = 85.50; the LOST card's 40.00 is not counted and its row shows no
		// balance.
		assertEquals("Total balance: $85.50", total(wallet));
		// Jane's two cards plus the two added.
		assertEquals("4 cards", text(wallet.getWindow().getDecorView(), R.id.walletCardCount));
		// Coffee House is grouped into one row: 25.00 + 10.50 = 35.50 over 2 cards.
		assertEquals("Coffee House 35.50, Trail Outfitters , VISA GIFT 50.00", rows(list));
		View group = list.getChildAt(0);
		assertEquals("2", text(group, R.id.numberOfCards));
		View visa = list.getChildAt(2);
		assertEquals("1234", text(visa, R.id.cardNumber));
		ImageView logo = (ImageView) visa.findViewById(R.id.logo);
		// The logo is set after loading, so the test idles the looper until a drawable appears.
		TestHost.await(() -> logo.getDrawable() != null);
		assertNotNull(logo.getDrawable());
	}

	@Test
	public void newUserGetsAnEmptyBagCreated() {
		// Ann has no bag on the server, so opening the wallet must create one.
		State.Account ann = server.state.addPerson("ann@example.com", "Secret12", "Ann", "Lee");
		logIn(ann);

		WalletActivity wallet = openWallet();

		assertNotNull(ann.bag);
		assertEquals("0 cards", text(wallet.getWindow().getDecorView(), R.id.walletCardCount));
		assertEquals("Total balance: $0.00", total(wallet));
	}

	@Test
	public void sortButtonsOpenTheCardsByHighestValue() {
		addCard("PL1001", "Coffee House", "6006490000000016", "GA1002", "10.50", "success_ubi", null);
		WalletActivity wallet = openWallet();
		View sortBar = wallet.findViewById(R.id.sortBar);
		assertEquals(View.GONE, sortBar.getVisibility());

		// The sort bar stays hidden until the sort menu item is pressed.
		shadowOf(wallet).clickMenuItem(R.id.actionbar_sort);
		assertEquals(View.VISIBLE, sortBar.getVisibility());
		wallet.findViewById(R.id.sortHighestValue).performClick();
		// Sorting opens a result list screen, which follow launches.
		Activity sorted = TestHost.follow();

		assertTrue(sorted instanceof ResultCardListActivity);
		assertEquals("Sorted by highest value", sorted.getTitle().toString());
		// Highest first across brands, with the two Coffee House cards listed singly: 50.00,
		// 25.00, 10.50.
		assertEquals("VISA GIFT 50.00, Coffee House 25.00, Coffee House 10.50", rows(resultList(sorted)));
	}

	@Test
	public void searchNarrowsCardsByBrandNameAndClosingLeaves() {
		WalletActivity wallet = openWallet();
		shadowOf(wallet).clickMenuItem(R.id.actionbar_search);
		Activity search = TestHost.follow();
		assertTrue(search instanceof ResultCardListActivity);
		// Search starts out listing all of Jane's cards.
		assertEquals("Coffee House 25.00, VISA GIFT 50.00", rows(resultList(search)));

		SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
		// With submit false the list filters as typed; vis matches VISA GIFT alone, so letter case
		// is ignored.
		searchView.setQuery("vis", false);
		assertEquals("VISA GIFT 50.00", rows(resultList(search)));

		searchView.setQuery("", false);
		// Coffee House has no expiry: its row, reused from the VISA card's, shows none
		View coffee = resultList(search).findViewWithTag("6006491234567890");
		assertEquals(View.GONE, coffee.findViewById(R.id.expDateTxtView).getVisibility());
		// Closing the search view finishes the result screen.
		searchView.setIconified(true);
		assertTrue(search.isFinishing());
	}

	@Test
	public void brandGroupOpensThatBrandsCardsAndARowOpensCardDetails() {
		addCard("PL1001", "Coffee House", "6006490000000016", "GA1002", "10.50", "success_ubi", null);
		WalletActivity wallet = openWallet();
		// Row 0 is the Coffee House group, first in the listing order.
		shadowOf(walletList(wallet)).performItemClick(0);
		Activity brand = TestHost.follow();

		assertTrue(brand instanceof ResultCardListActivity);
		ListView list = resultList(brand);
		assertEquals("Coffee House 25.00, Coffee House 10.50", rows(list));

		// Row 1 is the added 10.50 card; its click records a card details intent, taken here
		// without opening it.
		shadowOf(list).performItemClick(1);
		Intent details = TestHost.nextStartedActivity();
		assertEquals("com.alnotia.wallet.CARD_DETAILS", details.getAction());
		assertEquals("6006490000000016", ((Card) details.getSerializableExtra("EXTRA_CARD")).cardNumber);
	}

	@Test
	public void pullingTheWalletDownReloadsTheBag() {
		WalletActivity wallet = openWallet();
		// Book Nook is added after the wallet has loaded, so only a reload can show it.
		addCard("PL1002", "Book Nook", "9990001112223334", null, "5.00", null, null);
		PullToRefreshListView pull = (PullToRefreshListView) wallet.findViewById(R.id.pullToRefreshListView);
		walletList(wallet);

		long t = SystemClock.uptimeMillis();
		// Down at y 10, then a drag to y 300: a 290-pixel pull from the top of the list starts the
		// refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
		assertTrue(pull.isRefreshing());
		// The reload runs in started services; follow runs them, and their answers end the
		// refresh.
		TestHost.follow();

		assertFalse(pull.isRefreshing());
		// Book Nook's 5.00 joins 75.00.
		assertEquals("Total balance: $80.00", total(wallet));
		assertEquals("Book Nook 5.00, Coffee House 25.00, VISA GIFT 50.00", rows(walletList(wallet)));
	}

	@Test
	public void refreshingACardShowsTheServerBalanceAndTheTotalFollows() {
		// The server now holds 30.00 for Coffee House while the bag still shows 25.00.
		server.state.giftAccounts.get("GA1001").balance = "30.00";
		WalletActivity wallet = openWallet();
		// The stored update time, compared after the refresh to show the bag was written.
		String before = attribute(bagCard("6006491234567890"), "cardBalance", "updatedTimestamp");

		walletList(wallet).findViewWithTag("6006491234567890").findViewById(R.id.refreshBalance).performClick();
		TestHost.follow();

		// 30.00 + 50.00 = 80.00.
		assertEquals("Total balance: $80.00", total(wallet));
		assertEquals("Coffee House 30.00, VISA GIFT 50.00", rows(walletList(wallet)));
		JsonObject stored = bagCard("6006491234567890");
		assertEquals("30.00", attribute(stored, "cardBalance", "value"));
		assertFalse(before.equals(attribute(stored, "cardBalance", "updatedTimestamp")));
	}

	@Test
	public void aStaleBalanceShowsItsMessageAndKeepsTheOldBalance() {
		// A stale answer carries 30.00, yet the wallet must keep 25.00.
		server.state.giftAccounts.get("GA1001").stale = true;
		server.state.giftAccounts.get("GA1001").balance = "30.00";
		WalletActivity wallet = openWallet();

		walletList(wallet).findViewWithTag("6006491234567890").findViewById(R.id.refreshBalance).performClick();
		TestHost.follow();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Coffee House"));
		// 25.00 + 50.00 is unchanged at 75.00.
		assertEquals("Total balance: $75.00", total(wallet));
	}

	@Test
	public void aCardWithoutAutomatedBalanceTakesATypedBalanceSavedOnTheServer() {
		// With no account id and no balance, this card gets no automated balance.
		addCard("PL1002", "Book Nook", "9990001112223334", null, null, null, null);
		WalletActivity wallet = openWallet();
		View row = walletList(wallet).findViewWithTag("9990001112223334");

		// For such a card the refresh button makes the balance field editable instead of calling
		// the server.
		row.findViewById(R.id.refreshBalance).performClick();
		EditText balance = (EditText) row.findViewById(R.id.balance);
		assertTrue(balance.isFocusable());
		balance.setText("12.34");
		// Done submits the typed value; the save runs in the services that follow starts.
		balance.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestHost.follow();

		assertEquals("12.34", attribute(bagCard("9990001112223334"), "cardBalance", "value"));
		// 75.00 + 12.34 = 87.34.
		assertEquals("Total balance: $87.34", total(wallet));
	}

	@Test
	public void logOutClearsTheAccountAndTheSplashThenOpensWelcome() {
		WalletActivity wallet = openWallet();
		shadowOf(wallet).clickMenuItem(R.id.actionbar_logout);

		Activity welcome = TestHost.follow();
		assertTrue(welcome instanceof WelcomeActivity);
		assertNull(BHNStorage.getUserToken(app));
		assertNull(BHNStorage.getSessionBag());

		// A fresh splash after logout must find no login and go to welcome.
		TestHost.launch(new Intent(app, SplashActivity.class));
		Intent next = TestHost.awaitStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
	}
}
