package com.alnotia.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnotia.wallet.activities.CardDetailsActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BalanceRefreshManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;
import server.StubServer;

/** Shared set-up of the card-details tests: Jane logged in, her PIN validated just now, her wallet's cards. */
public abstract class CardDetailsBaseTest {

	StubServer server;
	Application app;
	State.Account jane;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0).start();
		System.setProperty("wallet.server", server.url());
		app = RuntimeEnvironment.getApplication();
		jane = server.state.account("jane@example.com");
		BHNStorage.storeUserToken(app, server.state.newToken(jane));
		BHNStorage.storeSessionBag(null);
		BHNStorage.storeValidationPinTime(app, System.currentTimeMillis());
		BalanceRefreshManager.getManager().balanceInquiryRequestedCards.clear();
		for (String pl : server.state.productLines.keySet()) {
			// changed since the app's default catalogue time: the wallet's sync brings each line in
			server.state.touchProductLine(pl);
			ProductLineManager.getManager().removeProductLine(pl);
		}
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("wallet.server");
		TestHost.reset();
	}

	/** Adds a card to Jane's bag on the server; attributes as name, value pairs. */
	JsonObject addCard(String productLine, String brand, String number, String... attributes) {
		JsonObject c = new JsonObject();
		c.addProperty("productLineId", productLine);
		c.addProperty("brandName", brand);
		c.addProperty("cardNumber", number);
		c.addProperty("accountType", "GIFT_CARD");
		for (int i = 0; i < attributes.length; i += 2) {
			State.setAttribute(c, attributes[i], attributes[i + 1]);
		}
		server.state.fillCard(c);
		jane.bag.getAsJsonObject("details").getAsJsonArray("cards").add(c);
		return c;
	}

	/** The card of that number in Jane's bag on the server, or null. */
	JsonObject bagCard(String number) {
		for (JsonElement c : jane.bag.getAsJsonObject("details").getAsJsonArray("cards")) {
			if (number.equals(State.str(c.getAsJsonObject(), "cardNumber"))) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	static String attribute(JsonObject card, String name) {
		for (JsonElement e : card.getAsJsonArray("additionalAttributes")) {
			if (name.equals(State.str(e.getAsJsonObject(), "name"))) {
				return State.str(e.getAsJsonObject(), "value");
			}
		}
		return null;
	}

	/** Opens the wallet (its bag call brings the catalogue in). */
	Activity wallet() {
		TestHost.launch(new Intent(app, WalletActivity.class));
		return TestHost.follow();
	}

	/** The wallet's list, laid out with its rows. */
	static ListView walletList(Activity wallet) {
		PullToRefreshListView pull = (PullToRefreshListView) wallet.findViewById(R.id.pullToRefreshListView);
		pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 480, 1600);
		ListView list = pull.getRefreshableView();
		shadowOf(list).populateItems();
		return list;
	}

	/** From the wallet, taps the single-card row of that brand and follows the app to the screen it opens. */
	Activity openCard(Activity wallet, String brand) {
		ListView list = walletList(wallet);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.cardName);
			if (name != null && brand.equals(name.getText().toString())) {
				shadowOf(list).performItemClick(i);
				return TestHost.follow();
			}
		}
		throw new AssertionError("no row " + brand);
	}

	/** Opens the wallet and the details of that brand's card. */
	CardDetailsActivity details(String brand) {
		return (CardDetailsActivity) openCard(wallet(), brand);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and follows the app to the screen in front. */
	static Activity click(Activity a, int id) {
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
		return TestHost.follow();
	}

	/** The text of the message popup in front, or null. */
	String toast() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		TextView t = p == null || !p.isShowing() ? null : (TextView) p.getContentView().findViewById(R.id.textView);
		return t == null ? null : t.getText().toString();
	}

	/** The alert dialog in front, or null. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : d;
	}

	static String alert() {
		AlertDialog d = dialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}
}
