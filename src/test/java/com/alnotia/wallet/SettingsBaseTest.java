package com.alnotia.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.util.BHNStorage;

import server.State;

/** Shared set-up of the settings, PIN and profile tests: the stand-in server and a logged-in user on the wallet. */
public abstract class SettingsBaseTest extends ServerBaseTest {

	/** Logs the account in (its token stored as a log-in does) and opens the wallet; a Facebook account also stores its Facebook token. */
	Activity wallet(State.Account account) {
		logIn(account);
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

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	static ViewGroup root(Activity a) {
		return (ViewGroup) a.findViewById(android.R.id.content);
	}
}
