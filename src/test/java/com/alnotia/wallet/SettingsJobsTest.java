/*
 * Opens the settings, change-password, change-log-in-method and About screens from the wallet menu
 * and checks each against the server's accounts. Jane, an email account with a PIN, and Sam, an
 * account with a facebookId and no PIN, get different settings actions. The notifications box
 * writes enableNotification as ALL or NO. Password changes are refused for a wrong current
 * password, a weak or mismatched new one, and the same password. Switching Sam to a password
 * clears his facebookId and logs him out.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.alnotia.wallet.activities.AboutActivity;
import com.alnotia.wallet.activities.ChangeLogInMethodActivity;
import com.alnotia.wallet.activities.ChangePasswordActivity;
import com.alnotia.wallet.activities.SettingsActivity;
import com.alnotia.wallet.activities.WelcomeActivity;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** Settings, change password, switch from Facebook and About, each from the wallet's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends SettingsBaseTest {

	@Test
	public void settingsShowEmailAccountActionsAndSaveEmailSwitch() {
		State.Account jane = server.state.account("jane@example.com");
		// Seeding ALL makes the notifications box start checked.
		State.setAttribute(jane.person.getAsJsonObject("details"), "enableNotification", "ALL");
		Activity settings = menu(wallet(jane), R.id.actionbar_settings);
		assertTrue(settings instanceof SettingsActivity);
		assertTrue(shown(settings, R.id.changePassword));
		// Jane has a PIN, so Set PIN is hidden while change PIN, change question and forgot PIN
		// show.
		assertFalse(shown(settings, R.id.switchAccount));
		assertFalse(shown(settings, R.id.setPin));
		assertTrue(shown(settings, R.id.changePin) && shown(settings, R.id.changeQuestion) && shown(settings, R.id.forgotPin));

		CheckBox box = (CheckBox) settings.findViewById(R.id.emailNotifications);
		assertTrue(box.isChecked());
		// Each click sends the new setting. runServices comes before the server's attribute is
		// read back as NO, then ALL.
		box.performClick();
		TestHost.runServices();
		assertFalse(box.isChecked());
		assertEquals("NO", notifications(jane.email));
		box.performClick();
		TestHost.runServices();
		assertTrue(box.isChecked());
		assertEquals("ALL", notifications(jane.email));
	}

	@Test
	public void settingsOfFacebookAccountWithoutPinOfferSwitchAndSetPin() {
		// Sam has a facebookId, so wallet() also stores a token for that log-in.
		Activity settings = menu(wallet(server.state.account("sam@example.com")), R.id.actionbar_settings);
		assertTrue(shown(settings, R.id.switchAccount));
		assertFalse(shown(settings, R.id.changePassword));
		assertTrue(shown(settings, R.id.setPin));
		assertFalse(shown(settings, R.id.changePin) || shown(settings, R.id.changeQuestion) || shown(settings, R.id.forgotPin));
		// No enableNotification is seeded for Sam, and the box starts unchecked.
		assertFalse(((CheckBox) settings.findViewById(R.id.emailNotifications)).isChecked());
	}

	@Test
	public void changePasswordFromSettings() {
		State.Account jane = server.state.account("jane@example.com");
		Activity change = click(menu(wallet(jane), R.id.actionbar_settings), R.id.changePassword);
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.currentPassword, "Wallet123");
		type(change, R.id.newPassword, "Passw0rd9");
		type(change, R.id.confirmationPassword, "Passw0rd9");
		click(change, R.id.change);
		assertTrue(change.isFinishing());
		assertEquals("Passw0rd9", jane.password);
	}

	@Test
	public void changePasswordRefusesWrongCurrentWeakMismatchedAndSamePassword() {
		State.Account jane = server.state.account("jane@example.com");
		Activity change = click(menu(wallet(jane), R.id.actionbar_settings), R.id.changePassword);
		// The new password password is refused by its field's validation, and Change stays
		// disabled.
		type(change, R.id.newPassword, "password");
		type(change, R.id.confirmationPassword, "password");
		type(change, R.id.currentPassword, "Wallet123");
		assertEquals(app.getString(R.string.validation_error), message(change, R.id.newPassword));
		assertFalse(change.findViewById(R.id.change).isEnabled());

		type(change, R.id.newPassword, "Passw0rd9");
		// A confirmation that differs from the new password gets the no-match message.
		assertEquals(app.getString(R.string.validation_no_match), message(change, R.id.confirmationPassword));
		assertFalse(change.findViewById(R.id.change).isEnabled());

		type(change, R.id.confirmationPassword, "Passw0rd9");
		// A wrong current password passes the form and is refused by the server with a toast.
		type(change, R.id.currentPassword, "Wallet124");
		click(change, R.id.change);
		assertEquals(app.getString(R.string.auth_password_error_message), toast());
		dismissToast();

		type(change, R.id.currentPassword, "Wallet123");
		// Reusing the current password is also refused, and the account's password stays
		// Wallet123.
		type(change, R.id.newPassword, "Wallet123");
		type(change, R.id.confirmationPassword, "Wallet123");
		click(change, R.id.change);
		assertEquals(app.getString(R.string.same_password_error_message), toast());
		assertFalse(change.isFinishing());
		assertEquals("Wallet123", jane.password);
	}

	@Test
	public void switchFacebookAccountToPasswordLogsOut() {
		State.Account sam = server.state.account("sam@example.com");
		Activity change = click(menu(wallet(sam), R.id.actionbar_settings), R.id.switchAccount);
		assertTrue(change instanceof ChangeLogInMethodActivity);
		type(change, R.id.password, "password");
		type(change, R.id.confirmationPassword, "password");
		// The weak password keeps the switch button disabled.
		assertFalse(change.findViewById(R.id.switchAccount).isEnabled());
		type(change, R.id.password, "Passw0rd9");
		type(change, R.id.confirmationPassword, "Passw0rd9");
		click(change, R.id.switchAccount);
		assertEquals(app.getString(R.string.change_login_method_success), toast());
		assertEquals("Passw0rd9", sam.password);
		assertNull(sam.facebookId);
		// Dismissing the success toast lands on Welcome, with the stored user token cleared.
		assertTrue(dismissToast() instanceof WelcomeActivity);
		assertNull(BHNStorage.getUserToken(app));
	}

	@Test
	public void aboutShowsAppNameAndVersion() {
		Activity about = menu(wallet(server.state.account("jane@example.com")), R.id.actionbar_about);
		assertTrue(about instanceof AboutActivity);
		assertEquals(app.getString(R.string.app_name), text(about, R.id.appName));
		assertEquals("Version 2.2.0", text(about, R.id.version));
	}

	/** The person's enableNotification attribute on the server. */
	String notifications(String email) {
		// Returns the value of the first enableNotification attribute, or null when the person has
		// none.
		JsonObject details = server.state.account(email).person.getAsJsonObject("details");
		for (JsonElement e : details.getAsJsonArray("additionalAttributes")) {
			if ("enableNotification".equals(e.getAsJsonObject().get("name").getAsString())) {
				return e.getAsJsonObject().get("value").getAsString();
			}
		}
		return null;
	}
}
