/*
 * Pins down how AddCardActivity adapts to a product line and how the add flow branches on the
 * server's answers. Each test reaches a form through AddCardBaseTest. It then checks hints,
 * visibility, the add button's enabled state, or the message and screen that follow a submit.
 * addVisa and assertEnabled fold the repeated steps; addVisa returns the toast text when one
 * shows, and otherwise the activity the click opened.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnotia.wallet.activities.AddCardActivity;
import com.alnotia.wallet.activities.AddCardSetupActivity;
import com.alnotia.wallet.activities.AuthenticateCardActivity;
import com.alnotia.wallet.activities.EditCardActivity;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.util.BHNStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the add-card jobs rest on: which form a product line gets, field validation, balance types, card statuses. */
@RunWith(RobolectricTestRunner.class)
public class AddCardRulesTest extends AddCardBaseTest {

	@Test
	public void formFollowsTheProductLineDetails() {
		Activity coffee = retailerForm("Coffee House");
		// A line that requires a PIN gets the PIN hint and no extra field, and this one shows both
		// badges and the partner mark.
		assertEquals("PIN", ((EditText) coffee.findViewById(R.id.pin)).getHint().toString());
		assertEquals(View.GONE, coffee.findViewById(R.id.extraAtt).getVisibility());
		assertEquals(View.VISIBLE, coffee.findViewById(R.id.firstBadge).getVisibility());
		assertEquals(View.VISIBLE, coffee.findViewById(R.id.secondBadge).getVisibility());
		assertEquals(View.VISIBLE, coffee.findViewById(R.id.premierPartner).getVisibility());

		Activity trail = retailerForm("Trail Outfitters");
		// An optional PIN changes the hint, and a line with an extra attribute names it in the
		// extra field's hint. Only one badge shows.
		assertEquals("Pin # (optional)", ((EditText) trail.findViewById(R.id.pin)).getHint().toString());
		assertEquals("Event #", ((EditText) trail.findViewById(R.id.extraAtt)).getHint().toString());
		assertEquals(View.GONE, trail.findViewById(R.id.secondBadge).getVisibility());

		Activity book = retailerForm("Book Nook");
		// Here the PIN field and the first badge are hidden, and the feature text starts with the
		// no-balance string.
		assertEquals(View.GONE, book.findViewById(R.id.pin).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.firstBadge).getVisibility());
		assertTrue(((TextView) book.findViewById(R.id.supportedFeaturesText)).getText().toString().startsWith(app.getString(R.string.add_card_no_balance)));

