/*
 * Runs the card-exchange flow end to end: the server switch that shows the exchange tab, the
 * learn-more and supported-brand screens, the eligible card list, the quote reached after the PIN,
 * and submitting with a payment form. It also covers the cases where the profile is late, the
 * network fails, the quote changes or the exchange fails. Tests set server.state config, balances
 * or catalogue first and go through the helpers of ExchangeBaseTest. They then check both the
 * screens and the bag and person records the server kept.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.alnotia.wallet.activities.AddCardSetupActivity;
import com.alnotia.wallet.activities.CardDetailsActivity;
import com.alnotia.wallet.activities.EligibleCardsActivity;
import com.alnotia.wallet.activities.EligibleRetailersActivity;
import com.alnotia.wallet.activities.ExchangeConfirmationActivity;
import com.alnotia.wallet.activities.ExchangeHomeActivity;
import com.alnotia.wallet.activities.ExchangeLearnMore;
import com.alnotia.wallet.activities.ExchangeQuoteActivity;
import com.alnotia.wallet.activities.ExchangeQuoteErrorActivity;
import com.alnotia.wallet.activities.NoExchangeEligibleCardsActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** The card-exchange jobs (issue 13), from the wallet against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobsTest extends ExchangeBaseTest {

	@Test
	public void exchangeTabFollowsTheServerSwitchAndLearnMoreShowsTheConfiguration() {
		// With the server flag off, the wallet is built without the exchange tab button at all, so
		// findViewById returns null.
		server.state.config.put("exchange_enabled_v2", "false");
		Activity wallet = wallet(jane());
		assertNull(wallet.findViewById(R.id.exchangeTabButton));

		server.state.config.put("exchange_enabled_v2", "true");
		TestHost.background(); // the switch is read again when the app comes back
		Activity home = exchangeHome(jane());
		assertTrue(home instanceof ExchangeHomeActivity);

		Activity learnMore = click(home, R.id.exchangeLearnMore);
		assertTrue(learnMore instanceof ExchangeLearnMore);
		assertEquals("See the brands you can exchange at exchange.example. Your cards become Everywhere eGift cards, sent by email. "
				+ "Terms apply, see exchange.example.", text(learnMore, R.id.exchangegiftscards));
		assertEquals("Cards worth between $10 and $500 can be exchanged, up to 3 cards a day.",
				text(learnMore, R.id.eligiblecards));
	}

	@Test
	public void supportedBrandsAreTheLinesTheExchangeServiceTakesSearchableByName() {
		// the catalogue no longer flags Trail Outfitters: only the exchange service's list marks it
		server.state.productLines.get("PL1003").getAsJsonObject("summary").addProperty("isEligibleForExchange", 0);
		Activity learnMore = click(exchangeHome(jane()), R.id.exchangeLearnMore);
		Activity brands = click(learnMore, R.id.exchangeLearnMore);
		assertTrue(brands instanceof EligibleRetailersActivity);
		ListView list = (ListView) brands.findViewById(R.id.eligibleRetailerListView);
		// The list follows the exchange service rather than the catalogue flag cleared above, so
		// Trail Outfitters is still listed.
		assertEquals("[Coffee House, Trail Outfitters]", rowTexts(list).toString());

		// the action bar's menu, as the activity builds it
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(brands);
		// There is no real action bar in the test, so the menu is built into a RoboMenu by calling
		// onCreateOptionsMenu directly, to reach the SearchView.
		brands.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.findItem(R.id.actionbar_search).getActionView();
		// Setting the query without submitting filters the rows; lower-case trail matching Trail
		// Outfitters shows the filter ignores case.
		search.setQuery("trail", false);
		list = (ListView) brands.findViewById(R.id.eligibleRetailerListView);
		assertEquals("[Trail Outfitters]", rowTexts(list).toString());
	}

	@Test
	public void exchangeNowListsTheEligibleCardsOrLeadsToAddingCards() {
		Activity list = eligibleCards(jane());
		assertTrue(list instanceof EligibleCardsActivity);
		List<String> rows = rowTexts((ListView) list.findViewById(R.id.eligibleCardsListView));
		assertEquals(1, rows.size());
		// A row reads brand, the last four digits of 6006491234567890, the balance and a
		// last-updated time that is not compared.
		assertTrue(rows.get(0), rows.get(0).startsWith("Coffee House | Card#: 7890 | $25.00 | Last updated "));

		// A new person with no cards gets the no-eligible screen, whose button leads to adding
		// cards.
		Activity none = eligibleCards(server.state.addPerson("ann@example.com", "Secret12", "Ann", "Lee"));
		assertTrue(none instanceof NoExchangeEligibleCardsActivity);
		assertTrue(click(none, R.id.add_cards_to_wallet) instanceof AddCardSetupActivity);
	}

	@Test
	public void quoteAfterThePinShowsTheCardAndItsExchangeValue() {
		Activity quote = quote("1234");
		assertTrue(quote instanceof ExchangeQuoteActivity);
		String screen = texts(root(quote));
		// The exchange value here is 85 percent of the card value: 25.00 × 0.85 = 21.25, just as
		// 30.00 gives 25.50 in the changed-quote test.
		assertTrue(screen, screen.contains("Coffee House | Card value | $25.00 | You get | $21.25"));
		assertTrue(screen, screen.contains("Delivered to jane@example.com"));
		// Name on card and phone are filled from the profile before the user types anything.
		assertEquals("Jane Doe", text(quote, R.id.nameOnCard));
		assertEquals("(512) 555-1234", text(quote, R.id.phone));
	}

	@Test
	public void submitRecordsThePaymentCardExchangesTheCardAndAddsTheEGift() {
		Activity quote = quote("1234");
		// Submit stays disabled until fillForm has filled the payment and billing fields.
		assertFalse(quote.findViewById(R.id.submitExchange).isEnabled());
		fillForm(quote);
		// fillForm picks month 6, shown as 07, so the picker takes a zero-based month as Android's
		// date picker does; the year shows as two digits.
		assertEquals("07/30", text(quote, R.id.expirationDate));
		assertEquals("4111 1111 1111 1111", text(quote, R.id.creditcard));
		assertTrue(quote.findViewById(R.id.submitExchange).isEnabled());
		((ToggleButton) quote.findViewById(R.id.saveProfileToggleButton)).setChecked(true);

		Activity done = click(quote, R.id.submitExchange);
		assertTrue(done instanceof ExchangeConfirmationActivity);
		JsonObject card = null, egift = null;
		// Finds the traded card and the new eGift in the server bag by brand name; if a brand
		// appeared twice, the last match would win.
		for (JsonElement e : jane().bag.getAsJsonObject("details").getAsJsonArray("cards")) {
			String brand = State.str(e.getAsJsonObject(), "brandName");
			card = "Coffee House".equals(brand) ? e.getAsJsonObject() : card;
			egift = "Everywhere eGift".equals(brand) ? e.getAsJsonObject() : egift;
		}
		String tx = attribute(card, "acquireTransactionId");
		assertNotNull(tx);
		assertNotNull(attribute(card, "exchangedOn"));
		assertEquals("21.25", attribute(egift, "cardBalance"));
		// With the save-profile toggle on, the billing zip code ends up as the first address of
		// the person record.
		assertEquals("78701", State.str(jane().person.getAsJsonObject("details").getAsJsonArray("addresses").get(0)
				.getAsJsonObject(), "postalCode"));

		assertEquals(tx, text(done, R.id.transactionIdTextView));
		assertEquals("$21.25", text(done, R.id.eGiftAmountTextView));
		assertEquals(app.getString(R.string.exchange_status_success), text(done, R.id.eGiftStatusTextView));
		assertEquals(app.getString(R.string.exchange_email_status_success) + " jane@example.com",
				text(done, R.id.emailStatusTextView));
		// no eligible card left: back to the wallet
		assertEquals(app.getString(R.string.exchange_confirmation_button_go_to_wallet), text(done, R.id.firstActionButon));
		assertTrue(click(done, R.id.firstActionButon) instanceof WalletActivity);
		// The exchanged card no longer counts as eligible, so the confirmation offers the wallet
		// and the stored eligible list is empty.
		assertEquals(0, BHNStorage.getEligibleCards().items.size());
	}

	@Test
	public void savingTheProfileWithAOneWordNameOnCardKeepsItAsTheFirstName() {
		Activity quote = quote("1234");
		fillForm(quote);
		// A one-word name on card is saved as the profile's firstName.
		type(quote, R.id.nameOnCard, "Jane");
		((ToggleButton) quote.findViewById(R.id.saveProfileToggleButton)).setChecked(true);
		assertTrue(click(quote, R.id.submitExchange) instanceof ExchangeConfirmationActivity);
		assertEquals("Jane", State.str(jane().person.getAsJsonObject("summary"), "firstName"));
	}

	@Test
	public void submittingBeforeTheProfileHasLoadedWaitsForIt() {
		Activity validate = clickRow(eligibleCards(jane()), 0, R.id.getQuote);
		typePin(validate, R.id.pin, "1234");
		// The steps of quote() are done by hand here. Services run once for the PIN check, then
		// each started activity is launched without running services again, so the quote screen's
		// profile request stays unanswered.
		TestHost.runServices();
		TestHost.launch(TestHost.nextStartedActivity()); // the list given the quoted card opens the quote screen
		Activity quote = TestHost.launch(TestHost.nextStartedActivity()); // its profile request not answered yet
		fillForm(quote);
		type(quote, R.id.nameOnCard, "Jane Doe");
		type(quote, R.id.phone, "(512) 555-1234");
		// click returns the quote screen itself, meaning submit started nothing and instead asked
		// for the profile again, whose email then shows.
		assertTrue(click(quote, R.id.submitExchange) == quote); // the exchange waits for the profile, asked again
		assertTrue(texts(root(quote)).contains("Delivered to jane@example.com"));
		fillForm(quote); // the billing address the profile lacks
		assertTrue(click(quote, R.id.submitExchange) instanceof ExchangeConfirmationActivity);
	}

	@Test
	public void theListGivenThePinResultDoesNotQuoteAndAskForThePinAgain() {
		Activity list = eligibleCards(jane());
		Activity validate = clickRow(list, 0, R.id.getQuote);
		typePin(validate, R.id.pin, "1234");
		Activity quote = TestHost.follow();
		assertTrue(quote instanceof ExchangeQuoteActivity);
		// the result the PIN screen set reaches the list when the user comes back to it
		shadowOf(list).receiveResult(validate.getIntent(), shadowOf(validate).getResultCode(), shadowOf(validate).getResultIntent());
		// follow yields the same quote screen, so the list acted on the PIN result without
		// starting a second quote or PIN screen.
		assertTrue(TestHost.follow() == quote);
	}

	@Test
	public void aQuoteFromTheCardDetailsThatFailsInTransitIsReported() {
		BHNStorage.storeSessionBag(null);
		wallet(jane());
		// VALID_GW_PIN hands the details screen a checked PIN, which starts a quote request as it
		// opens.
		Intent details = new Intent(app, CardDetailsActivity.class).putExtra("EXTRA_CARD",
				BHNStorage.getSessionBag().getCard("6006491234567890")).putExtra("VALID_GW_PIN", "1234");
		// Port 1 on the loopback address refuses the connection, so the quote request fails in
		// transit and the error screen follows.
		System.setProperty("wallet.server", "http://127.0.0.1:1"); // nothing answers there
		TestHost.launch(details);
		assertTrue(TestHost.follow() instanceof ExchangeQuoteErrorActivity);
	}

	@Test
	public void aQuoteThatChangedMeanwhileAsksToContinueAtTheNewValue() {
		Activity quote = quote("1234");
		fillForm(quote);
		// Raising the balance after the quote makes submit meet a changed value, answered by a
		// dialog naming the old and new value.
		server.state.giftAccounts.get("GA1001").balance = "30.00";
		quote.findViewById(R.id.submitExchange).performClick();
		TestHost.runServices();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your previous quote of $25.00 is no longer valid. The new value for your card is $30.00. "
				+ "Tap 'Continue' to complete your exchange.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity done = TestHost.follow();
		assertTrue(done instanceof ExchangeConfirmationActivity);
		assertEquals("$25.50", text(done, R.id.eGiftAmountTextView));
	}

	@Test
	public void aFailedExchangeShowsItsTransactionAndOffersTheSupportEmail() {
		server.state.config.remove("card_exchange_egift_product_name"); // no eGift product: the taken card is not replaced
		Activity quote = quote("1234");
		fillForm(quote);
		Activity done = click(quote, R.id.submitExchange);
		assertTrue(done instanceof ExchangeConfirmationActivity);
		assertEquals(attribute(jane().bag.getAsJsonObject("details").getAsJsonArray("cards").get(0).getAsJsonObject(),
				"acquireTransactionId"), text(done, R.id.transactionIdTextView));
		assertEquals(app.getString(R.string.exchange_status_error), text(done, R.id.eGiftStatusTextView));
		assertEquals(app.getString(R.string.exchange_email_status_error), text(done, R.id.emailStatusTextView));

		done.findViewById(R.id.eGiftInfoButton).performClick();
		TestHost.idle();
		assertTrue(texts(shadowOf(app).getLatestPopupWindow().getContentView()).contains(app.getString(R.string.exchange_egift_info_text)));

		assertEquals(app.getString(R.string.exchange_confirmation_button_send_email), text(done, R.id.firstActionButon));
		done.findViewById(R.id.firstActionButon).performClick();
		// The started intent is a chooser that carries the email intent in EXTRA_INTENT; its first
		// recipient is the customeremail string.
		Intent email = TestHost.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertEquals(app.getString(R.string.customeremail), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
