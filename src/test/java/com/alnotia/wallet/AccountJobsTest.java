/*
 * Drives the account screens end to end under Robolectric. Each test launches a screen, types and
 * clicks through the helpers of ServerBaseTest, and runs the queued service calls. It then checks
 * the screen the app opens next and what the server state and BHNStorage now hold. submit and
 * awaitCall turn a click into the class name of the next screen, or null when the app stays where
 * it is, so the tests compare outcomes by class. The facebook.identity system property gives the
 * Facebook login its profile and is cleared around each test.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alnotia.wallet.activities.AddCardAfterSignUpActivity;
import com.alnotia.wallet.activities.GoWalletSignUpActivity;
import com.alnotia.wallet.activities.LogInActivity;
import com.alnotia.wallet.activities.OneLastThingActivity;
import com.alnotia.wallet.activities.ResetPasswordActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.activities.WelcomeActivity;
import com.alnotia.wallet.util.BHNStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** The account jobs, each from the Welcome screen or the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerBaseTest {

	@Before
	public void setUp() throws Exception {
		// Clearing it before the test as well as after means each test starts with no identity,
		// even if one was set earlier.
		System.clearProperty("facebook.identity");
		BHNStorage.storeSessionBag(null); // kept in memory only: a new process starts without it
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.identity");
	}

	@Test
	public void signUpWithEmailCreatesAccountAndOpensAddCard() {
		Activity signUp = tap(TestHost.launch(new Intent(app, WelcomeActivity.class)), R.id.welcomeSignUp);
		Activity form = tap(signUp, R.id.signUpEmail);
		assertTrue(form instanceof GoWalletSignUpActivity);
		type(form, R.id.signUpEmailField, "new@example");
		type(form, R.id.signUpPasswordField, "password1");
		// The address has no dot in its domain and the password has no capital letter, so both
		// fields show Invalid and the button stays disabled.
		assertEquals("Invalid", message(form, R.id.signUpEmailField));
		assertEquals("Invalid", message(form, R.id.signUpPasswordField));
		assertFalse(form.findViewById(R.id.signUpButton).isEnabled());
		type(form, R.id.signUpEmailField, "New@Example.com");
		type(form, R.id.signUpPasswordField, "Passw0rd");
		assertEquals("Valid", message(form, R.id.signUpEmailField));
		assertEquals("Valid", message(form, R.id.signUpPasswordField));

		// The server keeps the account under the lowercased address, while BHNStorage keeps the
		// address as typed. The token the server issued becomes the session token.
		assertEquals(AddCardAfterSignUpActivity.class.getName(), submit(form, R.id.signUpButton));
		State.Account created = server.state.account("new@example.com");
		assertEquals("Passw0rd", created.password);
		assertEquals(created.token, BHNStorage.getUserToken(app));
		assertEquals("New@Example.com", BHNStorage.getPersonEmail(app));

		// A second sign-up with the same address in lower case is refused: no screen opens, and
		// the toast names the address.
		Activity again = TestHost.launch(new Intent(app, GoWalletSignUpActivity.class));
		type(again, R.id.signUpEmailField, "new@example.com");
		type(again, R.id.signUpPasswordField, "Other123");
		assertNull(submit(again, R.id.signUpButton));
		assertEquals(app.getString(R.string.account_already_exists_error_message, "new@example.com"), toast());
	}

	@Test
	public void logInWithPasswordOpensWalletAndRemembersEmail() {
		State.Account ann = server.state.addPerson("ann@example.com", "Secret12", "Ann", "Lee");
		Activity login = tap(TestHost.launch(new Intent(app, WelcomeActivity.class)), R.id.welcomeLogIn);
		type(login, R.id.loginEmail, "ann@example.com");
		type(login, R.id.loginPassword, "Secret13");
		// A wrong password leaves the login screen in front and shows the generic login error; the
		// toast is dismissed before the next attempt.
		assertNull(submit(login, R.id.loginButton));
		assertEquals(app.getString(R.string.login_error_message), toast());
		dismissToast();

		type(login, R.id.loginPassword, "Secret12");
		assertEquals(WalletActivity.class.getName(), submit(login, R.id.loginButton));
		assertEquals(ann.token, BHNStorage.getUserToken(app));

		// A new login screen is filled with the address remembered from the last login. With
		// remember-me turned off, the stored email becomes the empty string rather than null.
		Activity next = TestHost.launch(new Intent(app, LogInActivity.class));
		assertEquals("ann@example.com", text(next, R.id.loginEmail));
		type(next, R.id.loginPassword, "Secret12");
		((CheckBox) next.findViewById(R.id.loginRememberMe)).performClick(); // remember me off
		assertEquals(WalletActivity.class.getName(), submit(next, R.id.loginButton));
		assertEquals("", BHNStorage.getPersonEmail(app));
	}

	@Test
	public void disabledAndBlockedAccountsAreRefused() {
		Activity login = tap(TestHost.launch(new Intent(app, WelcomeActivity.class)), R.id.welcomeLogIn);
		type(login, R.id.loginEmail, "olive@example.com");
		type(login, R.id.loginPassword, "Wallet123");
		// The server refuses this account as disabled, and the app shows the disabled message
		// rather than the generic login error.
		assertNull(submit(login, R.id.loginButton));
		assertEquals(app.getString(R.string.account_disabled_message), toast());
		dismissToast();

		type(login, R.id.loginEmail, "jane@example.com");
		type(login, R.id.loginPassword, "wrong");
		// The first maxPasswordFailures minus one wrong attempts give the generic error, and the
		// next one blocks the account. With a limit of 3, attempts 1 and 2 show the login error
		// and attempt 3 shows the blocked message.
		for (int i = 1; i < server.state.maxPasswordFailures; i++) {
			submit(login, R.id.loginButton);
			assertEquals(app.getString(R.string.login_error_message), toast());
			dismissToast();
		}
		submit(login, R.id.loginButton);
		assertEquals(app.getString(R.string.account_blocked_message), toast());
		// Dismissing the blocked message opens the reset screen with the address already filled
		// in.
		Activity reset = dismissToast();
		assertTrue(reset instanceof ResetPasswordActivity);
		assertEquals("jane@example.com", ((EditText) reset.findViewById(R.id.resetPasswordEmail)).getText().toString());
		// the right password no longer opens the account
		type(login, R.id.loginPassword, "Wallet123");
		assertNull(submit(login, R.id.loginButton));
		assertEquals(app.getString(R.string.account_blocked_message), toast());
	}

	@Test
	public void facebookIdentityLinkedToAccountLogsIn() {
		Activity login = tap(TestHost.launch(new Intent(app, WelcomeActivity.class)), R.id.welcomeLogIn);
		login.findViewById(R.id.loginFacebook).performClick(); // no identity given to Facebook
		// The click only starts the Facebook flow; idling lets its result, here the
		// missing-identity toast, show up.
		TestHost.idle();
		assertTrue(toast().contains("No Facebook identity"));
		dismissToast();

		System.setProperty("facebook.identity", "{\"id\":\"100200300\",\"email\":\"sam@example.com\",\"gender\":\"male\"}");
		login.findViewById(R.id.loginFacebook).performClick();
		// With an identity set, the login runs on a worker thread, so awaitCall waits for the
		// service that thread starts. The session token becomes the token of the account the
		// identity's address belongs to.
		assertEquals(WalletActivity.class.getName(), awaitCall());
		assertEquals(server.state.account("sam@example.com").token, BHNStorage.getUserToken(app));
	}

	@Test
	public void facebookTemporaryAccountIsRefusedWithoutLogIn() {
		server.state.addPerson("mygifttemporaryaccount_5@example.com", null, "Tem", "Porary").facebookId = "555";
		System.setProperty("facebook.identity", "{\"id\":\"555\",\"email\":\"mygifttemporaryaccount_5@example.com\"}");
		// Each row pairs the Welcome button to tap with the Facebook button on the screen it
		// opens, so the log-in and sign-up paths get the same checks.
		int[][] entries = { { R.id.welcomeLogIn, R.id.loginFacebook }, { R.id.welcomeSignUp, R.id.signUpFacebook } };
		for (int[] entry : entries) {
			Activity screen = tap(TestHost.launch(new Intent(app, WelcomeActivity.class)), entry[0]);
			screen.findViewById(entry[1]).performClick();
			TestHost.await(() -> toast() != null); // the message comes from the Facebook worker thread
			assertEquals("An account already exists for mygifttemporaryaccount_5@example.com.", toast());
			// Running any queued services must open no screen and send no login request, which
			// shows the refusal happens before any call. The popup is dismissed so the next round
			// starts without it.
			TestHost.runServices();
			assertNull(TestHost.nextStartedActivity());
			assertFalse(server.requests.toString().contains("/v1/loginUser"));
			shadowOf(app).getLatestPopupWindow().dismiss();
		}
	}

	@Test
	public void facebookIdentityWithoutAccountSignsUpThroughOneLastThing() {
		System.setProperty("facebook.identity", "{\"id\":\"777\",\"email\":\"kim@example.com\",\"first_name\":\"Kim\","
				+ "\"last_name\":\"Park\",\"gender\":\"female\"}");
		Activity signUp = tap(TestHost.launch(new Intent(app, WelcomeActivity.class)), R.id.welcomeSignUp);
		signUp.findViewById(R.id.signUpFacebook).performClick();
		assertEquals(OneLastThingActivity.class.getName(), awaitCall());
		Activity last = TestHost.current();
		// The confirmation screen ends its text with the Facebook address. Unticking the box is
		// what makes the new account unsubscribed below.
		assertTrue(text(last, R.id.oneLastThingEmail).endsWith(" kim@example.com"));
		((CheckBox) last.findViewById(R.id.oneLastThingReceiveEmails)).performClick(); // no offers

		// Submitting creates the account with the Facebook id and logs it in at once.
		assertEquals(AddCardAfterSignUpActivity.class.getName(), submit(last, R.id.oneLastThingSubmit));
		State.Account kim = server.state.account("kim@example.com");
		assertEquals("777", kim.facebookId);
		assertFalse(kim.subscribed);
		assertEquals(kim.token, BHNStorage.getUserToken(app));
	}

	@Test
	public void resetPasswordForKnownAndUnknownEmail() {
		Activity login = tap(TestHost.launch(new Intent(app, WelcomeActivity.class)), R.id.welcomeLogIn);
		type(login, R.id.loginEmail, "jane@example.com");
		// The email typed on the login screen carries over to the reset screen, so the reset is
		// submitted without typing it again, and the server replaces the old password.
		Activity reset = tap(login, R.id.loginForgotPassword);
		assertTrue(reset instanceof ResetPasswordActivity);
		assertNull(submit(reset, R.id.resetPasswordButton));
		assertEquals(app.getString(R.string.reset_password_success_message), toast());
		assertNotEquals("Wallet123", server.state.account("jane@example.com").password);
		dismissToast();

		((EditText) reset.findViewById(R.id.resetPasswordEmail)).setText("nobody@example.com");
		submit(reset, R.id.resetPasswordButton);
		assertEquals(app.getString(R.string.reset_password_no_user_by_email), toast());
	}

	@Test
	public void unknownTokenEndsSessionWithMessage() {
		// A stored token the server rejects still opens the wallet first. Only the server's answer
		// ends the session: it sends the user back to Welcome and removes the token, so
		// getUserToken returns null.
		BHNStorage.storeUserToken(app, "token-the-server-does-not-know");
		TestHost.launchApp();
		TestHost.awaitStartedActivity();
		assertTrue(TestHost.follow() instanceof WalletActivity);
		assertEquals(app.getString(R.string.session_expired_message), toast());
		assertTrue(dismissToast() instanceof WelcomeActivity);
		assertNull(BHNStorage.getUserToken(app));
	}

	// ---- helpers

	/** Clicks an enabled submit view, runs the calls; the class of the screen the app opens, or null. */
	static String submit(Activity a, int id) {
		View v = a.findViewById(id);
		// The enabled check comes first, because clicking a disabled button does nothing and would
		// otherwise pass as "no screen opened".
		assertTrue(v.isEnabled());
		v.performClick();
		// Running the queued services completes the call the click started, so any screen that
		// call opens is already recorded.
		TestHost.runServices();
		Intent next = TestHost.nextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Waits for the call a Facebook worker thread starts, runs it; the class of the next screen (opened). */
	String awaitCall() {
		// The service is started from a Facebook worker thread, so the test polls for it instead
		// of expecting it right after the click. peek leaves the started screen queued, so follow
		// can still open it.
		TestHost.await(() -> shadowOf(app).peekNextStartedService() != null);
		TestHost.runServices();
		Intent next = shadowOf(app).peekNextStartedActivity();
		String name = next == null ? null : next.getComponent().getClassName();
		TestHost.follow();
		return name;
	}
}
