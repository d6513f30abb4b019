/*
 * Registers a new wallet account from an email and password form that is bound to a view model
 * through the binding library. The view model's per-field validation states drive each field's
 * icon, message text and color. They also combine into isSubmitValid, which gates the sign-up
 * command. A valid submit runs the sign-up call through ApiCallManager with signUpCallFeedback,
 * registered under its API key in apiFeedbackListeners. On success that feedback saves or clears
 * the remembered email, records the login time and opens AddCardAfterSignUpActivity, and the typed
 * email and password survive activity recreation through the saved-instance bundle.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.ValidationColor;
import com.alnotia.wallet.ui.widgets.ValidationDrawable;
import com.alnotia.wallet.ui.widgets.ValidationString;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.validators.EmailRegexValidator;
import com.alnotia.wallet.validators.EqualsToValidator;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;

public class GoWalletSignUpActivity extends BaseActivity{

	/**
	 * Bundle keys under which the typed email and password are kept across activity recreation.
	 */
	private static final String EMAIL_KEY = "EMAIL_KEY";
	private static final String PASS_KEY = "PASS_KEY";

	private SignUpBHNViewModel vM;
	private PopupInfo moreInfoPopup;

	/**
	 * Feedback for the sign-up call; loadFeedbackListeners registers it in apiFeedbackListeners
	 * under the key returned by getApiKey.
	 */
	private SimpleApiCallFeedback signUpCallFeedback = new SimpleApiCallFeedback(){

		@Override
		protected void onSuccess(Bundle feedbackData){
			dismissLoadingDialog();

			// With remember-me unchecked an empty string is stored in place of the email,
			// overwriting any address saved by an earlier login or sign-up.
			if (vM.rememberMeCheckbox.get())
				BHNStorage.storePersonEmail(GoWalletSignUpActivity.this, vM.email.get());
			else
				BHNStorage.storePersonEmail(GoWalletSignUpActivity.this, "");

			BHNStorage.storeLoginTime(GoWalletSignUpActivity.this);

			// Calling finish() after starting the next screen removes sign-up from the back stack,
			// so Back does not return to the filled form.
			Intent i = new Intent(GoWalletSignUpActivity.this, AddCardAfterSignUpActivity.class);
			startActivity(i);
			finish();
		}


		@Override
		protected int getLoadingMessage(){
			return R.string.sign_up_loading_message;
		}


		@Override
		public boolean isApiCallBackgroundService(){
			return false;
		}


		@Override
		public String getApiKey(){
			return "GO_WALLET_SIGN_UP";
		}
	};


	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------
	// --------------------- /BaseActivity ---------------------
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	protected void loadFeedbackListeners(){
		apiFeedbackListeners.put(signUpCallFeedback.getApiKey(), signUpCallFeedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		vM = new SignUpBHNViewModel(this);
		// The view model is created before binding because the layout binds to its public
		// observables and commands.
		setAndBindRootView(R.layout.sign_up_bhn, vM);

		TextView termAndConditionsTV = (TextView) findViewById(R.id.termAndConditions);
		// The legend string is parsed as HTML, and LinkMovementMethod makes any links in it
		// tappable.
		termAndConditionsTV.setText(Html.fromHtml(getString(R.string.sign_up_term_of_use_legend)));
		termAndConditionsTV.setMovementMethod(LinkMovementMethod.getInstance());

		// Popup placed above whichever view showInfoCommand receives.
		moreInfoPopup = new PopupInfo(this, PopupInfo.ABOVE, R.string.enable_notifications_more_info);

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString(EMAIL_KEY, vM.email.get());
		outState.putString(PASS_KEY, vM.password.get());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		// Values are restored only when a bundle exists; they replace whatever the freshly built
		// view model holds.
		if(savedInstanceState != null){
			vM.email.set(savedInstanceState.getString(EMAIL_KEY));
			vM.password.set(savedInstanceState.getString(PASS_KEY));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.sign_up, menu);
		// When the action-bar helper exposes the login item as its own view, that view gets a
		// click listener; otherwise the tap arrives through onOptionsItemSelected. Both paths end
		// in goToLoginScreen.
		View loginActionView = getActionBarHelper().findViewbyId(R.id.actionbar_login);

		if (loginActionView != null) loginActionView.setOnClickListener(loginActionBarListener);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean done = false;
		switch (item.getItemId()){
		case R.id.actionbar_login:
			goToLoginScreen();
			done = true;
			break;
		default:
			done = super.onOptionsItemSelected(item);
			break;
		}
		return done;
	}

	private View.OnClickListener loginActionBarListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			goToLoginScreen();
		}
	};

	/**
	 * Switching to login also finishes this activity, so sign-up is not left underneath it.
	 */
	private void goToLoginScreen(){
		Intent intent = new Intent(this, LogInActivity.class);
		startActivity(intent);
		finish();
	}

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------
	// --------------------- /view model ---------------------
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------

	private class SignUpBHNViewModel{

		private Context context;
		@EmailRegexValidator(ErrorMessagRes = R.string.invalid_email_message, Pattern = "^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$")
		public StringObservable email = new StringObservable("");
		/**
		 * Lookaheads require at least 8 characters including a digit, an uppercase and a lowercase
		 * letter; "Abcdefg1" passes, while "abcdefg1" fails for lack of an uppercase letter.
		 */
		@RegexValidator(ErrorMessagRes = R.string.invalid_password_message, Pattern = "^.*(?=.{8,})(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z]).*$")
		public StringObservable password = new StringObservable("");
		@EqualsToValidator(ErrorMessagRes = R.string.invalid_confirmation_password_message, Observable = "password")
		public BooleanObservable receiveEmails = new BooleanObservable(true);
		public BooleanObservable rememberMeCheckbox = new BooleanObservable(true);
		public ValidationDrawable emailValIcon;
		public ValidationString emailMessageText;
		public ValidationColor emailMessageColor;
		public FieldValidationObservable emailValidationState;
		public ValidationDrawable passValIcon;
		public ValidationString passMessageText;
		public ValidationColor passMessageColor;
		public FieldValidationObservable passwordValidationState;
		public SubmitValidationObservable isSubmitValid;

		public Command signUpCommand = new Command(){

			@Override
			public void Invoke(View view, Object... args){
				// Nothing happens unless both the email and password states are valid; the extras
				// bundle carries the email along to the call's feedback.
				if (isSubmitValid.get()){

					Bundle extras = new Bundle();
					extras.putString("EXTRA_EMAIL", vM.email.get());

					// The check is case-insensitive; an address starting with this prefix only
					// shows an error message, and no API call is made.
					if (email.get().toLowerCase().startsWith("mygifttemporaryaccount_"))
						showMessage(getString(R.string.account_already_exists_error_message, email.get()));
					else {
						ApiCall<?> apiCall = getApiCallFactory().getGoWalletSignUpCall(email.get(), password.get(), receiveEmails.get(), null);
						ApiCallManager.getManager().execute(GoWalletSignUpActivity.this, apiCall, signUpCallFeedback, false, extras);
					}
				}
			}
		};

		public Command showInfoCommand = new Command(){

			@Override
			public void Invoke(View view, Object... args){
				moreInfoPopup.show(view);
			}
		};
		
		/**
		 * The keyboard editor action reuses signUpCommand, so the same validity check and prefix
		 * rule apply.
		 */
		public Command onEditorActionCommand = new Command(){

			@Override
			public void Invoke(View view, Object... params){
				signUpCommand.Invoke(view);
			}
		};

		public SignUpBHNViewModel(Context context){
			this.context = context;

			// Validation state built from the email observable; the icon, message text and color
			// below all derive from this one state.
			emailValidationState = new FieldValidationObservable(this, "email", email, email);
			emailValIcon = new ValidationDrawable(context, emailValidationState);
			emailMessageText = new ValidationString(context, emailValidationState);
			emailMessageColor = new ValidationColor(emailValidationState);

			passwordValidationState = new FieldValidationObservable(this, "password", password, password);
			passValIcon = new ValidationDrawable(context, passwordValidationState);
			passMessageText = new ValidationString(context, passwordValidationState);
			passMessageColor = new ValidationColor(passwordValidationState);

			// Submit validity combines only the email and password states; the remember-me and
			// receive-email flags do not affect it.
			isSubmitValid = new SubmitValidationObservable(emailValidationState, passwordValidationState);
		}
	}
}
