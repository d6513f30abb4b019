/*
 * Logs a user into the wallet either with email and password or through Facebook. The form binds
 * to LogInViewModel, whose email and password validation states combine into isSubmitValid.
 * goWalletLogin checks that flag, refuses one reserved address prefix, and runs the login call
 * with goWalletLoginCallFeedback. The Facebook path restores a stored token and expiry, authorizes
 * through a dialog when the session is not valid, and fetches the "me" profile in a background
 * request. It then sends the profile's email and the profile itself to the same login API under
 * facebookLoginCallFeedback, and both paths end in goToWallet on success.
 */
package com.alnotia.wallet.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.gson.facebook.FacebookGenderDeserializer;
import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.person.Gender;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.ValidationColor;
import com.alnotia.wallet.ui.widgets.ValidationDrawable;
import com.alnotia.wallet.ui.widgets.ValidationState;
import com.alnotia.wallet.ui.widgets.ValidationString;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.facebook.BaseRequestListener;
import com.alnotia.wallet.validators.RegexValidator;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gueei.binding.Command;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;
import gueei.binding.validation.validators.Required;

import java.io.IOException;
import java.net.MalformedURLException;

public class LogInActivity extends BaseActivity{

	private static final String TAG = LogInActivity.class.getSimpleName();

	/**
	 * Facebook session object; getFacebookAndLogin loads its token and expiry from BHNStorage, and
	 * authorizeFacebbok saves them back after a successful authorization.
	 */
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	LogInViewModel loginVM;

	private SimpleApiCallFeedback goWalletLoginCallFeedback = new SimpleApiCallFeedback(){

		// Two error codes get dedicated handling, and every other code falls through to the base
		// handler.
		@Override
		protected void handleError(int errorCode, String errorData, Bundle feedbackData){
			switch (errorCode){
			// account blocked
			case BHNException.PASSWORD_BLOCKED_ERROR:
				// For a blocked account the reset screen opens only once the message is dismissed,
				// prefilled with the email currently in the form.
				showMessage(R.string.account_blocked_message, new PopupWindow.OnDismissListener(){

					@Override
					public void onDismiss(){
						Intent i = new Intent(LogInActivity.this, ResetPasswordActivity.class);
						i.putExtra("EXTRA_MAIL", loginVM.email.get());
						startActivity(i);
					}
				});
				break;

			// account not migrated
			case BHNException.ACCOUNT_NOT_MIGRATED_ERROR:
				showMessageWithTitle(getString(R.string.account_not_migrated_message), getString(R.string.reset_password), null);
				break;

			default:
				super.handleError(errorCode, errorData, feedbackData);
				break;
			}
		}

		@Override
		protected void onSuccess(Bundle feedbackData){
			dismissLoadingDialog();

			// With remember-me unchecked an empty string replaces any saved email; LogInViewModel
			// prefills the field from this stored value on the next launch.
			if (loginVM.rememberMeCheckbox.get())
				BHNStorage.storePersonEmail(LogInActivity.this, loginVM.email.get());
			else
				BHNStorage.storePersonEmail(LogInActivity.this, "");

			BHNStorage.storeLoginTime(getApplicationContext());
			goToWallet();
		}


		@Override
		protected int getLoadingMessage(){
			return R.string.login_loading_message;
		}


		@Override
		public boolean isApiCallBackgroundService(){
			return false;
		}


		@Override
		public String getApiKey(){
			return "GO_WALLET_LOGIN";
		}
	};

	/**
	 * Unlike the email login, this feedback stores neither the email nor the login time; success
	 * goes straight to the wallet.
	 */
	private SimpleApiCallFeedback facebookLoginCallFeedback = new SimpleApiCallFeedback(){

		@Override
		protected void onSuccess(Bundle feedbackData){
			dismissLoadingDialog();

			goToWallet();
		}


		@Override
		protected int getLoadingMessage(){
			return R.string.login_loading_message;
		}


		@Override
		public boolean isApiCallBackgroundService(){
			return false;
		}


		@Override
		public String getApiKey(){
			return "FACEBOOK_LOGIN";
		}
	};

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------
	// --------------------- /BaseActivity ---------------------
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------

	@Override
	protected void loadFeedbackListeners(){
		// Each feedback is registered under its own API key, so the result of each call reaches
		// the matching handler.
		apiFeedbackListeners.put(goWalletLoginCallFeedback.getApiKey(), goWalletLoginCallFeedback);
		apiFeedbackListeners.put(facebookLoginCallFeedback.getApiKey(), facebookLoginCallFeedback);
	}

	@Override
	protected void onCreate(Bundle savedState){
		super.onCreate(savedState);

		loginVM = new LogInViewModel(this);
		setAndBindRootView(R.layout.login, loginVM);

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.log_in, menu);
		View signUpButton = getActionBarHelper().findViewbyId(R.id.actionbar_signup);

