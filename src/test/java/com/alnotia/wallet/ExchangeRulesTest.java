/*
 * Drives the exchange quote flow from the eligible-card list and checks what the app shows when
 * the server refuses a quote, when the daily limit is reached, or when the user has no PIN yet.
 * Each test changes server.state after the list has loaded, so only the next server reply differs,
 * then reads the resulting screen's text through texts(root(...)). The last two tests check that
 * the quote form gates its submit button and that server error keys and HTTP statuses map to
 * client codes.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.alnotia.wallet.activities.ExchangeQuoteActivity;
import com.alnotia.wallet.activities.ExchangeQuoteErrorActivity;
import com.alnotia.wallet.activities.SetPinActivity;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** The rules the exchange jobs rest on: quote errors and their screens, field validation, the error-code mapping. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRulesTest extends ExchangeBaseTest {

	@Test
	public void refusedQuotesOpenTheErrorScreenForTheirCodeOrTheLimitDialog() {
		Activity list = eligibleCards(jane());

		// The balance drops to 5.00 only on the server after the list loaded, so the quote is
		// refused. The error screen still shows 25.00, the balance the list holds.
		server.state.giftAccounts.get("GA1001").balance = "5.00";
		Activity error = clickRow(list, 0, R.id.getQuote);
		assertTrue(error instanceof ExchangeQuoteErrorActivity);
		String screen = texts(root(error));
		assertTrue(screen, screen.contains("Coffee House | 25.00 | Cards worth between $10 and $500 can be exchanged."));
		// An out-of-bounds refusal carries no check-details hint. The invalid-card case below
		// does.
		assertFalse(screen, screen.contains(app.getString(R.string.exchange_quote_error_check_details)));

		// the card left the exchange's lines meanwhile: invalid card, balance masked
		server.state.giftAccounts.get("GA1001").balance = "25.00";
		// The row is clicked again on the same list activity, so the list keeps its loaded data
		// while the server's bag now puts the card on another product line.
		jane().bag.getAsJsonObject("details").getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("productLineId", "PL1002");
		screen = texts(root(clickRow(list, 0, R.id.getQuote)));
		assertTrue(screen, screen.contains("Coffee House | $--.-- | " + app.getString(R.string.exchange_quote_error_invalid_pin)
				+ " | " + app.getString(R.string.exchange_quote_error_check_details)));
	}

	@Test
	public void aQuoteAtTheDailyLimitShowsTheLimitDialog() {
		// The dialog quotes 1 Card, the limit in force when the list opened, while the server's
		// later 0 makes it refuse the quote.
		server.state.config.put("card_exchange_velocity_info", "1");
		Activity list = eligibleCards(jane());
		server.state.config.put("card_exchange_velocity_info", "0"); // reached since the app read the limit
		clickRow(list, 0, R.id.getQuote);
		// A refusal at the limit opens no new screen, so the dialog is read from the current one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You can exchange up to 1 Card a day. Please try again tomorrow.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aQuoteWithoutAPinCreatesOneFirst() {
		// A new person whose bag holds one card and who has no PIN.
		State.Account ann = server.state.addPerson("ann@example.com", "Secret12", "Ann", "Lee");
		server.state.createBag(ann);
		JsonObject card = new JsonObject();
		card.addProperty("productLineId", "PL1003");
		card.addProperty("brandName", "Trail Outfitters");
		card.addProperty("cardNumber", "7770001112223334");
		card.addProperty("accountId", "GA1003");
		State.setAttribute(card, "cardBalance", "40.00");
		server.state.fillCard(card);
		ann.bag.getAsJsonObject("details").getAsJsonArray("cards").add(card);

		// With no PIN, Get quote first opens SetPinActivity. After the PIN and the final step with
		// answer and phone, the flow goes straight on to the quote screen.
		Activity setPin = clickRow(eligibleCards(ann), 0, R.id.getQuote);
		assertTrue(setPin instanceof SetPinActivity);
		typePin(setPin, R.id.newPinNP, "4321");
		typePin(setPin, R.id.confirmationNP, "4321");
		Activity last = click(setPin, R.id.next);
		type(last, R.id.answer, "Austin");
		type(last, R.id.phoneNumber, "5551234567");
		Activity quote = click(last, R.id.next);
		assertTrue(quote instanceof ExchangeQuoteActivity);
		assertEquals("4321", ann.pin);
		String screen = texts(root(quote));
		// The server's quote gives $34.00 for a $40.00 card.
		assertTrue(screen, screen.contains("Trail Outfitters | Card value | $40.00 | You get | $34.00"));
	}

	@Test
	public void submitNeedsEveryValidatedFieldIncludingTheNameOnCard() {
		Activity quote = quote("1234");
		fillForm(quote);
		View submit = quote.findViewById(R.id.submitExchange);
		assertTrue(submit.isEnabled());
		// Bad values pair by index with the field ids: an empty name, a 4-digit zip, a 3-digit
		// phone and a blank CVV.
		String[][] bad = { { "nameOnCard", "" }, { "zipCode", "7870" }, { "phone", "555" }, { "cvv2", " " } };
		int[] ids = { R.id.nameOnCard, R.id.zipCode, R.id.phone, R.id.cvv2 };
		// One field is broken at a time and its saved good text is restored, so each disabled
		// submit is caused by that field alone.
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
		// Parallel arrays: keys[i] with statuses[i] should give codes[i]. The unknown key keeps
		// status 422 as its code, and with status 0 it gives 5.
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
