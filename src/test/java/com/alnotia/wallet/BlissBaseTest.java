package com.alnotia.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alnotia.wallet.activities.CardDetailsActivity;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bag.gowallet.GetBagCall;
import com.alnotia.wallet.api.rest.product.gowallet.UpdateProductLineCache;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.quickactions.ActionItem;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;

import server.State;

/** Shared set-up of the prepaid Visa card (Bliss) tests: Jane logged in, her bag and the catalogue loaded, the card service's records. */
public abstract class BlissBaseTest extends ServerBaseTest {

	/** Jane's registered prepaid Visa card (seed): zip 78701, phone 5125551234, CVV2 123, profile PROF-2001. */
	static final String VISA = "4543160000001234";
	/** A prepaid Visa card without a card-holder profile (seed), CVV2 456, expiring 12/2026. */
	static final String NEW_VISA = "4034460000005678";

	State.Account jane;
	JsonObject visa;

	@Before
	public void setUp() throws Exception {
		jane = logIn(jane());
		for (String pl : server.state.productLines.keySet()) {
			server.state.touchProductLine(pl);
			ProductLineManager.getManager().removeProductLine(pl);
		}
		// the catalogue sync the app runs after its bag calls
		new UpdateProductLineCache(BHNStorage.getProductLinesLastUpdateTime(app)).send(app);
		visa = server.state.visaCards.get(VISA);
		JsonArray t = new JsonArray();
		t.add(transaction("-2550", "COFFEE SHOP AUSTIN TX", 5));
		t.add(transaction("5000", "CARD LOAD", 40));
		t.add(transaction("-1000", "BOOK STORE", 250));
		visa.add("transactions", t);
	}

	static JsonObject transaction(String cents, String description, int daysAgo) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonObject o = new JsonObject();
		o.addProperty("amount", cents);
		o.addProperty("description", description);
		o.addProperty("date", f.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
		return o;
	}

	/** Drops the registered zip and phone from the bag card, as for a card registered elsewhere. */
	void unregister(String number) {
		for (Iterator<JsonElement> i = bagCard(number).getAsJsonArray("additionalAttributes").iterator(); i.hasNext();) {
			String name = State.str(i.next().getAsJsonObject(), "name");
			if (name.startsWith("registered")) {
				i.remove();
			}
		}
	}

	/** The card's attribute in the server's bag. */
	String attribute(String number, String name) {
		return attribute(bagCard(number), name);
	}

	/** Puts the prepaid Visa card without a profile in Jane's bag. */
	void addNewVisaToBag() {
		JsonObject c = new JsonObject();
		c.addProperty("productLineId", "PL2001");
		c.addProperty("brandName", "VISA GIFT");
		c.addProperty("cardNumber", NEW_VISA);
		c.addProperty("expirationMonth", "12");
		c.addProperty("expirationYear", "2026");
		c.addProperty("accountType", "GIFT_CARD");
		c.addProperty("cardStatus", "ACTIVE");
		server.state.fillCard(c);
		jane.bag.getAsJsonObject("details").getAsJsonArray("cards").add(c);
	}

	/** The card of Jane's bag, read as the app reads it (the bag is kept as the session's). */
	Card card(String number) throws Exception {
		GetBagCall call = new GetBagCall();
		call.send(app);
		Bag bag = call.getResponse();
		BHNStorage.storeSessionBag(bag);
		return bag.getCard(number);
	}

	/** Opens the card's details screen as the wallet does, with the card of the bag. */
	Activity openCard(String number) throws Exception {
		return TestHost.launch(new Intent(app, CardDetailsActivity.class).putExtra("EXTRA_CARD", card(number)));
	}

	/** Clicks the tools button, then the tool of that title, and follows the app. */
	Activity tool(Activity details, int titleRes) {
		details.findViewById(R.id.toolsButton).performClick();
		TestHost.idle();
		AdapterView<?> list = (AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((ActionItem) adapter.getItem(i)).getTitle().equals(app.getString(titleRes))) {
				adapter.getView(i, null, list).performClick();
				return TestHost.follow();
			}
		}
		throw new AssertionError("no tool " + app.getString(titleRes));
	}

	/** Every text shown under the view. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
