/*
 * Lets a signed-in user set a password and switch to a wallet account. The activity binds
 * ChangeLogInMethodViewModel to its layout, and the view model validates the password and its
 * confirmation. Its switchAccountCommand then sends the password through ApiCallManager. The reply
 * reaches apiCallFeedback, which loadFeedbackListeners registers under
 * "SWITCH_TO_GO_WALLET_ACCOUNT"; on success the user sees a message and is logged out.
 */
package com.alnotia.wallet.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.ValidationColor;
import com.alnotia.wallet.ui.widgets.ValidationDrawable;
import com.alnotia.wallet.ui.widgets.ValidationString;
import com.alnotia.wallet.validators.EqualsToValidator;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

public class ChangeLogInMethodActivity  extends BaseActivity {

	/**
	 * Handles the outcome of the switch call: success shows change_login_method_success and then
	 * logs the user out through showMessageAndLogout.
	 */
	private SimpleApiCallFeedback apiCallFeedback = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			showMessageAndLogout(R.string.change_login_method_success);
		}

		@Override
		public String getApiKey() {
			return "SWITCH_TO_GO_WALLET_ACCOUNT";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};
	
	@Override
	protected void loadFeedbackListeners() {
		// The map entry is keyed by getApiKey(), so the key exists in one place only and cannot
		// drift from the one the feedback reports.
		this.apiFeedbackListeners.put(apiCallFeedback.getApiKey(), apiCallFeedback);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAndBindRootView(R.layout.change_log_in_method, new ChangeLogInMethodViewModel(this));
		this.getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}
	
	private class ChangeLogInMethodViewModel {

		/**
		 * The lookaheads require at least 8 characters, a digit, an upper-case letter and a
		 * lower-case letter, in any order. "Abcdefg1" matches, while "abcdefg1" fails for lack of
		 * an upper-case letter.
		 */
		@RegexValidator(ErrorMessagRes = R.string.invalid_password_message, 
				Pattern = "^.*(?=.{8,})(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z]).*$")
		public StringObservable password = new StringObservable("");

		/**
		 * Refers to the password field by its name as a string, so the field name and this value
		 * must change together.
		 */
		@EqualsToValidator(ErrorMessagRes = R.string.invalid_confirmation_password_message,
				Observable = "password")
		public StringObservable confirmationPassword = new StringObservable("");

		public FieldValidationObservable passwordValidationState;
		public ValidationDrawable passValIcon;
		public ValidationString passMessageText;
		public ValidationColor passMessageColor;

		public FieldValidationObservable passwordConfValidationState;
		public ValidationDrawable confPassValIcon;
		public ValidationString passConfMessageText;
		public ValidationColor passConfMessageColor;

		public SubmitValidationObservable isSubmitValid;
		
		private Activity mActivity;

		public ChangeLogInMethodViewModel(Activity activity) {
			this.mActivity = activity;
			this.passwordValidationState = new FieldValidationObservable(
					this, "password", this.password, this.password);
			this.passValIcon = new ValidationDrawable(activity,
					this.passwordValidationState);
			this.passMessageText = new ValidationString(activity,
					this.passwordValidationState);
			this.passMessageColor = new ValidationColor(
					this.passwordValidationState);

			// The confirmation state is given both password and confirmationPassword, the two
			// fields its equality annotation compares.
			this.passwordConfValidationState = new FieldValidationObservable(
					this, "confirmationPassword", this.confirmationPassword,
					this.password, this.confirmationPassword);
			this.confPassValIcon = new ValidationDrawable(activity,
					this.passwordConfValidationState);
			this.passConfMessageText = new ValidationString(activity,
					R.string.validation_good,
					R.string.validation_no_match,
					this.passwordConfValidationState);
			this.passConfMessageColor = new ValidationColor(
					this.passwordConfValidationState);

			// The password and confirmation states gate submission.
			this.isSubmitValid = new SubmitValidationObservable(
					this.passwordValidationState, this.passwordConfValidationState);
		}

		public Command cancelCommand = new Command() {
			@Override
			public void Invoke(View view, Object... params) {
				mActivity.finish();
			}
		};

		public Command switchAccountCommand = new Command() {
			@Override
			public void Invoke(View v, Object... args) {
				// Nothing is sent unless both validation states pass; while the form is invalid, a
				// tap does nothing.
				if (isSubmitValid.get()) {
					ApiCall<?> apiCall = getApiCallFactory().getSwticToGoWalletAccountCall(password.get());
					ApiCallManager.getManager().execute(mActivity, apiCall, apiCallFeedback);
				}
			}
		};

		public Command onEditorActionCommand = new Command() {
			
			@Override
			public void Invoke(View view, Object... params) {
				// Routes the keyboard action through switchAccountCommand so the same validity
				// gate applies.
				switchAccountCommand.Invoke(view);				
			}
		};
	}

	
}
