package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alnotia.wallet.activities.LogInActivity;
import com.alnotia.wallet.activities.SignUpActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.activities.WelcomeActivity;
import com.alnotia.wallet.util.BHNStorage;

import fi.harism.curl.CurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** Jobs of the app's start: splash → welcome or wallet, welcome's buttons, the first-run tear-away; the password-change check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerBaseTest {

	@Test
	public void startLoggedOutOpensWelcomeAndClearsAccountData() {
		BHNStorage.storeBagId(app, "stale-bag");
		TestHost.launchApp();
		assertNotNull(TestHost.awaitStartedActivity());
		Activity screen = TestHost.follow();
		assertTrue(screen instanceof WelcomeActivity);
		assertEquals("INVALID", BHNStorage.getBagId(app));
		// the start-up checks ran against the server
		assertTrue(server.requests.toString().contains("/v1/configuration"));
	}

	@Test
	public void welcomeButtonsOpenSignUpAndLogIn() {
		Activity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		TestHost.runServices();
		welcome.findViewById(R.id.welcomeSignUp).performClick();
		assertEquals(SignUpActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
		welcome.findViewById(R.id.welcomeLogIn).performClick();
		assertEquals(LogInActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startLoggedInOpensWallet() {
		logIn(jane());
		TestHost.launchApp();
		Intent next = TestHost.awaitStartedActivity();
		assertEquals(WalletActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tearAwayShownOnFirstStartOnly() {
		Activity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		CurlView curl = findCurl(welcome);
		assertNotNull(curl);
		assertEquals(View.VISIBLE, curl.getVisibility());
		curl.performClick();
		TestHost.idle();
		assertEquals(View.GONE, curl.getVisibility());
		assertFalse(BHNStorage.shouldShowTearaway(app));

		Activity again = TestHost.launch(new Intent(app, WelcomeActivity.class));
		assertNull(findCurl(again));
	}

	/** The foreground check of a password changed elsewhere runs before the last use time is refreshed. */
	@Test
	public void passwordChangedElsewhereSinceLastUseLogsOut() throws Exception {
		State.Account jane = logIn(jane());
		TestHost.launch(new Intent(app, WelcomeActivity.class));
		TestHost.runServices();
		assertNull(TestHost.nextStartedActivity());
		TestHost.background();
		Thread.sleep(5);
		jane.passwordChangedAt = State.now();
		jane.passwordChangeApp = "gowalletweb";

		WelcomeActivity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		TestHost.runServices();
		welcome.onBackPressed(); // dismisses the session-expired message, which logs out
		assertNull(BHNStorage.getUserToken(app));
		assertTrue(TestHost.follow() instanceof WelcomeActivity);
	}

	private static CurlView findCurl(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof CurlView) {
				return (CurlView) decor.getChildAt(i);
			}
		}
		return null;
	}
}
