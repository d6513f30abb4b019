/*
 * Runs the card-details screens end to end against the server state held by the base class:
 * opening a card behind the PIN, refreshing or typing a balance, editing, removing, redeeming by
 * barcode or web page, and the terms, info and call actions. Each test changes server.state or
 * adds a bag card first, opens the screen through the base helpers, and drives it with clicks.
 * TestHost.follow and runServices move to the next started activity and let queued background work
 * finish before results are asserted. decode is shared with the rules test for reading barcodes.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnotia.wallet.activities.CardDetailsActivity;
import com.alnotia.wallet.activities.CardInfoActivity;
import com.alnotia.wallet.activities.CardTermsAndConditionsActivity;
import com.alnotia.wallet.activities.EditCardActivity;
import com.alnotia.wallet.activities.GoWalletWebActivity;
import com.alnotia.wallet.activities.RedeemCardActivity;
import com.alnotia.wallet.activities.ValidatePinActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.State;

import java.util.concurrent.TimeUnit;

/** The card-details jobs (issue 10), from the wallet and the details screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsJobsTest extends CardDetailsBaseTest {

	@Test
	public void walletRowOpensDetailsAfterThePinAndTheCardFlips() {
		// Sets the last PIN check 16 minutes back (16 × 60 × 1000 = 960000 ms), old enough that
		// opening the card goes through ValidatePinActivity, as asserted next.
		BHNStorage.storeValidationPinTime(app, System.currentTimeMillis() - 16 * 60 * 1000);
		Activity validate = openCard(wallet(), "Coffee House");
		assertTrue(validate instanceof ValidatePinActivity);
		typePin(validate, R.id.pin, "1234");
		Activity details = TestHost.follow();

		assertTrue(details instanceof CardDetailsActivity);
		assertEquals("Coffee House", text(details, R.id.brandName));
		assertEquals("Card #:", text(details, R.id.cardNumberLabel));
		// The sixteen stored digits 6006491234567890 are shown in four groups of four.
		assertEquals("6006 4912 3456 7890", text(details, R.id.cardNumberValue));
		assertEquals("25.00", text(details, R.id.balance_value));
		assertTrue(text(details, R.id.lastUpdate).startsWith("Jun 1, 2015"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.firstBadge).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.secondBadge).getVisibility());
		assertNotNull(((ImageView) details.findViewById(R.id.refresh_icon)).getDrawable());
		assertTrue(details.findViewById(R.id.toolsButton).isEnabled());
		assertEquals("Call us with your receipt to replace a lost card.", text(details, R.id.lostStolenPolicy));

		details.findViewById(R.id.flipToBack).performClick();
		// The flip runs as an animation; advancing the main looper by one second lets it end
		// before the face visibilities are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, details.findViewById(R.id.frontCard).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.backCard).getVisibility());
		assertEquals("4321", text(details, R.id.pinValue));
	}

	@Test
	public void refreshShowsTheServersBalance() {
		// The server balance is changed after the card was added, so a shown 12.34 can only come
		// from the refresh call.
		server.state.giftAccounts.get("GA1001").balance = "12.34";
		CardDetailsActivity details = details("Coffee House");

		click(details, R.id.refresh_icon);

		assertEquals("12.34", text(details, R.id.balance_value));
		assertEquals("12.34", attribute(bagCard("6006491234567890"), "cardBalance"));
	}

	@Test
	public void cardWithoutAutomatedBalanceTakesATypedBalance() {
		// A card on this product line has no automated balance, so it starts with the --.--
		// placeholder and refresh turns the balance into an input.
		addCard("PL1002", "Book Nook", "9990001112223334");
		CardDetailsActivity details = details("Book Nook");
		assertEquals("--.--", text(details, R.id.balance_value));

		details.findViewById(R.id.refresh_icon).performClick();
		EditText balance = (EditText) details.findViewById(R.id.balance_value);
		assertTrue(balance.isFocusable());
		balance.setText("7.5");
		// The Done action submits the typed value; runServices then lets the save reach the
		// server.
		balance.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestHost.runServices();

		assertFalse(balance.isFocusable());
		// The bag keeps the text as typed, 7.5, while the screen formats it to two decimals, 7.50,
		// and makes the field read-only again.
		assertEquals("7.5", attribute(bagCard("9990001112223334"), "cardBalance"));
		assertEquals("7.50", text(details, R.id.balance_value));
	}

	@Test
	public void editSavesBalanceAndNotesAndShowsThemInTheDetails() {
		addCard("PL1002", "Book Nook", "9990001112223334");
		CardDetailsActivity details = details("Book Nook");
		shadowOf(details).clickMenuItem(R.id.actionbar_edit);
		Activity edit = TestHost.follow();

		assertTrue(edit instanceof EditCardActivity);
		assertTrue(edit.findViewById(R.id.edit_card_balance).isEnabled());
		type(edit, R.id.edit_card_balance, "15");
		type(edit, R.id.edit_card_notes, "  Birthday gift ");
		Activity shown = click(edit, R.id.edit_card_save);

		JsonObject stored = bagCard("9990001112223334");
		// The typed 15 is stored as 15.0 and shown as 15.00, while the notes lose their leading
		// and trailing spaces.
		assertEquals("15.0", attribute(stored, "cardBalance"));
		assertEquals("Birthday gift", State.str(stored, "description"));
		assertTrue(shown instanceof CardDetailsActivity);
		assertEquals("15.00", text(shown, R.id.balance_value));
		assertEquals("Birthday gift", text(shown, R.id.notes));
	}

	@Test
	public void removeAfterConfirmingLeavesTheCardOutOfBagAndWallet() {
		CardDetailsActivity details = details("Coffee House");
		details.findViewById(R.id.deleteButton).performClick();
		// Delete first shows a confirmation; only the positive button removes the card and returns
		// to the wallet.
		assertEquals(app.getString(R.string.card_delete_message), alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity wallet = TestHost.follow();

		assertTrue(wallet instanceof WalletActivity);
		assertNull(bagCard("6006491234567890"));
		ListView list = walletList(wallet);
		// The wallet then lists a single row, the card that was not removed.
		assertEquals(1, list.getChildCount());
		assertEquals("VISA GIFT", ((TextView) list.getChildAt(0).findViewById(R.id.cardName)).getText().toString());
	}

	@Test
	public void redeemShowsTheCardNumberAsACode128BarcodeThenTheBalanceRefreshes() throws Exception {
		CardDetailsActivity details = details("Coffee House");
		Activity redeem = click(details, R.id.redeemButton);

		assertTrue(redeem instanceof RedeemCardActivity);
		Bitmap barcode = ((BitmapDrawable) ((ImageView) redeem.findViewById(R.id.barCode)).getDrawable()).getBitmap();
		assertEquals(redeem.getResources().getDimensionPixelSize(R.dimen.redeem_card_barcode_width), barcode.getWidth());
		Result read = decode(barcode);
		assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
		// The barcode carries the raw sixteen digits, without the spaces used for display on the
		// next line.
		assertEquals("6006491234567890", read.getText());
		assertEquals("6006 4912 3456 7890", text(redeem, R.id.cardNumberValue));
		assertEquals("PIN:", text(redeem, R.id.rightLabel));
		assertEquals("4321", text(redeem, R.id.rightValue));

		server.state.giftAccounts.get("GA1001").balance = "20.00";
		redeem.findViewById(R.id.closeButton).performClick();
		assertTrue(redeem.isFinishing());
		// Robolectric does not hand activity results back by itself, so the cancelled result is
		// delivered to the details screen here. Even a cancelled redeem makes it refresh, which
		// brings in the server's new 20.00.
		shadowOf(details).receiveResult(redeem.getIntent(), Activity.RESULT_CANCELED, null);
		TestHost.runServices();
		assertEquals("20.00", text(details, R.id.balance_value));
	}

	/**
	 * Reads a barcode from a bitmap. All ARGB pixels are copied row by row into a luminance
	 * source, HybridBinarizer turns them into black and white, and MultiFormatReader tries its
	 * formats and returns the text and format found, throwing if it finds none.
	 */
	static Result decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
	}

	@Test
	public void eGiftCardRedeemsOnTheWebPage() {
		addCard("PL1002", "Book Nook", "9990001112223334", "eGiftIdentifier", "777", "eGiftCode", "ABCDEF");
		Activity web = click(details("Book Nook"), R.id.redeemButton);

		assertTrue(web instanceof GoWalletWebActivity);
		// The code parameter AB777CDEF is the eGift code ABCDEF with the identifier 777 put in
		// after its first two characters.
		assertEquals("https://www.activationspot.com/virtual.aspx?PageType=retailer&code=AB777CDEF", text(web, R.id.webUrl));
	}

	@Test
	public void retailerViewEGiftRedeemsOnTheRetailersPage() {
		// A card with a RetailerViewGUID redeems on a different page, which takes the GUID, RV-42,
		// as eid.
		addCard("PL1002", "Book Nook", "9990001112223334", "RetailerViewGUID", "RV-42");
		Activity web = click(details("Book Nook"), R.id.redeemButton);

		assertTrue(web instanceof GoWalletWebActivity);
		assertEquals("https://www.activationspot.com/egift.aspx?PageType=retailer&eid=RV-42&tid=YOUR_ACTIVATION_ID", text(web, R.id.webUrl));
	}

	@Test
	public void termsInfoAndCallsOpenFromTheDetails() {
		CardDetailsActivity details = details("Coffee House");

		Activity terms = click(details, R.id.termsButton);
		assertTrue(terms instanceof CardTermsAndConditionsActivity);
		assertEquals("Valid at participating Coffee House stores. No cash value.", text(terms, R.id.termsAndConditions));

		assertTrue(click(details, R.id.howToRedeemButton) instanceof CardInfoActivity);

		details.findViewById(R.id.callSupportButton).performClick();
		// The call dialog's text is filled with the brand and the support number; confirming
		// starts an ACTION_CALL intent to that number.
		assertEquals(app.getString(R.string.call_csr_message, "Coffee House", "8005550101"), alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = TestHost.nextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:8005550101", call.getDataString());

		details.findViewById(R.id.callLostStolenButton).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("tel:8005550102", TestHost.nextStartedActivity().getDataString());
	}
}
