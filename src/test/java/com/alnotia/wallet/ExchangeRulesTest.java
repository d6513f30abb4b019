package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.alnotia.wallet.activities.ExchangeQuoteErrorActivity;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the exchange jobs rest on: quote errors and their screens, field validation, the error-code mapping. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRulesTest extends ExchangeBaseTest {

	@Test
	public void refusedQuotesOpenTheErrorScreenForTheirCodeOrTheLimitDialog() {
		Activity list = eligibleCards(jane());

		server.state.giftAccounts.get("GA1001").balance = "5.00";
		Activity error = clickRow(list, 0, R.id.getQuote);
		assertTrue(error instanceof ExchangeQuoteErrorActivity);
		String screen = texts(root(error));
		assertTrue(screen, screen.contains("Coffee House | 25.00 | Cards worth between $10 and $500 can be exchanged."));
		assertFalse(screen, screen.contains(app.getString(R.string.exchange_quote_error_check_details)));

		// the card left the exchange's lines meanwhile: invalid card, balance masked
		server.state.giftAccounts.get("GA1001").balance = "25.00";
		jane().bag.getAsJsonObject("details").getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("productLineId", "PL1002");
		screen = texts(root(clickRow(list, 0, R.id.getQuote)));
		assertTrue(screen, screen.contains("Coffee House | $--.-- | " + app.getString(R.string.exchange_quote_error_invalid_pin)
				+ " | " + app.getString(R.string.exchange_quote_error_check_details)));

		jane().bag.getAsJsonObject("details").getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("productLineId", "PL1001");
		server.state.config.put("card_exchange_velocity_info", "0");
		clickRow(list, 0, R.id.getQuote);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You can exchange up to 0 Cards a day. Please try again tomorrow.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void submitNeedsEveryValidatedFieldIncludingTheNameOnCard() {
		Activity quote = quote("1234");
		fillForm(quote);
		View submit = quote.findViewById(R.id.submitExchange);
		assertTrue(submit.isEnabled());
		String[][] bad = { { "nameOnCard", "" }, { "zipCode", "7870" }, { "phone", "555" }, { "cvv2", " " } };
		int[] ids = { R.id.nameOnCard, R.id.zipCode, R.id.phone, R.id.cvv2 };
		for (int i = 0; i < ids.length; i++) {
			String good = text(quote, ids[i]);
			type(quote, ids[i], bad[i][1]);
			assertFalse(bad[i][0], submit.isEnabled());
			type(quote, ids[i], good);
			assertTrue(bad[i][0], submit.isEnabled());
		}
		((Spinner) quote.findViewById(R.id.state)).setSelection(0);
		TestHost.idle();
		assertFalse(submit.isEnabled());
	}

	@Test
	public void serverErrorKeysMapToClientCodesAndUnknownKeysKeepTheirStatus() {
		String[] keys = { "exchange.balance.out.of.bounds", "gowallet.appservice.invalid.card.amount",
				"gowallet.appservice.quote.card.amount.mismatch", "gowallet.appservice.card.not.found", "invalid.pin",
				"failed.bag.webservice.invocation", "gowallet.appservice.egift.generation.error",
				"gowallet.appservice.exchange.reached.velocity.limit", "something.else", "something.else" };
		int[] statuses = { 400, 400, 400, 404, 400, 500, 500, 400, 422, 0 };
		int[] codes = { 0, 1, 2, 3, 4, 6, 7, 10, 422, 5 };
		for (int i = 0; i < keys.length; i++) {
			ErrorResponse e = new ErrorResponse();
			e.errorCode = keys[i];
			assertEquals(keys[i], codes[i], ExchangeAPIErrorCodes.clientErrorCodeMappedFromResponse(e, statuses[i]));
		}
	}
}
