package com.alnotia.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alnotia.wallet.activities.CardDetailsActivity;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BalanceRefreshManager;
import com.google.gson.JsonObject;

import org.junit.Before;

import server.State;

/** Shared set-up of the card-details tests: Jane logged in, her PIN validated just now, her wallet's cards. */
public abstract class CardDetailsBaseTest extends ServerBaseTest {

	State.Account jane;

	@Before
	public void setUp() throws Exception {
		jane = logIn(jane());
		BHNStorage.storeSessionBag(null);
		BHNStorage.storeValidationPinTime(app, System.currentTimeMillis());
		BalanceRefreshManager.getManager().balanceInquiryRequestedCards.clear();
		for (String pl : server.state.productLines.keySet()) {
			// changed since the app's default catalogue time: the wallet's sync brings each line in
			server.state.touchProductLine(pl);
			ProductLineManager.getManager().removeProductLine(pl);
		}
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
}
