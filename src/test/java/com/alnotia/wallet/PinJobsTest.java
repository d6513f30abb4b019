/*
 * Walks each PIN and security-question job reached from the settings screen: creating a PIN with a
 * question and phone, validating and changing it, the failure limits for wrong PINs and wrong
 * answers, forgot PIN, and changing the question. Each test drives the screens with typePin, type
 * and click. It then checks both what the screen shows and the account fields the server recorded
 * (pin, challenges, pinFailures, the person's phone). Successful validations are also checked to
 * have stored a last-validation time above zero.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.alnotia.wallet.activities.ChangeSecurityQuestionActivity;
import com.alnotia.wallet.activities.CreatePinFinalStepActivity;
import com.alnotia.wallet.activities.SetPinActivity;
import com.alnotia.wallet.activities.ValidatePinActivity;
import com.alnotia.wallet.activities.ValidateSecurityQuestionActivity;
import com.alnotia.wallet.util.BHNStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** Create, validate and change the PIN, forgot PIN and change the security question, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest extends SettingsBaseTest {

	/**
	 * Jane's stored security question, shown on the blocked-PIN and forgot-PIN routes.
	 */
	static final String PET = "What was the name of your first pet?";

	/**
	 * Assigned at the start of each test that uses Jane.
	 */
	State.Account jane;

	/**
	 * Logs the account in, opens the wallet and picks Settings from its menu.
	 */
	Activity settings(State.Account account) {
		return menu(wallet(account), R.id.actionbar_settings);
	}

	@Test
	public void createPinWithQuestionAndPhone() {
		// Ann is a new person with no PIN, so settings offers Set PIN.
		State.Account ann = server.state.addPerson("ann@example.com", "Secret12", "Ann", "Lee");
		Activity setPin = click(settings(ann), R.id.setPin);
		assertTrue(setPin instanceof SetPinActivity);
		assertEquals(app.getString(R.string.create_pin_label), setPin.getTitle().toString());
		typePin(setPin, R.id.newPinNP, "4321");
		// A mismatched confirmation keeps Next disabled until it matches.
		typePin(setPin, R.id.confirmationNP, "4312");
		assertFalse(setPin.findViewById(R.id.next).isEnabled());
		typePin(setPin, R.id.confirmationNP, "4321");

		Activity last = click(setPin, R.id.next);
		assertTrue(last instanceof CreatePinFinalStepActivity);
		// The question is read from the array the spinner shows, so the later check compares with
		// what index 2 displays.
		String question = app.getResources().getStringArray(R.array.security_challenges)[2];
		((Spinner) last.findViewById(R.id.questionsSpinner)).setSelection(2);
		type(last, R.id.answer, "Austin");
		// Six digits are refused with the invalid message. Ten digits pass.
		type(last, R.id.phoneNumber, "555123");
		assertEquals(app.getString(R.string.validation_invalid), message(last, R.id.phoneNumber));
		assertFalse(last.findViewById(R.id.next).isEnabled());
		type(last, R.id.phoneNumber, "5551234567");
		click(last, R.id.next);

		// The final step closes itself rather than opening another screen.
		assertTrue(last.isFinishing());
		assertEquals("4321", ann.pin);
		assertEquals(1, ann.challenges.size());
		assertEquals(question, ann.challenges.get(0).question);
		assertEquals("Austin", ann.challenges.get(0).answer);
		assertEquals("5551234567", ann.person.getAsJsonObject("summary").get("phoneNumber").getAsString());
		assertTrue(BHNStorage.getLastValidationPinTime(app) > 0);
	}

	@Test
	public void validatePinThenChangeIt() {
		jane = server.state.account("jane@example.com");
		Activity validate = click(settings(jane), R.id.changePin);
		assertTrue(validate instanceof ValidatePinActivity);
		assertFalse(shown(validate, R.id.pinInfo));
		typePin(validate, R.id.pin, "1234"); // the fourth digit submits
		// follow takes the app to the SetPinActivity that the successful validation opened.
		Activity setPin = TestHost.follow();
		assertTrue(setPin instanceof SetPinActivity);
		assertTrue(BHNStorage.getLastValidationPinTime(app) > 0);
		assertEquals(app.getString(R.string.change_pin_label), setPin.getTitle().toString());

		typePin(setPin, R.id.newPinNP, "5678");
		typePin(setPin, R.id.confirmationNP, "5678");
		click(setPin, R.id.next);
		assertEquals(app.getString(R.string.change_pin_success_message), toast());
		assertEquals("5678", jane.pin);
		dismissToast();
		assertTrue(setPin.isFinishing());
	}

	@Test
	public void validatePinWithoutANextScreenJustCloses() {
		logIn(server.state.account("jane@example.com"));
		// A plain Intent gives validation no next screen, so success only finishes the activity.
		Activity validate = TestHost.launch(new Intent(app, ValidatePinActivity.class));
		typePin(validate, R.id.pin, "1234");
		TestHost.runServices();
		assertTrue(validate.isFinishing());
		assertTrue(BHNStorage.getLastValidationPinTime(app) > 0);
	}

	@Test
	public void wrongPinShowsMessageUntilBlockedThenAsksSecurityQuestion() {
		jane = server.state.account("jane@example.com");
		Activity validate = click(settings(jane), R.id.changePin);
		// Runs maxPinFailures - 1 wrong entries, each showing the error toast. With a limit of 3
		// that is two toasts, and the third wrong PIN below blocks.
		for (int i = 1; i < server.state.maxPinFailures; i++) {
			typePin(validate, R.id.pin, "9999");
			TestHost.runServices();
			assertEquals(app.getString(R.string.auth_pin_error_message), toast());
			dismissToast();
		}
		typePin(validate, R.id.pin, "9999");
		TestHost.runServices();
		assertEquals(app.getString(R.string.pin_blocked_message), toast());
		// Dismissing the blocked toast moves on to the security question screen.
		assertTrue(dismissToast() instanceof ValidateSecurityQuestionActivity);
		assertEquals(PET, text(TestHost.current(), R.id.question));
	}

	@Test
	public void forgotPinAnswersQuestionThenSetsNewPin() {
		jane = server.state.account("jane@example.com");
		// Starting at the failure limit shows that a right answer resets pinFailures to 0.
		jane.pinFailures = server.state.maxPinFailures;
		Activity question = click(settings(jane), R.id.forgotPin);
		assertTrue(question instanceof ValidateSecurityQuestionActivity);
		assertEquals(PET, text(question, R.id.question));
		type(question, R.id.answer, "Rex");
		Activity setPin = click(question, R.id.next);
		assertTrue(setPin instanceof SetPinActivity);
		assertEquals(0, jane.pinFailures);

		typePin(setPin, R.id.newPinNP, "2468");
		typePin(setPin, R.id.confirmationNP, "2468");
		click(setPin, R.id.next);
		assertEquals(app.getString(R.string.change_pin_success_message), toast());
		assertEquals("2468", jane.pin);
	}

	@Test
	public void wrongAnswersShowMessageUntilBlocked() {
		jane = server.state.account("jane@example.com");
		Activity question = click(settings(jane), R.id.forgotPin);
		// The wrong answer Max is typed once and resubmitted on every round.
		type(question, R.id.answer, "Max");
		for (int i = 1; i < server.state.maxChallengeFailures; i++) {
			click(question, R.id.next);
			assertEquals(app.getString(R.string.auth_challenge_error_message), toast());
			dismissToast();
		}
		click(question, R.id.next);
		assertEquals(app.getString(R.string.challenge_blocked_message), toast());
		dismissToast();
		// Once blocked, even the right answer Rex gets the blocked message.
		type(question, R.id.answer, "Rex");
		click(question, R.id.next);
		assertEquals(app.getString(R.string.challenge_blocked_message), toast());
	}

	@Test
	public void changeSecurityQuestionAfterPinGate() {
		jane = server.state.account("jane@example.com");
		// Changing the question passes the PIN gate first, the same as changing the PIN.
		Activity validate = click(settings(jane), R.id.changeQuestion);
		typePin(validate, R.id.pin, "1234");
		Activity change = TestHost.follow();
		assertTrue(change instanceof ChangeSecurityQuestionActivity);
		String question = app.getResources().getStringArray(R.array.security_challenges)[3];
		((Spinner) change.findViewById(R.id.questionsSpinner)).setSelection(3);
		// Save stays disabled until an answer is typed.
		assertFalse(change.findViewById(R.id.save).isEnabled());
		type(change, R.id.answer, "Hill School");
		click(change, R.id.save);

		assertTrue(change.isFinishing());
		assertEquals(1, jane.challenges.size());
		assertEquals(question, jane.challenges.get(0).question);
		assertEquals("Hill School", jane.challenges.get(0).answer);
	}
}
