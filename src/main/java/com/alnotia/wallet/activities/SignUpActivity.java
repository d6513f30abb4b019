/*
 * Runs the Facebook branch of sign up. A command bound from the layout calls getFacebookAndLogin,
 * which restores a stored token and expiry. If the session is not valid, it shows the
 * authorization dialog; otherwise it asks for the "me" profile in the background. The profile JSON
 * is parsed into facebookInfo, and facebookLogin turns it into a login API call. That call's
 * result reaches loginCallFeedback, which either opens the wallet or hands the profile to a screen
 * that asks for more details. Work triggered from the background profile request is posted back to
 * the UI thread before it touches dialogs or messages.
 */
package com.alnotia.wallet.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.gson.facebook.FacebookGenderDeserializer;
import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.person.Gender;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.facebook.BaseRequestListener;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gueei.binding.Command;

import java.io.IOException;
import java.net.MalformedURLException;

public class SignUpActivity extends BaseActivity {

	private static final String TAG = SignUpActivity.class.getSimpleName();
	/**
	 * Shared by authorization, onActivityResult, the background profile request and logout. Its
	 * token comes either from storage or from a completed dialog.
	 */
	Facebook facebook = new Facebook( "YOUR_FACEBOOK_APP_ID" );
	/**
	 * Written when the profile response is parsed, and read again in loginCallFeedback's error
	 * path. So that path depends on a profile having been parsed first.
	 */
	FacebookInfo facebookInfo;
	
	@Override
	protected void loadFeedbackListeners() {
		// Keyed by the same "FACEBOOK_LOGIN" key that the feedback returns, so results of the call
		// made in facebookLogin are matched to this listener.
		apiFeedbackListeners.put(loginCallFeedback.getApiKey(), loginCallFeedback);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setAndBindRootView(R.layout.sign_up, new SignUpViewModel(this));

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);

	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		getMenuInflater().inflate(R.menu.sign_up, menu);
		
