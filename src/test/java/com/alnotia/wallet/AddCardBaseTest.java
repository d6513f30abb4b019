package com.alnotia.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnotia.wallet.activities.SelectRetailerActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.adapters.RetailerRow;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;
import server.StubServer;

/** Shared set-up of the add-card tests: Jane logged in, the add tab of her wallet, the form's fields. */
public abstract class AddCardBaseTest {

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
		BHNStorage.storeTutorialsVisit(app);
		for (String pl : server.state.productLines.keySet()) {
			ProductLineManager.getManager().removeProductLine(pl);
		}
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("wallet.server");
		System.clearProperty("scanner.result");
		TestHost.reset();
	}

	/** Opens the wallet (its bag call brings the catalogue in), then its add tab. */
	Activity addCardSetup() {
		TestHost.launch(new Intent(app, WalletActivity.class));
		TestHost.runServices();
		return click(TestHost.current(), R.id.addCardTabButton);
	}

	/** From the wallet's add tab, through the retailer list, to the form of that retailer's card. */
	Activity retailerForm(String brand) {
		SelectRetailerActivity select = (SelectRetailerActivity) click(addCardSetup(), R.id.retailerCardButton);
		ListView list = (ListView) select.findViewById(R.id.retailerListView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			RetailerRow row = (RetailerRow) adapter.getItem(i);
			if (!row.isHeader && brand.equals(row.item.brandName)) {
				list.performItemClick(null, i, i);
				return TestHost.follow();
			}
		}
		throw new AssertionError("no retailer " + brand);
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

	/** Closes the message popup (its dismiss listener runs) and follows the app. */
	Activity dismissToast() {
		shadowOf(app).getLatestPopupWindow().dismiss();
		return TestHost.follow();
	}

	/** The message of the alert dialog in front, or null. */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}
}
