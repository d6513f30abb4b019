package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.ui.widgets.NumericPin;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.holoeverywhere.app.DatePickerDialog;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.State;
import server.StubServer;

/** Shared set-up of the tests that run the app against the stand-in server, and the helpers that drive its screens. */
public abstract class ServerBaseTest {

	StubServer server;
	Application app;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0).start();
		System.setProperty("wallet.server", server.url());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		TestHost.reset();
		server.stop();
		System.clearProperty("wallet.server");
	}

	State.Account jane() {
		return server.state.account("jane@example.com");
	}

	/** Logs the account in (its token stored as a log-in does); returns it. */
	State.Account logIn(State.Account account) {
		BHNStorage.storeUserToken(app, server.state.newToken(account));
		return account;
	}

	/** Opens the wallet and follows the app (its bag call brings the catalogue in). */
	Activity wallet() {
		TestHost.launch(new Intent(app, WalletActivity.class));
		return TestHost.follow();
	}

	/** The wallet's list, laid out with its rows. */
	static ListView walletList(Activity wallet) {
		PullToRefreshListView pull = (PullToRefreshListView) wallet.findViewById(R.id.pullToRefreshListView);
		pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 480, 1600);
		ListView list = pull.getRefreshableView();
		shadowOf(list).populateItems();
		return list;
	}

	/** The card of that number in Jane's bag on the server, or null. */
	JsonObject bagCard(String number) {
		for (JsonElement c : jane().bag.getAsJsonObject("details").getAsJsonArray("cards")) {
			if (number.equals(State.str(c.getAsJsonObject(), "cardNumber"))) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	/** The value of a card's additional attribute, or null. */
	static String attribute(JsonObject card, String name) {
		return attribute(card, name, "value");
	}

	/** A field (value, updatedTimestamp, ...) of a card's additional attribute, or null. */
	static String attribute(JsonObject card, String name, String field) {
		for (JsonElement e : card.getAsJsonArray("additionalAttributes")) {
			if (name.equals(State.str(e.getAsJsonObject(), "name"))) {
				return State.str(e.getAsJsonObject(), field);
			}
		}
		return null;
	}

	/** The view, or the edit field inside a validated field. */
	static EditText field(Activity a, int id) {
		View v = a.findViewById(id);
		return (EditText) (v instanceof EditText ? v : v.findViewById(R.id.editText));
	}

	static void type(Activity a, int id, String text) {
		field(a, id).setText(text);
		TestHost.idle();
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return (v instanceof TextView ? (TextView) v : field(a, id)).getText().toString();
	}

	/** The validation message of a validated field. */
	static String message(Activity a, int id) {
		return ((TextView) a.findViewById(id).findViewById(R.id.validationMessage)).getText().toString();
	}

	/** Types a PIN digit by digit into a NumericPin. */
	static void typePin(Activity a, int id, String pin) {
		NumericPin np = (NumericPin) a.findViewById(id);
		int[] digits = { R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4 };
		for (int i = 0; i < digits.length; i++) {
			((EditText) np.findViewById(digits[i])).setText(i < pin.length() ? pin.substring(i, i + 1) : "");
		}
		TestHost.idle();
	}

	/** Clicks the view, which must be shown and enabled, and follows the app to the screen in front. */
	static Activity click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
		return TestHost.follow();
	}

	/** Clicks the view as it is (no check) and follows the app to the screen in front. */
	static Activity tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return TestHost.follow();
	}

	/** Clicks a date view and sets that date (month from 0) in the picker it opens. */
	static void pickDate(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
	}

	/** The text of the message popup in front, or null. */
	static String toast() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView t = p == null || !p.isShowing() ? null : (TextView) p.getContentView().findViewById(R.id.textView);
		return t == null ? null : t.getText().toString();
	}

	/** Closes the message popup (its dismiss listener runs) and follows the app. */
	static Activity dismissToast() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		return TestHost.follow();
	}

	/** The alert dialog in front, or null. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : d;
	}

	/** The message of the alert dialog in front, or null. */
	static String alert() {
		AlertDialog d = dialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Waits for a picture task (a worker thread) to show a picture of that colour in the view. */
	static void awaitPhoto(ImageView image, int color) {
		TestHost.await(() -> color(image) == color);
		assertEquals(color, color(image));
	}

	static int color(ImageView image) {
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
