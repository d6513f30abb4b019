/*
 * Checks the rules behind the card-details screens: how a card number is grouped, what a failed or
 * impossible balance update leaves on screen, what the edit form requires, which barcode format a
 * product line gets and how a blocked card is shown. Each test shapes the server state or bag
 * first. It then opens a screen either through the base helpers or through open, which starts any
 * screen with a card taken from the session bag.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.alnotia.wallet.activities.CardDetailsActivity;
import com.alnotia.wallet.activities.EditCardActivity;
import com.alnotia.wallet.activities.RedeemCardActivity;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** The rules the card-details jobs rest on: number grouping, balance errors, checks, barcode formats, blocked cards. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsRulesTest extends CardDetailsBaseTest {

	/** Opens a screen of the app for that card of Jane's session bag (the wallet has loaded it). */
	private Activity open(Class<? extends Activity> screen, String number) {
		// getSessionBag holds what the wallet last loaded, so the tests here call wallet() before
		// open to have the card available.
		Card card = BHNStorage.getSessionBag().getCard(number);
		return TestHost.launch(new Intent(app, screen).putExtra("EXTRA_CARD", card));
	}

	@Test
	public void americanExpressNumberIsGroupedFourSixFive() {
		// The copy gets a new entityId and network type, so PL2001 itself stays unchanged while a
		// new line, PL2002, is published.
		JsonObject amex = server.state.productLines.get("PL2001").deepCopy();
		amex.addProperty("entityId", "PL2002");
		amex.getAsJsonObject("summary").addProperty("brandName", "AMERICAN EXPRESS GIFT");
		amex.getAsJsonObject("summary").addProperty("paymentNetworkType", "AMEX");
		server.state.addProductLine(amex);
		server.state.touchProductLine("PL2002");
		addCard("PL2002", "AMERICAN EXPRESS GIFT", "371234567890123", "cardBalance", "20.00");

		// The 15 digits 371234567890123 split into groups of 4, 6 and 5: 3712 345678 90123.
		assertEquals("3712 345678 90123", text(details("AMERICAN EXPRESS GIFT"), R.id.cardNumberValue));
	}

	@Test
	public void failedManualBalanceShowsTheErrorAndKeepsThePreviousBalance() {
		addCard("PL1002", "Book Nook", "9990001112223334", "cardBalance", "5.00");
		CardDetailsActivity details = details("Book Nook");
		JsonElement stored = bagCard("9990001112223334");
		// Removing the card from the server's copy of the bag makes the balance save fail, while
		// the screen still holds the card.
		jane.bag.getAsJsonObject("details").getAsJsonArray("cards").remove(stored);

		details.findViewById(R.id.refresh_icon).performClick();
		EditText balance = (EditText) details.findViewById(R.id.balance_value);
		balance.setText("9");
		balance.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestHost.runServices();

		assertEquals(app.getString(R.string.edit_balance_error_message), toast());
		// After the failure the error toast appears and the shown balance stays at the earlier
		// 5.00.
		assertEquals("5.00", text(details, R.id.balance_value));
	}

	@Test
	public void refreshOfAnUnknownAccountOffersToCallTheRetailer() {
		// With its gift account gone the server cannot give a balance, so refresh shows the
		// call-the-retailer alert and keeps 25.00.
		server.state.giftAccounts.remove("GA1001");
		CardDetailsActivity details = details("Coffee House");

		click(details, R.id.refresh_icon);

		assertEquals(app.getString(R.string.card_without_automated_balance_with_phone_message), alert());
		assertEquals("25.00", text(details, R.id.balance_value));
	}

	@Test
	public void editAsksForARequiredPinAndForTheExtraData() {
		// This card's balance_status of failed_nbi goes with its edit form showing the extra field
		// row asserted below.
		addCard("PL1003", "Trail Outfitters", "7770001112223334", "cardBalance", "40.00", "balance_status", "failed_nbi");
		wallet();
		Activity edit = open(EditCardActivity.class, "6006491234567890");
		type(edit, R.id.edit_card_pin, "");
		edit.findViewById(R.id.edit_card_save).performClick();
		assertEquals(app.getString(R.string.edit_card_without_pin), toast());
		// Saving with an empty PIN is refused with a toast, and the server keeps the old
		// securityCode, 4321.
		assertEquals("4321", State.str(bagCard("6006491234567890"), "securityCode"));

		edit = open(EditCardActivity.class, "7770001112223334");
		assertEquals(View.VISIBLE, ((View) edit.findViewById(R.id.edit_card_extra).getParent()).getVisibility());
		edit.findViewById(R.id.edit_card_save).performClick();
		assertEquals(app.getString(R.string.edit_card_without_extraatt), toast());
	}

	@Test
	public void twoDimensionalLinesGetPdf417AndPlainLinesNoBarcode() throws Exception {
		// This line with additionalRedemptionData gets a PDF417 barcode and an Event # label,
		// while the plain Book Nook line below gets no barcode.
		addCard("PL1003", "Trail Outfitters", "7770001112223334", "additionalRedemptionData", "EV42");
		addCard("PL1002", "Book Nook", "9990001112223334");
		wallet();

		Activity redeem = open(RedeemCardActivity.class, "7770001112223334");
		Bitmap barcode = ((BitmapDrawable) ((ImageView) redeem.findViewById(R.id.barCode)).getDrawable()).getBitmap();
		Result read = CardDetailsJobsTest.decode(barcode);
		assertEquals(BarcodeFormat.PDF_417, read.getBarcodeFormat());
		assertEquals("7770001112223334", read.getText());
		assertEquals("Event #:", text(redeem, R.id.leftLabel));
		assertEquals("EV42", text(redeem, R.id.leftValue));

		redeem = open(RedeemCardActivity.class, "9990001112223334");
		assertEquals(View.GONE, redeem.findViewById(R.id.barCode).getVisibility());
	}

	@Test
	public void lostCardIsShownBlockedWithoutRefresh() {
		addCard("PL1002", "Book Nook", "9990001112223334", "cardStatus", "LOST");
		CardDetailsActivity details = details("Book Nook");

		assertEquals("This card is blocked", text(details, R.id.cardBlockedTextLabel));
		assertEquals(View.VISIBLE, details.findViewById(R.id.gestureOverlayView).getVisibility());
		// A blocked card shows no refresh icon, and taps land on the disabled image, which answers
		// with the blocked toast.
		assertNull(((ImageView) details.findViewById(R.id.refresh_icon)).getDrawable());
		details.findViewById(R.id.cardDisabledImageView).performClick();
		assertEquals(app.getString(R.string.card_blocked), toast());
	}
}