		// An empty ProductLineSummary extra is treated as the not-listed case: the form gets that
		// title and a retailer-name field.
		Activity notListed = TestHost.launch(new Intent(app, AddCardActivity.class).putExtra("EXTRA_PRODUCT_LINE_SUMMARY", new ProductLineSummary()));
		assertEquals(app.getString(R.string.add_card_not_listed_title), ((TextView) notListed.findViewById(R.id.addCardTitle)).getText().toString());
		assertTrue(notListed.findViewById(R.id.retailerName) != null);
	}

	@Test
	public void addButtonIsEnabledOnlyWhenTheShownRequiredFieldsAreValid() {
		Activity coffee = retailerForm("Coffee House");
		type(coffee, R.id.pin, "1");
		// The number must be 3 to 25 characters long: 2 fails, 3 and 25 pass, 26 fails.
		assertEnabled(coffee, "12", false);
		assertEnabled(coffee, "123", true);
		assertEnabled(coffee, "1234567890123456789012345", true);
		assertEnabled(coffee, "12345678901234567890123456", false);
		// Clearing the required PIN disables the button even with a valid number.
		type(coffee, R.id.pin, "");
		assertEnabled(coffee, "123", false);

		Activity trail = retailerForm("Trail Outfitters");
		// The event number is required here even though the PIN is optional.
		assertEnabled(trail, "7770001112223334", false);
		type(trail, R.id.extraAtt, "E1");
		assertEnabled(trail, "7770001112223334", true);
	}

	@Test
	public void balanceTypeOfTheLookupDecidesWhereAddingEnds() {
		// found (stale balances are still balances): the balance is shown
		Activity trail = retailerForm("Trail Outfitters");
		type(trail, R.id.extraAtt, "E1");
		type(trail, R.id.cardNumber, "7770001112223334");
		click(trail, R.id.addCardButton);
		// A found balance is reported in a toast with the card's last four digits and the amount.
		assertEquals("Card ending in 3334 was added with a balance of $40.00.", toast());

		// no account yet (404): "maybe later", the system message, then the edit screen
		Activity coffee = retailerForm("Coffee House");
		type(coffee, R.id.cardNumber, "6006491111111111");
		type(coffee, R.id.pin, "1111");
		click(coffee, R.id.addCardButton);
		assertEquals(app.getString(R.string.balance_inquiry_system_error_message), alert());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(TestHost.follow() instanceof EditCardActivity);

		// no automated balance (204): the service phone is offered, then the edit screen
		Activity book = retailerForm("Book Nook");
		type(book, R.id.cardNumber, "BN-1");
		click(book, R.id.addCardButton);
		// The alert carries this product line's service phone number, formatted into the message.
		assertEquals(app.getString(R.string.no_balance_phone_message, "8005550201"), alert());

		// a card already in a wallet
		Activity again = retailerForm("Coffee House");
		type(again, R.id.cardNumber, "6006491234567890");
		type(again, R.id.pin, "4321");
		click(again, R.id.addCardButton);
		assertEquals(app.getString(R.string.add_card_already_exists_message), toast());
	}

	@Test
	public void prepaidVisaStatusDecidesTheNextStep() {
		// The status is rewritten in the server state between attempts, so one card number
		// exercises each branch in turn.
		server.state.visaCards.get("4034460000005678").addProperty("status", "INACTIVE");
		assertEquals(app.getString(R.string.add_inactive_visa), addVisa("4034460000005678", "12/26").toString());
		server.state.visaCards.get("4034460000005678").addProperty("status", "BLOCKED");
		assertEquals(app.getString(R.string.add_blocked_visa), addVisa("4034460000005678", "12/26").toString());
		// The same number with a different expiry, 11/26, is refused as invalid.
		assertEquals(app.getString(R.string.add_invalid_visa), addVisa("4034460000005678", "11/26").toString());
		assertEquals(app.getString(R.string.add_card_already_exists_message), addVisa("4543160000001234", "07/27").toString());
		// active with a card-holder profile: authentication first
		server.state.visaCards.get("4034460000005678").addProperty("status", "ACTIVE");
		// Copying the profile object of the card already in the wallet gives this card a
		// card-holder profile, and with that the flow goes to AuthenticateCardActivity.
		server.state.visaCards.get("4034460000005678").add("profile", server.state.visaCards.get("4543160000001234").get("profile"));
		Object next = addVisa("4034460000005678", "12/26");
		// The returned value labels a failure, since it may be toast text rather than a screen.
		assertTrue(String.valueOf(next), TestHost.current() instanceof AuthenticateCardActivity);
	}

	@Test
	public void tutorialShowsOnTheFirstVisitAndIsRemembered() {
		// Clearing this preferences file undoes the visit that storeTutorialsVisit recorded in
		// setUp, so the tutorial counts as unseen again.
		app.getSharedPreferences("FILE_APPLICATION", 0).edit().clear().commit();
		BHNStorage.storeSessionBag(null);
		assertTrue(BHNStorage.showTutorials(app));
		retailerForm("Coffee House");
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.closeTutorialButton) != null);
		// Showing the tutorial once records the visit, so it is not offered again.
		assertFalse(BHNStorage.showTutorials(app));
	}

	@Test
	public void networkCardMissingFromTheCatalogueIsNotOffered() {
		Activity setup = addCardSetup();
		// With no such network card in the catalogue, the button keeps the setup screen in front
		// and explains why with a toast.
		assertTrue(click(setup, R.id.mastercardCardButton) instanceof AddCardSetupActivity);
		assertEquals(app.getString(R.string.add_card_setup_not_available), toast());
	}

	/** Adds a Visa card from the add tab; returns the message shown, or the screen in front. */
	Object addVisa(String number, String expiry) {
		Activity form = click(addCardSetup(), R.id.visaCardButton);
		type(form, R.id.cardNumber, number);
		((TextView) form.findViewById(R.id.expirationDate)).setText(expiry);
		Activity next = click(form, R.id.addCardButton);
		// toast() is read twice; a shown message takes priority over the screen the click
		// returned.
		return toast() != null ? toast() : next;
	}

	static void assertEnabled(Activity form, String number, boolean enabled) {
		type(form, R.id.cardNumber, number);
		// The number doubles as the assertion message, so a failure shows which length broke the
		// rule.
		assertEquals(number, enabled, form.findViewById(R.id.addCardButton).isEnabled());
	}
}