		if (signUpButton != null) signUpButton.setOnClickListener(signUpActionBarListener);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean done = false;
		switch (item.getItemId()){
		case R.id.actionbar_signup:
			goToSignUpScreen();
			done = true;
			break;
		default:
			done = super.onOptionsItemSelected(item);
			break;
		}
		return done;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to the Facebook SDK after the base class, so an
		// authorization that returns through an activity result can complete.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	private View.OnClickListener signUpActionBarListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			goToSignUpScreen();
		}
	};

	/**
	 * Finishes this activity after opening sign-up, mirroring how sign-up switches back to login.
	 */
	private void goToSignUpScreen(){
		Intent intent = new Intent(this, SignUpActivity.class);
		startActivity(intent);
		finish();
	}

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------
	// --------------------- /view model ---------------------
	// --------------------- /login ---------------------
	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------

	private class LogInViewModel{

		/**
		 * The email uses the same pattern as sign-up, while the password only has to be non-empty.
		 */
		@RegexValidator(ErrorMessagRes = R.string.invalid_email_message, Pattern = "^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$")
		public StringObservable email = new StringObservable("");
		@Required(ErrorMessagRes = R.string.password_required)
		public StringObservable password = new StringObservable("");
		public BooleanObservable rememberMeCheckbox = new BooleanObservable(true);
		public ValidationDrawable emailValIcon;
		public ValidationString emailMessageText;
		public ValidationColor emailMessageColor;
		public FieldValidationObservable emailValidationState;
		public FieldValidationObservable passwordValidationState;
		public SubmitValidationObservable isSubmitValid;

		public Command fbLoginCommand = new Command(){

			@Override
			public void Invoke(View view, Object... args){
				getFacebookAndLogin();
			}
		};
		public Command forgotPasswordCommand = new Command(){

			@Override
			public void Invoke(View view, Object... args){
				Intent intent = new Intent(context, ResetPasswordActivity.class);
				// The reset screen receives the email only when its validation state is VALID;
				// otherwise it opens without one.
				if (emailValidationState.get() == ValidationState.VALID) intent.putExtra("EXTRA_MAIL", email.get());
				context.startActivity(intent);
			}
		};
		/**
		 * The login button and the keyboard action below both go through goWalletLogin, so they
		 * share its checks.
		 */
		public Command goWalletLoginCommand = new Command(){

			@Override
			public void Invoke(View view, Object... args){
				goWalletLogin();
			}
		};
		
		public Command onEditorActionCommand = new Command(){

			@Override
			public void Invoke(View view, Object... params){
				goWalletLogin();
			}
		};

		private Activity context;

		public LogInViewModel(Activity context){
			this.context = context;

			emailValidationState = new FieldValidationObservable(this, "email", email, email);
			emailValIcon = new ValidationDrawable(context, emailValidationState);
			emailMessageText = new ValidationString(context, emailValidationState);
			emailMessageColor = new ValidationColor(emailValidationState);

			passwordValidationState = new FieldValidationObservable(this, "password", password, password);

			// No icon, text or color objects exist for the password; its state only feeds
			// isSubmitValid.
			isSubmitValid = new SubmitValidationObservable(passwordValidationState, emailValidationState);

			// Prefills the email that a previous login or sign-up stored with remember-me checked.
			if (BHNStorage.containsPersonEmail(this.context)) email.set(BHNStorage.getPersonEmail(this.context));
		}
	}

	protected void getFacebookAndLogin(){
		// "INVALID" and INVALID_LONG mark missing stored values, and only real ones are applied to
		// the session. isSessionValid then decides between authorizing again and fetching the
		// profile directly.
		String access_token = BHNStorage.getFacebookToken(this);
		long expires = BHNStorage.getFacebookExpires(this);
		if (!"INVALID".equals(access_token)){
			facebook.setAccessToken(access_token);
		}
		if (expires != BHNStorage.INVALID_LONG.longValue()) facebook.setAccessExpires(expires);

		if (!facebook.isSessionValid())
			authorizeFacebbok();
		else
			getFacebookInfo();
	}

	/**
	 * On success the new token and expiry are stored before the profile is fetched. Both error
	 * callbacks dismiss the loading dialog and show the message, while cancel leaves everything as
	 * it is.
	 */
	private void authorizeFacebbok(){
		// -1 forces the dialog based authorization
		facebook.authorize(this, new String[] { "email" }, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener(){

			@Override
			public void onComplete(Bundle values){
				BHNStorage.storeFacebookToken(LogInActivity.this, facebook.getAccessToken());
				BHNStorage.storeFacebookExpires(LogInActivity.this, facebook.getAccessExpires());

				getFacebookInfo();
			}


			@Override
			public void onFacebookError(FacebookError e){
				e.printStackTrace();
				dismissLoadingDialog();
				showFacebookError(e.getMessage());
			}


			@Override
			public void onError(DialogError e){
				e.printStackTrace();
				dismissLoadingDialog();
				showFacebookError(e.getMessage());
			}


			@Override
			public void onCancel(){
			}
		});
	}

	private void goWalletLogin(){
		// An invalid form does nothing, and an address with the reserved prefix shows an error
		// message instead of making the call.
		if (loginVM.isSubmitValid.get()){
			if (loginVM.email.get().toLowerCase().startsWith("mygifttemporaryaccount_"))
				showMessage(R.string.login_error_message);
			else{
				// The loading dialog is shown here before the call; onSuccess in
				// goWalletLoginCallFeedback dismisses it.
				showLoadingDialog();
				ApiCall<?> apiCall = getApiCallFactory().getGoWalletLoginCall(loginVM.email.get(), loginVM.password.get(), null);
				ApiCallManager.getManager().execute(LogInActivity.this, apiCall, goWalletLoginCallFeedback);
			}
		}
	}

	public void getFacebookInfo(){

		// The dialog stays up until an error path dismisses it or the login feedback's onSuccess
		// does.
		showLoadingDialog(R.string.retrieving_facebook_info);
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
		// Requests the current user's profile; FacebookMeRequestListener gets the response off the
		// UI thread, which is why its callbacks post UI work through runOnUiThread.
		asyncRunner.request("me", new FacebookMeRequestListener());
	}

	/**
	 * Turns the "me" response into a next step. Facebook and IO errors dismiss the dialog and
	 * report the problem. A parsed profile carrying an error either triggers reauthorization or
	 * shows that error's message, and a profile without one goes on to facebookLogin.
	 */
	public class FacebookMeRequestListener extends BaseRequestListener{

		@Override
		public void onFacebookError(final FacebookError e, final Object state){
			super.onFacebookError(e, state);
			runOnUiThread(new Runnable(){

				@Override
				public void run(){
					dismissLoadingDialog();
					showFacebookError(e.getMessage());
				}
			});
		};


		@Override
		public void onIOException(IOException e, Object state){
			super.onIOException(e, state);
			runOnUiThread(new Runnable(){

				@Override
				public void run(){
					dismissLoadingDialog();
					showNetworkError();
				}
			});
		};


		@Override
		public void onComplete(String response, Object state){
			try{
				GsonBuilder gsonb = new GsonBuilder();
				// Gender is read with a dedicated deserializer for the Facebook profile format.
				gsonb.registerTypeAdapter(Gender.class, new FacebookGenderDeserializer());
				Gson gson = gsonb.create();

				final FacebookInfo info = gson.fromJson(response, FacebookInfo.class);

				// Error responses are parsed into the same FacebookInfo, and a non-null error
				// object chooses the branch.
				if (info.error != null){
					switch (info.error.code){
					// invalid session, authorize again
					case 190:
						runOnUiThread(new Runnable(){

							@Override
							public void run(){
								authorizeFacebbok();
							}
						});
						break;
					default:
						runOnUiThread(new Runnable(){

							@Override
							public void run(){
								dismissLoadingDialog();
								showFacebookError(info.error.message);
							}
						});
						break;
					}
				} else{
					// Runs on the request's thread; facebookLogin posts its own UI changes through
					// runOnUiThread.
					facebookLogin(info);
				}
			} catch (FacebookError e){
			} 
		}
	}

	/**
	 * A profile without an email clears stored account data, logs the Facebook session out and
	 * shows a permissions message; logout exceptions are only printed.
	 */
	private void facebookLogin(FacebookInfo facebookInfo){
		if (facebookInfo.email != null){
			
			// As in goWalletLogin, addresses with this prefix get a message and no call is made.
			if (facebookInfo.email.toLowerCase().startsWith("mygifttemporaryaccount_")){
				runOnUiThread(new Runnable(){

					@Override
					public void run(){
						dismissLoadingDialog();
						showMessage(getString(R.string.account_already_exists_error_message, facebookInfo.email));
					}
				});
				return;
			}

			// The login request carries the stored Facebook token inside the profile object and
			// passes no password.
			facebookInfo.accessToken = BHNStorage.getFacebookToken(this);
			ApiCall<?> apiCall = getApiCallFactory().getGoWalletLoginCall(facebookInfo.email, null, facebookInfo);
			ApiCallManager.getManager().execute(LogInActivity.this, apiCall, facebookLoginCallFeedback);
		} else{
			BHNStorage.clearAccountData(this);
			try{
				facebook.logout(this);
			} catch (MalformedURLException e){
				e.printStackTrace();
			} catch (IOException e){
				e.printStackTrace();
			}

			runOnUiThread(new Runnable(){

				@Override
				public void run(){
					dismissLoadingDialog();
					showMessage(R.string.facebook_permissions_error);
				}
			});
		}
	}

}
