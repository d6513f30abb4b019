/*
 * Sends a password reset request for an email address that is prefilled from EXTRA_MAIL and
 * checked by the pattern annotated on the bound observable. The reset command stores the encoded
 * address in emailParam before the call, so the error path can use it. If the error data equals
 * the migration message, the user is offered a portal page with that parameter appended; other
 * errors go to the base handler. Back goes to the welcome screen when EXTRA_GO_TO_WELCOME_ON_BACK
 * was true.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.validators.EmailRegexValidator;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

public class ResetPasswordActivity extends BaseActivity {
	
	public static final String EXTRA_MAIL = "EXTRA_MAIL";
	public static final String EXTRA_GO_TO_WELCOME_ON_BACK = "EXTRA_GO_TO_WELCOME_ON_BACK";
	
	String mygiftbaseURL = "https://portal.example/Account/ForgotPassword";
	String emailParam;
	
	boolean goToWelcome = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAndBindRootView(R.layout.reset_password, new ResetPasswordViewModel(this,getIntent().getStringExtra(EXTRA_MAIL)));
		// Defaults to false, so back behaves normally unless the extra is set.
		goToWelcome = getIntent().getBooleanExtra(EXTRA_GO_TO_WELCOME_ON_BACK, false);
	}
	
	@Override
	protected void onGWBackPressed() {
		if(goToWelcome){
			goToWelcome();
		} else {
			super.onGWBackPressed();
		}
	}
	
	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(emailFeedBackListener.getApiKey(), emailFeedBackListener);
	}
	
	/* DATA BINDING */
	private class ResetPasswordViewModel {
		private Context context;
		
		public ResetPasswordViewModel(Context context, String mail) {
			this.context = context;
			this.email.set(mail);
		}
		
		/* Email */
		@EmailRegexValidator(ErrorMessagRes=R.string.invalid_email_message,Pattern="^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$")
		public StringObservable email = new StringObservable();
		
		
		/* Button */
		public Command resetPasswordCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {			
				// Stored on the activity so onError can append it to the portal URL; Uri.encode
				// escapes characters such as "@" and "+" in the address.
				emailParam = "?emailaddress="+Uri.encode(email.get());
				ApiCall<?> sendResetPasswordCall = getApiCallFactory().getResetPasswordCall(email.get());
				ApiCallManager.getManager().execute(context, sendResetPasswordCall, emailFeedBackListener);
			}
		};
	}
	
	private SimpleApiCallFeedback emailFeedBackListener = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			// Base success handling runs first, then the success message is shown.
			showMessage(R.string.reset_password_success_message);
		}
		
		@Override
		protected void onError(Bundle feedbackData) {
			dismissLoadingDialog();
			
			int errorCode = feedbackData.getInt(ApiCallService.EXTRA_ERROR);
			String errorData = feedbackData.getString(ApiCallService.EXTRA_ERROR_DATA);
			// Matches only the exact text "0 - " followed by the migration message; errorCode
			// takes no part in this test and is used only for the base handler.
			if(errorData!= null && errorData.equals("0 - "+ getString(R.string.reset_password_for_mygift_migration))){	
				showMessageAndVisitSite(getString(R.string.reset_password_for_mygift_migration), mygiftbaseURL+emailParam, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			} else {
				// Every other error, including a null errorData, goes to the shared handler with
				// its code and data.
				super.handleError(errorCode, errorData, feedbackData);
			}
		}
		
		@Override
		public String getApiKey() {
			return "SEND_EMAIL";
		}
		
		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};
}
