/*
 * Drives each prepaid Visa card job through the app's screens. A test opens the card's details
 * screen from the bag, picks a tool from the tools popup, types into the screen that opens, and
 * checks what the user sees (toasts, alerts, list rows) along with what the server's card record
 * and bag now hold. Every test starts from the three transactions the base set-up seeds on the
 * registered card, 5, 40 and 250 days old, so the history counts follow from those ages. Tests
 * steer the service's answers by editing the server's card objects directly, for example setting a
 * BLOCKED status.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.alnotia.wallet.activities.AuthenticateCardActivity;
import com.alnotia.wallet.activities.BaseBlissActivity;
import com.alnotia.wallet.activities.CardHolderProfileActivity;
import com.alnotia.wallet.activities.CardLostStolenReplacementActivity;
import com.alnotia.wallet.activities.RedeemCardActivity;
import com.alnotia.wallet.activities.ReportLostStolenActivity;
import com.alnotia.wallet.activities.SetPinVisaActivity;
import com.alnotia.wallet.activities.TransactionHistoryActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.util.BlissScreen;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prepaid Visa card (Bliss) jobs, each from the card's details screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BlissJobsTest extends BlissBaseTest {

	/**
	 * Every tool first asks the service for the card's status. The answer leads to the tool
	 * itself, to the profile form for a card without a profile, or to a blocked dialog that leaves
	 * the user on the details screen.
	 */
	@Test
	public void toolsCheckTheStatusFirstThenOpenTheToolOrTheBlockedDialog() throws Exception {
		Activity details = openCard(VISA);
		Activity history = tool(details, R.string.card_details_tools_trans_history);
		assertTrue(history instanceof TransactionHistoryActivity);
		// The status query carries the bag card's expiry as month then four-digit year, so 07 and
		// 2027 give 072027.
		assertTrue(server.requests.contains("GET /v1/bliss/cardStatus?card.number=" + VISA + "&card.expiration=072027&channel.id=EWALLET"));

		addNewVisaToBag();
		// For a card without a card-holder profile, the set-PIN tool opens the profile form
		// instead.
		assertTrue(tool(openCard(NEW_VISA), R.string.card_details_tools_set_pin) instanceof CardHolderProfileActivity);

		visa.addProperty("status", "BLOCKED");
		details = openCard(VISA);
		// With status BLOCKED no screen is started, so following the app comes back to the same
		// details activity.
		assertTrue(tool(details, R.string.card_details_tools_set_pin) == details);
		assertEquals(app.getString(R.string.card_status_is_blocked), alert());
	}

	/**
	 * Counts trace from the seeded ages: the default range shows the 5-day and 40-day entries but
	 * not the 250-day one.
	 */
	@Test
	public void historyListsTheTransactionsOfThePickedRange() throws Exception {
		Activity history = tool(openCard(VISA), R.string.card_details_tools_trans_history);
		ListView list = (ListView) history.findViewById(R.id.transactionList);
		assertEquals(2, list.getAdapter().getCount());
		List<String> row = texts(list.getAdapter().getView(0, null, list));
		// The signed cent string "-2550" shows as $-25.50 and, being negative, is labelled Debit;
		// "5000" becomes $50.00 and is labelled Credit.
		assertTrue(row.toString(), row.containsAll(Arrays.asList("COFFEE SHOP AUSTIN TX", "$-25.50", "Debit")));
		assertTrue(texts(list.getAdapter().getView(1, null, list)).containsAll(Arrays.asList("$50.00", "Credit")));

		pickDate(history, R.id.startDateButton, -365);
		// A start one year back takes in the 250-day entry too.
		assertEquals(3, list.getAdapter().getCount());
		pickDate(history, R.id.startDateButton, -20);
		// A start 20 days back leaves only the 5-day entry.
		assertEquals(1, list.getAdapter().getCount());
		pickDate(history, R.id.endDateButton, -5);
		// The end bound covers its whole day, so the entry exactly 5 days old stays listed.
		assertEquals("a transaction on the chosen end day is listed", 1, list.getAdapter().getCount());
		pickDate(history, R.id.endDateButton, -10);
		// A range from 20 to 10 days back holds no entry, yet the range title stays visible over
		// the empty list.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.displayingTitle).getVisibility());
	}

	/**
	 * Picking an earlier start fetches the list again. After end -10 and start -365, two entries
	 * (40 and 250 days) show; moving the end back to today brings back the 5-day entry, so the
	 * reloaded data was not cut at the old end.
	 */
	@Test
	public void historyReloadedForAnEarlierStartKeepsTheLaterTransactions() throws Exception {
		Activity history = tool(openCard(VISA), R.string.card_details_tools_trans_history);
		ListView list = (ListView) history.findViewById(R.id.transactionList);
		pickDate(history, R.id.endDateButton, -10);
		pickDate(history, R.id.startDateButton, -365); // loads the list again
		assertEquals(2, list.getAdapter().getCount());
		pickDate(history, R.id.endDateButton, 0);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void historyShowsAChargeOfAFewCents() throws Exception {
		// The list keeps the server's order, so this 1-day charge, appended to the array, becomes
		// row 2. Its -5 cents must format with a leading zero as $-0.05.
		visa.getAsJsonArray("transactions").add(transaction("-5", "PARKING METER", 1));
		Activity history = tool(openCard(VISA), R.string.card_details_tools_trans_history);
		ListView list = (ListView) history.findViewById(R.id.transactionList);
		assertEquals(3, list.getAdapter().getCount());
		List<String> row = texts(list.getAdapter().getView(2, null, list));
		assertTrue(row.toString(), row.containsAll(Arrays.asList("PARKING METER", "$-0.05", "Debit")));
	}

	@Test
	public void authenticatingWithCvvAndZipOpensTheToolAsked() throws Exception {
		// With the registered zip and phone removed from the bag, the card-holder tool asks for
		// CVV2 and zip first.
		unregister(VISA);
		Activity auth = tool(openCard(VISA), R.string.card_details_tools_card_holder);
		assertTrue(auth instanceof AuthenticateCardActivity);
		type(auth, R.id.cvvValue, "999");
		type(auth, R.id.zipCodeValue, "78701");
		// A wrong CVV2 keeps the user on the form and shows a failure toast.
		assertTrue(tap(auth, R.id.authenticateSubmit) == auth);
		assertEquals(app.getString(R.string.bliss_card_authentication_failure), toast());

		type(auth, R.id.cvvValue, "123");
		Activity profile = tap(auth, R.id.authenticateSubmit);
		assertTrue(profile instanceof CardHolderProfileActivity);
		assertEquals("100 Congress Ave", text(profile, R.id.address1));
		// A successful authentication writes the typed zip back to the bag card as registeredZip.
		assertEquals("78701", attribute(VISA, "registeredZip"));
	}

	@Test
	public void authenticatingForCheckoutChecksTheTypedCvvAndZip() throws Exception {
		// Launched straight into authentication with checkout as the next screen, the typed CVV2
		// and zip are checked all the same.
		Activity auth = TestHost.launch(new Intent(app, AuthenticateCardActivity.class)
				.putExtra(BaseBlissActivity.EXTRA_NEXT_SCREEN, BlissScreen.CHECKOUT).putExtra("EXTRA_CARD", card(VISA)));
		type(auth, R.id.cvvValue, "999");
		type(auth, R.id.zipCodeValue, "78701");
		tap(auth, R.id.authenticateSubmit);
		assertEquals(app.getString(R.string.bliss_card_authentication_failure), toast());
	}

	@Test
	public void registeringAProfileLogsInToTheCardThenRegisters() throws Exception {
		addNewVisaToBag();
		// A card without a profile skips authentication. The profile form opens with the account's
		// first name filled in, and submit stays disabled until the CVV2 is typed.
		Activity profile = tool(openCard(NEW_VISA), R.string.card_details_tools_card_holder);
		assertTrue(profile instanceof CardHolderProfileActivity);
		assertEquals("Jane", text(profile, R.id.firstname));
		type(profile, R.id.address1, "1 Main St");
		type(profile, R.id.city, "Austin");
		Spinner state = (Spinner) profile.findViewById(R.id.state);
		state.setSelection(Arrays.asList(app.getResources().getStringArray(R.array.states)).indexOf("TX"));
		TestHost.idle();
		type(profile, R.id.zipCode, "78702");
		// An eleven-digit paste is left in the field as typed, not cut to ten digits.
		type(profile, R.id.phone, "51255598761"); // pasted with a digit too many: kept for the user to correct
		assertEquals("51255598761", text(profile, R.id.phone));
		type(profile, R.id.phone, "(512) 555-9876");
		assertFalse(profile.findViewById(R.id.profileSubmit).isEnabled());
		type(profile, R.id.cvv2, "456");
		assertTrue(profile.findViewById(R.id.profileSubmit).isEnabled());
		tap(profile, R.id.profileSubmit);

		assertEquals(app.getString(R.string.bliss_updated_success_message), toast());
		JsonObject p = server.state.visaCards.get(NEW_VISA).getAsJsonObject("profile");
		// The formatted "(512) 555-9876" reaches the service as the ten digits 5125559876.
		assertEquals("Jane 1 Main St TX 78702 5125559876", p.get("firstname").getAsString() + " " + p.get("address1").getAsString() + " "
				+ p.get("state").getAsString() + " " + p.get("zipcode").getAsString() + " " + p.get("homephone").getAsString());
		// Registering also marks the bag card with the registered zip and with the source of the
		// registration.
		assertEquals("78702", attribute(NEW_VISA, "registeredZip"));
		assertEquals("GOWALLET", attribute(NEW_VISA, "registeredSource"));
	}

	/**
	 * The first profile change succeeds. A second one inside the 30-day window is refused with an
	 * alert, leaves the service's address unchanged, and offers to open mail.
	 */
	@Test
	public void updatingTheProfileChangesItOnceIn30Days() throws Exception {
		Activity profile = tool(openCard(VISA), R.string.card_details_tools_card_holder);
		// The seeded phone 5125551234 is shown formatted.
		assertEquals("(512) 555-1234", text(profile, R.id.phone));
		type(profile, R.id.address1, "200 Lavaca St");
		tap(profile, R.id.profileSubmit);
		assertEquals(app.getString(R.string.bliss_updated_success_message), toast());
		assertEquals("200 Lavaca St", visa.getAsJsonObject("profile").get("address1").getAsString());

		profile = tool(dismissToast(), R.string.card_details_tools_card_holder);
		type(profile, R.id.address1, "300 Colorado St");
		tap(profile, R.id.profileSubmit);
		assertEquals(app.getString(R.string.bliss_30_days_message), alert());
		assertEquals("200 Lavaca St", visa.getAsJsonObject("profile").get("address1").getAsString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the alert starts exactly one chooser intent and nothing after it.
		assertEquals("mail opens once, through the chooser", Intent.ACTION_CHOOSER, TestHost.nextStartedActivity().getAction());
		assertNull(TestHost.nextStartedActivity());
	}

	@Test
	public void reportingAStolenCardBlocksItInTheServiceAndTheBag() throws Exception {
		unregister(VISA);
		// Once the registration is removed, reporting needs the phone's last four digits and the
		// zip. With the toggle on, the card is reported stolen; the service stores status, reason
		// and description; the bag card turns BLOCKED; and dismissing the toast lands on the
		// wallet.
		Activity auth = tool(openCard(VISA), R.string.card_details_tools_lost_stolen);
		type(auth, R.id.phoneValue, "1234");
		type(auth, R.id.zipCodeValue, "78701");
		Activity report = tap(auth, R.id.authenticateSubmit);
		assertTrue(report instanceof ReportLostStolenActivity);
		// The report screen shows the profile's name and address as three lines.
		assertEquals("Jane Doe\n100 Congress Ave\nAustin TX 78701", text(report, R.id.addressLabel));

		((ToggleButton) report.findViewById(R.id.lostOrStolenToggle)).setChecked(true);
		type(report, R.id.lostStolenDescription, "taken from my bag");
		tap(report, R.id.reportSubmit);
		// The toast names the card by its last four digits.
		assertEquals("The card ending in 1234 has been reported as stolen and has been blocked from further use at this time.", toast());
		assertEquals("BLOCKED STOLEN taken from my bag", visa.get("status").getAsString() + " " + visa.get("statusReason").getAsString() + " "
				+ visa.get("statusReasonDescription").getAsString());
		assertEquals("BLOCKED", attribute(VISA, "cardStatus"));
		assertTrue(dismissToast() instanceof WalletActivity);
	}

	@Test
	public void cardsWithoutTheServiceShowTheirLostStolenPolicy() throws Exception {
		// For this card the lost/stolen tool opens the policy screen, which shows the replacement
		// text and a phone number.
		Activity info = tool(openCard("6006491234567890"), R.string.card_details_tools_lost_stolen);
		assertTrue(info instanceof CardLostStolenReplacementActivity);
		List<String> shown = texts(info.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Call us with your receipt to replace a lost card.", "8005550102")));
	}

	@Test
	public void settingThePinSendsAMatchingFourDigitPin() throws Exception {
		Activity setPin = tool(openCard(VISA), R.string.card_details_tools_set_pin);
		assertTrue(setPin instanceof SetPinVisaActivity);
		// While the confirmation differs in its last digit, Next stays disabled. Once the two PINs
		// match, the service stores the PIN, and the toast ends with the card's last four digits.
		typePin(setPin, R.id.newPinNP, "2468");
		typePin(setPin, R.id.confirmationNP, "2469");
		assertFalse(setPin.findViewById(R.id.next).isEnabled());
		typePin(setPin, R.id.confirmationNP, "2468");
		tap(setPin, R.id.next);
		assertEquals(app.getString(R.string.set_pin_success_message) + " 1234", toast());
		assertEquals("2468", visa.get("pin").getAsString());
	}

	@Test
	public void theRedeemScreenOfARegisteredCardShowsItsCvv2() throws Exception {
		Activity details = openCard(VISA);
		// For a registered card, the redeem button opens a screen that already shows the CVV2 from
		// the service, with no error toast.
		Activity screen = tap(details, R.id.redeemButton);
		assertTrue(screen instanceof RedeemCardActivity);
		assertTrue(texts(screen.getWindow().getDecorView()).contains("123"));
		assertNull(toast());
	}

	/**
	 * Calendar.MONTH is zero-based and is passed on unchanged, as date pickers expect. Following
	 * the app afterwards lets the list reload for the new bound.
	 */
	static void pickDate(Activity a, int buttonId, int daysFromNow) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, daysFromNow);
		pickDate(a, buttonId, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		TestHost.follow();
	}
}
