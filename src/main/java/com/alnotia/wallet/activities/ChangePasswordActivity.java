/*
 * Changes the signed-in user's password. ChangePasswordViewModel validates the current, new and
 * confirmation fields, and changeCommand sends the current and new passwords through
 * ApiCallManager only when all three validation states pass. The reply reaches apiCallFeedback,
 * registered under "CHANGE_PASSWORD" in loadFeedbackListeners. On success it closes the screen,
 * and it maps known error codes to messages. The new and confirmation values are carried across
 * activity recreation in the saved-state bundle.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.ValidationColor;
import com.alnotia.wallet.ui.widgets.ValidationDrawable;
import com.alnotia.wallet.ui.widgets.ValidationString;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.validators.EqualsToValidator;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;
import gueei.binding.validation.validators.Required;

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * These are the bundle keys under which the two new-password fields are saved and restored.
	 */
	public static final String CONFIRMATION_PASS_KEY = "CONFIRMATION_PASS_KEY";
	public static final String NEW_PASS_KEY = "NEW_PASS_KEY";

	private SimpleApiCallFeedback apiCallFeedback = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			finish();
		}
		
		@Override
		protected void handleError(int errorCode, String errorData, Bundle feedbackData) {
			// Three server error codes get dedicated messages; any other code falls through to the
			// inherited handling.
			switch (errorCode) {
			case BHNException.PASSWORD_VALIDATION_ERROR:
				showMessage(R.string.auth_password_error_message);
				break;
			case BHNException.PASSWORD_BLOCKED_ERROR:
				// A blocked password ends the session. Once the message is dismissed, the user is
				// logged out with an intent for ResetPasswordActivity that carries the stored
				// email and EXTRA_GO_TO_WELCOME_ON_BACK set to true.
				showMessage(R.string.account_blocked_message, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Intent i = new Intent(ChangePasswordActivity.this, ResetPasswordActivity.class);
						i.putExtra("EXTRA_MAIL", BHNStorage
								.getPersonEmail(ChangePasswordActivity.this));
						i.putExtra("EXTRA_GO_TO_WELCOME_ON_BACK", true);
						logOut(i);
					}
				});
				break;
			case BHNException.SAME_PASSWORD_ERROR:
				showMessage(R.string.same_password_error_message);
				break;
			default:
				super.handleError(errorCode, errorData, feedbackData);
				break;
			}
		}

		@Override
		public String getApiKey() {
			return "CHANGE_PASSWORD";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};
	private ChangePasswordViewModel vM;

	@Override
	protected void loadFeedbackListeners() {
		this.apiFeedbackListeners.put(
				apiCallFeedback.getApiKey(), apiCallFeedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vM = new ChangePasswordViewModel(this);
		setAndBindRootView(R.layout.change_password, vM);
		this.getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the new and confirmation passwords are saved; currentPassword gets no value from
		// this bundle on restore.
		outState.putString(NEW_PASS_KEY, vM.newPassword.get());
		outState.putString(CONFIRMATION_PASS_KEY, vM.confirmationPassword.get());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate, so vM is already built when the saved values are set
		// back into it.
		if (savedInstanceState != null) {
			vM.newPassword.set(savedInstanceState.getString(NEW_PASS_KEY));
			vM.confirmationPassword.set(savedInstanceState.getString(CONFIRMATION_PASS_KEY));
		}
	}

	private class ChangePasswordViewModel {

		/**
		 * Starts as the outer activity. The constructor then replaces it with its argument, which
		 * onCreate passes as that same activity.
		 */
		private Context context = ChangePasswordActivity.this;

		@Required(ErrorMessagRes = R.string.password_required)
		public StringObservable currentPassword = new StringObservable("");

		/**
		 * Requires 8 or more characters with at least one digit, one upper-case letter and one
		 * lower-case letter. "Passw0rd" passes; "password1" does not.
		 */
		@RegexValidator(ErrorMessagRes = R.string.invalid_password_message, 
				Pattern = "^.*(?=.{8,})(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z]).*$")
		public StringObservable newPassword = new StringObservable("");

		@EqualsToValidator(ErrorMessagRes = R.string.invalid_confirmation_password_message,
				Observable = "newPassword")
		public StringObservable confirmationPassword = new StringObservable("");

		public FieldValidationObservable currentPasswordValidationState;
		
		
		
		public FieldValidationObservable passwordValidationState;
		public ValidationDrawable passValIcon;
		public ValidationString passMessageText;
		public ValidationColor passMessageColor;

		public FieldValidationObservable passwordConfValidationState;
		public ValidationDrawable confPassValIcon;
		public ValidationString passConfMessageText;
		public ValidationColor passConfMessageColor;

		public SubmitValidationObservable isSubmitValid;

		public ChangePasswordViewModel(Context context) {
			this.context = context;
			this.currentPasswordValidationState = new FieldValidationObservable(this, "currentPassword", currentPassword, currentPassword);
			
			this.passwordValidationState = new FieldValidationObservable(
					this, "newPassword", this.newPassword, this.newPassword);
			this.passValIcon = new ValidationDrawable(context,
					this.passwordValidationState);
			this.passMessageText = new ValidationString(context,
					R.string.validation_good,
					R.string.validation_error,
					this.passwordValidationState);
			this.passMessageColor = new ValidationColor(
					this.passwordValidationState);

			// Given newPassword as well as confirmationPassword, the pair that the equality
			// annotation on confirmationPassword compares.
			this.passwordConfValidationState = new FieldValidationObservable(
					this, "confirmationPassword", this.confirmationPassword,
					this.newPassword, this.confirmationPassword);
			this.confPassValIcon = new ValidationDrawable(context,
					this.passwordConfValidationState);
			this.passConfMessageText = new ValidationString(context,
					R.string.validation_good,
					R.string.validation_no_match,
					this.passwordConfValidationState);
			this.passConfMessageColor = new ValidationColor(
					this.passwordConfValidationState);

			// Submission needs the current-password, new-password and confirmation states to be
			// valid.
			this.isSubmitValid = new SubmitValidationObservable(this.currentPasswordValidationState, this.passwordValidationState, this.passwordConfValidationState);
		}

		public Command cancelCommand = new Command() {
			@Override
			public void Invoke(View view, Object... params) {
				finish();
			}
		};

		public Command changeCommand = new Command() {
			@Override
			public void Invoke(View v, Object... args) {
				// The request goes out only when all three states are valid; otherwise the command
				// does nothing.
				if (isSubmitValid.get()) {
					ApiCall<?> apiCall = getApiCallFactory().getChangePasswordCall(currentPassword.get(), newPassword.get());
					ApiCallManager.getManager().execute(context, apiCall, apiCallFeedback);
				}
			}
		};

		public Command onEditorActionCommand = new Command() {
			@Override
			public void Invoke(View view, Object... params) {
				// Delegates to changeCommand so the editor action shares the same validity check.
				changeCommand.Invoke(view);
			}
		};
	}
}
