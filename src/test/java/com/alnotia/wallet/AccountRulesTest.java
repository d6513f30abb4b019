/*
 * Checks the rules under the account screens from two sides. One side uses the sign-up and login
 * forms, whose fields show Valid, Invalid or nothing and whose button is enabled only when every
 * field passes. The other side calls LoginProcessor and FacebookLoginProcessor directly: it feeds
 * handleResponseError an HTTP status and a body and compares the error code of the BHNException
 * that comes back.
 */
package com.alnotia.wallet;

import static com.alnotia.wallet.AccountJobsTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.alnotia.wallet.activities.GoWalletSignUpActivity;
import com.alnotia.wallet.activities.LogInActivity;
import com.alnotia.wallet.api.rest.BaseProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.facebook.gowallet.FacebookLoginProcessor;
import com.alnotia.wallet.api.rest.security.gowallet.LoginProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: field validation and the error code of each server answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends ServerBaseTest {

	@Test
	public void signUpFieldsValidateEmailFormAndPasswordStrength() {
		Activity form = TestHost.launch(new Intent(app, GoWalletSignUpActivity.class));
		type(form, R.id.signUpEmailField, "   ");
		// A blank address gets no verdict at all, an empty message, rather than Invalid.
		assertEquals("", message(form, R.id.signUpEmailField));
		for (String ok : new String[] { "a.b+c@mail.example.com", "x_y@10.0.0.1" }) {
			type(form, R.id.signUpEmailField, ok);
			assertEquals(ok, "Valid", message(form, R.id.signUpEmailField));
		}
		// Each of these is refused: two dots in a row, a dot right before the @, a domain with no
		// dot, two @ signs, and an empty local part.
		for (String bad : new String[] { "a..b@example.com", "a.@example.com", "user@localhost", "a@b@example.com", "@example.com" }) {
			type(form, R.id.signUpEmailField, bad);
			assertEquals(bad, "Invalid", message(form, R.id.signUpEmailField));
		}
		// Each entry breaks one password rule: seven characters, no capital, no small letter, no
		// digit. 1aA45678 meets all four with eight characters.
		for (String bad : new String[] { "Passw0r", "password1", "PASSWORD1", "Password" }) {
			type(form, R.id.signUpPasswordField, bad);
			assertEquals(bad, "Invalid", message(form, R.id.signUpPasswordField));
			assertFalse(form.findViewById(R.id.signUpButton).isEnabled());
		}
		type(form, R.id.signUpPasswordField, "1aA45678");
		assertEquals("Valid", message(form, R.id.signUpPasswordField));
		assertFalse(form.findViewById(R.id.signUpButton).isEnabled()); // the email is still invalid
		type(form, R.id.signUpEmailField, "ok@example.com");
		assertTrue(form.findViewById(R.id.signUpButton).isEnabled());
		// temporary accounts are refused before any call, with the message naming the address
		type(form, R.id.signUpEmailField, "MyGiftTemporaryAccount_7@example.com");
		// The toast quotes the address as it was typed, and no sign-up request reaches the server.
		assertNull(submit(form, R.id.signUpButton));
		assertEquals(form.getString(R.string.account_already_exists_error_message, "MyGiftTemporaryAccount_7@example.com"),
				toast());
		assertFalse(server.requests.toString().contains("/v1/signUp"));
	}

	@Test
	public void logInNeedsValidEmailAnyPasswordAndRefusesTemporaryAccounts() {
		Activity login = TestHost.launch(new Intent(app, LogInActivity.class));
		// A one-character password is enough here, so only the address keeps the button disabled.
		type(login, R.id.loginPassword, "x");
		type(login, R.id.loginEmail, "jane@example");
		assertFalse(login.findViewById(R.id.loginButton).isEnabled());
		type(login, R.id.loginEmail, "MyGiftTemporaryAccount_7@example.com");
		assertNull(submit(login, R.id.loginButton));
		assertFalse(server.requests.toString().contains("/v1/loginUser"));
	}

	@Test
	public void logInAnswersMapToErrorCodes() {
		LoginProcessor login = new LoginProcessor();
		// The threshold text decides over the status: it gives 304 whether the body is JSON or
		// plain text and whether the status is 401 or 404. Any other 401 body gives 301, and 500
		// falls through to 100.
		assertCode(304, login, 401, "{\"errorMessage\":\"Password failure threshold has been exceeded\"}");
		assertCode(304, login, 404, "Password failure threshold has been exceeded");
		assertCode(306, login, 401, "user not migrated");
		assertCode(301, login, 401, "{\"errorMessage\":\"Invalid email or password\"}");
		assertCode(302, login, 403, "DISABLED");
		assertCode(304, login, 403, "LOCKED");
		assertCode(305, login, 409, "");
		assertCode(100, login, 500, "");
		// The Facebook processor reads statuses differently: 401 and 404 both give 303, and 409
		// gives 100 instead of the 305 of the password login.
		FacebookLoginProcessor facebook = new FacebookLoginProcessor();
		assertCode(303, facebook, 404, "");
		assertCode(303, facebook, 401, "");
		assertCode(302, facebook, 403, "");
		assertCode(100, facebook, 409, "");
	}

	private static void assertCode(int expected, BaseProcessor processor, int status, String body) {
		try {
			// fail throws an AssertionError, not a BHNException, so it escapes the catch and
			// reports a processor that threw nothing. The status and body label each case.
			processor.handleResponseError(status, body);
			fail(status + " " + body);
		} catch (BHNException e) {
			assertEquals(status + " " + body, expected, e.getErrorCode());
		}
	}
}
