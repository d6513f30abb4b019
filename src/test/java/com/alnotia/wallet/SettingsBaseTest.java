package com.alnotia.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.ui.widgets.NumericPin;
import com.alnotia.wallet.ui.widgets.ValidationEditText;
import com.alnotia.wallet.util.BHNStorage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.State;
import server.StubServer;

/** Shared set-up of the settings, PIN and profile tests: the stand-in server and a logged-in user on the wallet. */
public abstract class SettingsBaseTest {

	StubServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(0).start();
		System.setProperty("wallet.server", server.url());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TestHost.reset();
		server.stop();
		System.clearProperty("wallet.server");
	}

	/** Logs the account in (its token stored as a log-in does) and opens the wallet; a Facebook account also stores its Facebook token. */
	Activity wallet(State.Account account) {
		BHNStorage.storeUserToken(app, server.state.newToken(account));
		if (account.facebookId != null) {
			BHNStorage.storeFacebookToken(app, "facebook-token");
		}
		Activity wallet = TestHost.launch(new Intent(app, WalletActivity.class));
		TestHost.runServices();
		return wallet;
	}

	/** Opens a wallet menu item and follows the app to the screen it opens. */
	Activity menu(Activity wallet, int itemId) {
		shadowOf(wallet).clickMenuItem(itemId);
		return TestHost.follow();
	}

	static Activity click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
		return TestHost.follow();
	}

	static EditText field(Activity a, int id) {
		View v = a.findViewById(id);
		return (EditText) (v instanceof ValidationEditText ? v.findViewById(R.id.editText) : v);
	}

	static void type(Activity a, int id, String text) {
		field(a, id).setText(text);
		TestHost.idle();
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return (v instanceof EditText || v instanceof ValidationEditText ? field(a, id) : (TextView) v).getText().toString();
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

	static String message(Activity a, int id) {
		return ((TextView) a.findViewById(id).findViewById(R.id.validationMessage)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	String toast() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		TextView t = p == null || !p.isShowing() ? null : (TextView) p.getContentView().findViewById(R.id.textView);
		return t == null ? null : t.getText().toString();
	}

	Activity dismissToast() {
		shadowOf(app).getLatestPopupWindow().dismiss();
		return TestHost.follow();
	}

	static ViewGroup root(Activity a) {
		return (ViewGroup) a.findViewById(android.R.id.content);
	}
}