		// The login action can be a custom view in the action bar. When it is found, its clicks go
		// straight to the login screen; when it is null, onOptionsItemSelected handles the item
		// instead.
		View loginActionView = getActionBarHelper().findViewbyId(R.id.actionbar_login);
		if (loginActionView != null) {
			loginActionView.setOnClickListener(loginActionBarListener);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.actionbar_login:
				goToLoginScreen();
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	private void goToLoginScreen() {
		Intent intent = new Intent(this, LogInActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so pressing back on the login screen
		// does not return here.
		finish();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the authorization dialog's result to the Facebook client, which then calls the
        // DialogListener passed in authorizeFacebbok.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
	
	
	protected void getFacebookAndLogin() {
		
    	// use facebook stored values for authentication
    	String access_token = BHNStorage.getFacebookToken(this);
        long expires = BHNStorage.getFacebookExpires(this);
        
        // Stored values are applied only when they differ from the storage's invalid markers. When
        // nothing is stored, the client keeps its own state, and the session check decides whether
        // the dialog is needed.
        if (! "INVALID".equals(access_token)) {
            facebook.setAccessToken(access_token);
        }
        if ( expires != BHNStorage.INVALID_LONG ) {
            facebook.setAccessExpires(expires);
        }
        
        // check Facebook credentials
        if ( ! facebook.isSessionValid() ) {
        	// attempt authenticated, if it fails, facebook will call callback
            authorizeFacebbok();
        }
        else {
        	// attempt facebook api call to get correct information
        	getFacebookInfo();
        }
    }
	
	// facebook authorization dialog
	private void authorizeFacebbok() {
		// The email permission is requested because facebookLogin cannot log in without an email.
		// onComplete stores the token and expiry before asking for the profile, so both the next
		// launch and facebookLogin can read them from storage.
		facebook.authorize(this, new String[] { "email" }, Facebook.FORCE_DIALOG_AUTH , new Facebook.DialogListener() {
    		
    		@Override
    		public void onFacebookError(FacebookError e) {
    			e.printStackTrace();
    			
    			dismissLoadingDialog();
    			showFacebookError(e.getMessage());
    		}
    		
    		@Override
    		public void onError(DialogError e) {
    			e.printStackTrace();

    			dismissLoadingDialog();
    			showFacebookError(e.getMessage());
    		}
    		
    		@Override
    		public void onComplete(Bundle values) {
    			BHNStorage.storeFacebookToken(SignUpActivity.this, facebook.getAccessToken());
            	BHNStorage.storeFacebookExpires(SignUpActivity.this, facebook.getAccessExpires());
            	
            	getFacebookInfo();  			
    		}
    		
    		@Override
    		public void onCancel() {
    		    // don't need to do anything
    		}
        });
    }
	
	public void getFacebookInfo() {
		// This dialog is dismissed by most error paths and by the login feedback. It is not
		// dismissed on code 190, on the FACEBOOK_LOGIN_ERROR hand-off, or on a cancelled dialog.
		showLoadingDialog(R.string.retrieving_facebook_info);
    	AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
    	asyncRunner.request("me", new FacebookMeRequestListener());
    }	

	public class FacebookMeRequestListener extends BaseRequestListener {
		
		@Override
		public void onFacebookError(FacebookError e, final Object state) {
			super.onFacebookError(e, state);
			
			// AsyncFacebookRunner calls its listener on a background thread, so the dialog and
			// message work is posted to the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissLoadingDialog();
					showFacebookError(e.getMessage());
				}
			});
		}
		
		@Override
		public void onIOException(IOException e, final Object state) {
			super.onIOException(e, state);

			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissLoadingDialog();
					showNetworkError();
				}
			});
		}
		
		/* (non-Javadoc)
		 * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onComplete(java.lang.String, java.lang.Object)
		 */
		@Override
		public void onComplete(String response, Object state) {
			try {
				GsonBuilder builder = new GsonBuilder();
				// Gender gets a Facebook-specific deserializer, so the profile's gender field is
				// read into the app's Gender type while the rest uses default Gson mapping.
				builder.registerTypeAdapter(Gender.class, new FacebookGenderDeserializer());	
				Gson gson = builder.create();
				
				SignUpActivity.this.facebookInfo = gson.fromJson(response, FacebookInfo.class);

				// process information if there is an error
				if (facebookInfo.error != null) {
					// Code 190 runs the dialog again. When it completes, it stores the new token
					// and requests the profile once more. Any other code shows the message from
					// the response.
					switch (facebookInfo.error.code) {
		                // expired or invalid access token
		                case 190: 
		                	authorizeFacebbok();
		                	break;
		                	
		                default: runOnUiThread(new Runnable() {
		                	
							@Override
							public void run() {
								dismissLoadingDialog();
								showFacebookError(facebookInfo.error.message);
							}
						});
		
		                	break;
		            }
				}
				// retrieve information and send it login
				else {
					// when info is retrieved login
					facebookLogin(facebookInfo);
				}
			} catch (FacebookError e) {
				// do nothing for now
			}
        }
	}
	
	// call login using profile retrieved
	private void facebookLogin(FacebookInfo facebookInfo) {
	    	// With no email, no login call is made. Stored account data is cleared, the Facebook
	    	// session is logged out and a permissions message is shown.
	    	if ( (facebookInfo.email != null)) { 
	    		
	    		// The email is lower-cased before the prefix check, so the prefix matches in any
	    		// letter case.
	    		if (facebookInfo.email.toLowerCase().startsWith("mygifttemporaryaccount_"))				
	    		{
	    			// Addresses with this prefix get a message and no login call is made.
	    			final String email = facebookInfo.email;
	    			runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissLoadingDialog();
							showMessage(getString(R.string.account_already_exists_error_message, email));
						}
					});
	    			return;
	    		}
	    		
		        // The stored token is copied into the profile just before the call, so the server
		        // receives the token saved at authorization.
		        facebookInfo.accessToken = BHNStorage.getFacebookToken(SignUpActivity.this);
		        // The password argument is null; the Facebook profile is passed in its place.
		        ApiCall<?> apiCall = getApiCallFactory().getGoWalletLoginCall(facebookInfo.email, null, facebookInfo);
				ApiCallManager.getManager().execute(SignUpActivity.this, apiCall, loginCallFeedback);
	    	}
	    	else {
	    		BHNStorage.clearAccountData(this);
	    		try {
	    			// log out of facebook
	    			facebook.logout(this);
	    		} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    				    							    		
	    			runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissLoadingDialog();
							showMessage(R.string.facebook_permissions_error);
						}
					});
	    	}
	}
	
	
	private SimpleApiCallFeedback loginCallFeedback = new SimpleApiCallFeedback() {
		
		@Override
		protected void onSuccess(Bundle feedbackData) {
			dismissLoadingDialog();
			BHNStorage.storeLoginTime(SignUpActivity.this);
			goToWallet();
		}
		
		@Override
		public String getApiKey() {
			return "FACEBOOK_LOGIN";
		}
		
		@Override
		protected int getLoadingMessage() {
			return R.string.checking_facebook_profile_message;
		}
		
		@Override
		protected void handleError(int statusCode, String errorDescription, Bundle feedbackData) {
			switch (statusCode) {
				// more account information is needed
				case BHNException.FACEBOOK_LOGIN_ERROR: {
					Intent i = new Intent(SignUpActivity.this, OneLastThingActivity.class);
					// The token is copied in again before the profile is put into the intent, so
					// the next screen receives it along with the profile fields.
					facebookInfo.accessToken = BHNStorage.getFacebookToken(SignUpActivity.this);
					i.putExtra("FACEBOOK_INFO", facebookInfo);
					SignUpActivity.this.startActivity(i);
					break;
				}
				
				default: {
					// Any other status dismisses the loading dialog here, then falls back to the
					// inherited error handling.
					dismissLoadingDialog();
					super.handleError(statusCode, errorDescription, feedbackData);
				}
			}
		}
		
		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};
	
	private View.OnClickListener loginActionBarListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goToLoginScreen();
		}
	};
	
	/**
	 * ViewModel class specifically for the sign up screen
	 */
	private class SignUpViewModel {
		
		private Activity activity;
		
		public SignUpViewModel(Activity context) {
			activity = context;
		}
		
		/**
		 * Starts the facebook login process
		 */
		public Command facebookSignUpCommand = new Command() {

			// Starts the flow in getFacebookAndLogin: it restores the stored session, then
			// authorizes or fetches the profile.
			@Override
			public void Invoke(View v, Object... args) {
				getFacebookAndLogin();
			}
		};
		
		/**
		 * Opens the GoWallet sign up screen
		 */
		public Command bhnSignUpCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {								
				// The stored activity serves as the intent's context, while the start itself goes
				// through the enclosing SignUpActivity. This screen stays on the back stack,
				// unlike the switch to login.
				Intent intent = new Intent(activity, GoWalletSignUpActivity.class);
		    	startActivity(intent);
			}
		};		
	}
}
