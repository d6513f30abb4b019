/*
 * Walks each way of adding a card through the real screens. addCardSetup and retailerForm from
 * AddCardBaseTest reach the form, and the tests type and click. They then check the toast or alert
 * shown, the requests the server logged, the card that landed in the wallet's bag, and the screen
 * that follows. rows flattens the retailer list into header letters and brand names, so its order
 * can be compared as one string.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alnotia.wallet.activities.AddCardActivity;
import com.alnotia.wallet.activities.AddCardAfterSignUpActivity;
import com.alnotia.wallet.activities.AddCardSetupActivity;
import com.alnotia.wallet.activities.CardHolderProfileActivity;
import com.alnotia.wallet.activities.CodeScannerActivity;
import com.alnotia.wallet.activities.EditCardActivity;
import com.alnotia.wallet.activities.SelectRetailerActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.ui.adapters.RetailerRow;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.DatePickerDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** One test per add-card job, from the wallet's add tab (or the screen after sign-up) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AddCardJobsTest extends AddCardBaseTest {

	@Test
	public void addTabAndAfterSignUpScreenOfferRetailerAndNetworkCards() {
		// right after sign-up (no bag call yet): the catalogue is brought in, and the wallet is one tap away
		Activity afterSignUp = TestHost.launch(new Intent(app, AddCardAfterSignUpActivity.class));
		Activity select = click(afterSignUp, R.id.retailerCardButton);
		assertTrue(rows((ListView) select.findViewById(R.id.retailerListView)).contains("Coffee House"));
		// A new instance is launched because the first one has already moved on to the retailer
		// list.
		afterSignUp = TestHost.launch(new Intent(app, AddCardAfterSignUpActivity.class));
		assertTrue(click(afterSignUp, R.id.goToWalletButton) instanceof WalletActivity);

		Activity setup = addCardSetup();
		assertTrue(setup instanceof AddCardSetupActivity);
		// The network-card button opens the same AddCardActivity, titled for the network and with
		// the expiry field shown.
		Activity form = click(setup, R.id.visaCardButton);
		assertTrue(form instanceof AddCardActivity);
		assertEquals(app.getString(R.string.gift_card_visa), ((TextView) form.findViewById(R.id.addCardTitle)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.expirationDate).getVisibility());
	}

	@Test
	public void retailerListHasLetterSectionsNotListedFirstAndSearchesByName() {
		Activity select = click(addCardSetup(), R.id.retailerCardButton);
		ListView list = (ListView) select.findViewById(R.id.retailerListView);
		// The not-listed entry comes first under a ? header, then the brands under their initial
		// letters. Row 0 is a header and cannot be clicked.
		assertEquals("[?, My retailer is not listed, B, Book Nook, C, Coffee House, T, Trail Outfitters]", rows(list).toString());
		assertFalse(list.getAdapter().isEnabled(0));

		select.getWindow().getDecorView().findViewById(R.id.actionbar_search).performClick();
		TestHost.idle();
		((SearchView) select.getWindow().getDecorView().findViewById(R.id.actionbar_search)).setQuery("OFF", false);
		// The query matches inside names regardless of case: OFF hits the "off" in Coffee House,
		// while the not-listed row and its header stay in the list.
		assertEquals("[?, My retailer is not listed, C, Coffee House]", rows(list).toString());
	}

	@Test
	public void addRetailerCardLooksUpItsBalanceAndShowsIt() {
		Activity form = retailerForm("Coffee House");
		type(form, R.id.cardNumber, "6006490000000016");
		// With only the number typed, the button stays disabled because this retailer needs a PIN.
		assertFalse(form.findViewById(R.id.addCardButton).isEnabled());
		type(form, R.id.pin, "8765");
		click(form, R.id.addCardButton);
		assertEquals("Card ending in 0016 was added with a balance of $10.50.", toast());
		// The lookup sends the product line, number and PIN as query parameters, and the account
		// id it returns is saved on the card in the bag.
		assertTrue(server.requests.toString().contains("GET /v1/accounts?productLineId=PL1001&accountNumber=6006490000000016&pin=8765"));
		assertEquals("GA1002", State.str(bagCard("6006490000000016"), "accountId"));
		assertTrue(dismissToast() instanceof WalletActivity);
	}

	@Test
	public void addNetworkCardTakesNumberAndPickedExpiry() {
		Activity form = click(addCardSetup(), R.id.visaCardButton);
		type(form, R.id.cardNumber, "4111111111111111");
		assertFalse(form.findViewById(R.id.addCardButton).isEnabled());
		form.findViewById(R.id.expirationDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker counts months from zero, so month 6 is July and the field shows 07/27. The
		// bag stores the month, the four-digit year and the network separately.
		picker.getDatePicker().updateDate(2027, 6, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals("07/27", ((TextView) form.findViewById(R.id.expirationDate)).getText().toString());
		click(form, R.id.addCardButton);
		// The alert gives the service phone instead of a balance; dismissing it opens the edit
		// screen.
		assertEquals(app.getString(R.string.no_balance_phone_message, "8005550401"), alert());
		JsonObject card = bagCard("4111111111111111");
		assertEquals("07/2027/VISA", State.str(card, "expirationMonth") + "/" + State.str(card, "expirationYear") + "/" + State.str(card, "paymentNetworkType"));
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(TestHost.follow() instanceof EditCardActivity);
	}

	@Test
	public void addPrepaidVisaChecksItsStatusFirst() {
		Activity form = click(addCardSetup(), R.id.visaCardButton);
		type(form, R.id.cardNumber, "4034460000005678");
		((TextView) form.findViewById(R.id.expirationDate)).setText("12/26");
		Activity next = click(form, R.id.addCardButton);
		// The typed 12/26 is sent as the month followed by the four-digit year, 122026.
		assertTrue(server.requests.toString().contains("GET /v1/bliss/cardStatus?card.number=4034460000005678&card.expiration=122026"));
		assertTrue(next instanceof CardHolderProfileActivity);
	}

	@Test
	public void addNotListedCardSkipsTheBalanceLookup() {
		Activity form = retailerForm(app.getString(R.string.select_retailer_not_listed));
		// For an unlisted retailer the number alone is not enough; the retailer's name is required
		// as well.
		type(form, R.id.cardNumber, "CS-12345");
		assertFalse(form.findViewById(R.id.addCardButton).isEnabled());
		type(form, R.id.retailerName, "Corner Shop");
		type(form, R.id.pin, "99");
		click(form, R.id.addCardButton);
		// No balance lookup is made. The typed name and PIN are stored as the card's brandName and
		// securityCode.
		assertFalse(server.requests.toString().contains("/v1/accounts"));
		assertEquals("Corner Shop/99", State.str(bagCard("CS-12345"), "brandName") + "/" + State.str(bagCard("CS-12345"), "securityCode"));
		assertEquals(app.getString(R.string.no_balance_message), toast());
		assertTrue(dismissToast() instanceof EditCardActivity);
	}

	@Test
	public void scanFillsTheCardNumber() {
		AddCardActivity form = (AddCardActivity) retailerForm("Coffee House");
		System.setProperty("scanner.result", "123456789010006006490000000016");
		EditText number = (EditText) form.findViewById(R.id.cardNumber);
		long t = SystemClock.uptimeMillis();
		// A touch released two pixels inside the field's right edge, at mid height, is what starts
		// the scanner activity here.
		number.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, number.getWidth() - 2, number.getHeight() / 2, 0));
		Intent scan = TestHost.nextStartedActivity();
		CodeScannerActivity scanner = TestHost.launch(scan);
		assertEquals(app.getString(R.string.code_scanner_bar_legend_top), ((TextView) scanner.findViewById(R.id.legendTop)).getText().toString());
		TestHost.idle();
		// With scanner.result set, the scanner finishes on its own after idling. Its result code
		// and intent are then handed back to the form.
		assertTrue(scanner.isFinishing());
		shadowOf(form).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Only the trailing 16 digits of the 30-character scan end up in the field.
		assertEquals("6006490000000016", number.getText().toString());
	}

	/** Header letters and names of the list's rows. */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			RetailerRow row = (RetailerRow) adapter.getItem(i);
			// Header rows give their letter; every other row gives its brand name.
			out.add(row.isHeader ? row.headerText : row.item.brandName);
		}
		return out;
	}
}
