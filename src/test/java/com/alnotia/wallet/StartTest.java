/*
 * Drives the app's start screens through TestHost against the test server that ServerBaseTest
 * provides. It covers the splash's choice between welcome and wallet by login state, the welcome
 * screen's buttons, feature bar and first-run tear-away, and the foreground check that logs out
 * after a password change made elsewhere. Each test launches an activity and runs the services it
 * starts. It then checks the recorded next activity, the views or the stored account data.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alnotia.wallet.activities.LogInActivity;
import com.alnotia.wallet.activities.SignUpActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.activities.WelcomeActivity;
import com.alnotia.wallet.util.BHNStorage;

import fi.harism.curl.CurlView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.State;

/** Jobs of the app's start: splash → welcome or wallet, welcome's buttons, the first-run tear-away; the password-change check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerBaseTest {

	@Test
	public void startLoggedOutOpensWelcomeAndClearsAccountData() {
		// A bag id left from an earlier session; the logged-out start must replace it with
		// INVALID.
		BHNStorage.storeBagId(app, "stale-bag");
		Activity splash = TestHost.launchApp();
		// The splash starts its next screen after a delay, so this waits for the intent instead of
		// reading it at once; follow then opens it.
		assertNotNull(TestHost.awaitStartedActivity());
		Activity screen = TestHost.follow();
		assertTrue(screen instanceof WelcomeActivity);
		assertTrue("back from the welcome screen leaves the app", splash.isFinishing());
		assertEquals("INVALID", BHNStorage.getBagId(app));
		// the start-up checks ran against the server
		assertTrue(server.requests.toString().contains("/v1/configuration"));
	}

	@Test
	public void welcomeButtonsOpenSignUpAndLogIn() {
		Activity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		TestHost.runServices();
		// Each click records an intent and nextStartedActivity takes it off the queue, so the
		// second check sees only the log-in intent.
		welcome.findViewById(R.id.welcomeSignUp).performClick();
		assertEquals(SignUpActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
		welcome.findViewById(R.id.welcomeLogIn).performClick();
		assertEquals(LogInActivity.class.getName(), TestHost.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startLoggedInOpensWallet() {
		logIn(jane());
		TestHost.launchApp();
		// With a stored login the splash goes to the wallet; only the recorded intent is checked,
		// the wallet itself is not opened.
		Intent next = TestHost.awaitStartedActivity();
		assertEquals(WalletActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashLeftBeforeItsTimeOpensNoScreen() throws Exception {
		TestHost.launchApp();
		TestHost.background();
		// 3.5 s is past the splash's 3 s wait, so any start still pending after backgrounding
		// would have been recorded by now; nextStartedActivity idles the looper before looking.
		Thread.sleep(3500);
		assertNull(TestHost.nextStartedActivity());
	}

	/** Welcome's feature bar: a tap slides the selector onto the tapped button and the strip to its description. */
	@Test
	public void welcomeBarMovesToTheTappedFeature() {
		Activity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		View button = welcome.findViewById(R.id.trackBalanceButton);
		View selector = welcome.findViewById(R.id.buttonSelector);
		View description = welcome.findViewById(R.id.welcome_description_1);
		button.performClick();
		// A second of looper time lets the slide animations finish before positions are read.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The selector is centred on the button: top 100, height 60 and selector height 20 give
		// 100 + 30 - 10 = 120; the 0.5 tolerance covers the integer halving.
		assertEquals(button.getTop() + button.getHeight() / 2 - selector.getHeight() / 2, selector.getY(), 0.5f);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) description.getLayoutParams();
		// The strip is moved up by the first description's height plus its bottom margin, e.g. 80
		// + 10 gives -90.
		assertEquals(-(description.getHeight() + lp.bottomMargin), welcome.findViewById(R.id.welcome_descriptions).getY(), 0.5f);
	}

	@Test
	public void tearAwayShownOnFirstStartOnly() {
		Activity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		CurlView curl = findCurl(welcome);
		assertNotNull(curl);
		assertEquals(View.VISIBLE, curl.getVisibility());
		// Tapping the curl dismisses it and stores that the tear-away was seen.
		curl.performClick();
		TestHost.idle();
		assertEquals(View.GONE, curl.getVisibility());
		assertFalse(BHNStorage.shouldShowTearaway(app));

		Activity again = TestHost.launch(new Intent(app, WelcomeActivity.class));
		// The second launch finds that flag cleared, so no curl is added to the window.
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
		// Sleeping 5 ms makes the change time later than the last use time stored on
		// backgrounding, even at millisecond resolution.
		Thread.sleep(5);
		jane.passwordChangedAt = State.now();
		jane.passwordChangeApp = "gowalletweb";

		WelcomeActivity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		// The check runs in the services started on coming to the foreground and compares against
		// the old last use time, so it finds the change and ends the session.
		TestHost.runServices();
		welcome.onBackPressed(); // dismisses the session-expired message, which logs out
		assertNull(BHNStorage.getUserToken(app));
		assertTrue(TestHost.follow() instanceof WelcomeActivity);
	}

	/** A change date the app cannot read counts as no change since the last use. */
	@Test
	public void passwordChangedElsewhereOnAnUnreadableDateKeepsTheSession() throws Exception {
		State.Account jane = logIn(jane());
		// A date-only string the app cannot read as a change time, so no change is seen and the
		// token stays.
		jane.passwordChangedAt = "2015-06-01";
		jane.passwordChangeApp = "gowalletweb";

		TestHost.launch(new Intent(app, WelcomeActivity.class));
		TestHost.runServices();
		assertNotNull(BHNStorage.getUserToken(app));
		assertNull(TestHost.nextStartedActivity());
	}

	/**
	 * Looks only at the decor view's direct children, which is where the test expects the curl;
	 * returns null when none is there.
	 */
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
