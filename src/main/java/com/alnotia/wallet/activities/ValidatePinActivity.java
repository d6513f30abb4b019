/*
 * Collects a four-digit PIN through a bound view model and sends it to the PIN validation call,
 * then finishes. onCreate reads the ACTIVITY_FOR_RESULT and INTENT_COMMAND extras into fields and
 * binds ValidatePinViewModel. nextCommand records the typed PIN in goWalletPIN and runs the call
 * through ApiCallManager with apiCallFeedback, which loadFeedbackListeners registers under the
 * VALIDATE_PIN key. On success the feedback reads those three fields to choose between returning a
 * result and storing the validation time, and it may also start the passed-in intent.
 */
package com.alnotia.wallet.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.util.BHNStorage;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;

public class ValidatePinActivity extends BaseActivity {

	private static final String TAG = ValidatePinActivity.class.getSimpleName();

	private Intent intentCommand;
    private PopupInfo pinInfoPopup;

	public static final String EXTRA_SHOW_LOCK = "EXTRA_SHOW_LOCK";

	/**
	 * Runs in the foreground, since isApiCallBackgroundService returns false. Its key must match
	 * the one used in loadFeedbackListeners, or the success callback is never reached.
	 */
	private SimpleApiCallFeedback apiCallFeedback = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackData) {
			dismissLoadingDialog();
			// A caller that asked for a result gets the validated PIN in VALID_GW_PIN, both in the
			// result and in the started intent. Otherwise the time of this validation is stored
			// instead. Without an INTENT_COMMAND no screen is started.
			if (shouldSetResult) {
				// The started intent comes from feedbackData rather than the field. That bundle
				// holds INTENT_COMMAND only when nextCommand passed extras, which it does exactly
				// when intentCommand is non-null. Because of this, the PIN extra added below also
				// travels to the started screen.
				Intent i = intentCommand != null ? (Intent) feedbackData.getParcelable("INTENT_COMMAND") : new Intent();
				i.putExtra("VALID_GW_PIN", goWalletPIN);
				ValidatePinActivity.this.setResult(Activity.RESULT_OK, i);
				if (intentCommand != null) ValidatePinActivity.this.startActivity(i);
				ValidatePinActivity.this.finish();
			}else{
				  BHNStorage.storeValidationPinTime(ValidatePinActivity.this, System.currentTimeMillis());
				   // As above, the intent is read back from the extras bundle that nextCommand
				   // attached.
				   if (intentCommand != null) startActivity((Intent)feedbackData.getParcelable("INTENT_COMMAND"));
				   finish();
			}
			
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

		@Override
		public String getApiKey() {
			return "VALIDATE_PIN";
		}

	};

	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(apiCallFeedback.getApiKey(), apiCallFeedback);
	}

	/**
	 * Set once in onCreate from the caller's extras and read in onSuccess.
	 */
	private boolean shouldSetResult = false;
	/**
	 * Overwritten with the current pin each time nextCommand runs, so onSuccess returns the PIN
	 * that was actually sent.
	 */
	private String goWalletPIN = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the caller tells whether it expects the validated PIN back as a result
		final Bundle bundleExtras = getIntent().getExtras();
		if (bundleExtras != null
				&& bundleExtras.getBoolean("ACTIVITY_FOR_RESULT")) {
			shouldSetResult = true;
		} else {
			shouldSetResult = false;
		}

		intentCommand = getIntent().getParcelableExtra(
				"INTENT_COMMAND");

		// The lock button is shown unless the caller passes EXTRA_SHOW_LOCK as false, because the
		// extra defaults to true.
		setAndBindRootView(R.layout.validate_pin, new ValidatePinViewModel(
				this, getIntent()
						.getBooleanExtra(EXTRA_SHOW_LOCK, true)));
		
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);		
		pinInfoPopup = new PopupInfo(this, PopupInfo.BELOW, R.string.validate_pin_more_info);

	}

	private class ValidatePinViewModel {

		private Context mContext;


		public BooleanObservable showLockBtn = new BooleanObservable(true);
		public StringObservable pin = new StringObservable("");

		/**
		 * Recomputed whenever pin changes and true only for exactly four characters, with no check
		 * that they are digits. For example "123" gives false, "1234" gives true and "12345" gives
		 * false.
		 */
		public DependentObservable<Boolean> isSubmitValid = new DependentObservable<Boolean>(
				Boolean.class, pin) {

			@Override
			public Boolean calculateValue(Object... dependencies)
					throws Exception {
				String pinValue = pin.get();
				return (pinValue != null && pinValue.length() == 4);

			}
		};

		public Command nextCommand = new Command() {
			@Override
			public void Invoke(View arg0, Object... args) {
				ApiCall<?> apiCall = getApiCallFactory().getValidatePinCall(
						pin.get());
				goWalletPIN = pin.get();
				// The command is packed into the call extras so it comes back in onSuccess's
				// feedbackData.
				if (intentCommand != null) {
					Bundle extras = new Bundle();
					extras.putParcelable("INTENT_COMMAND",
							intentCommand);
					ApiCallManager.getManager().execute(mContext, apiCall,
							apiCallFeedback, false, extras);

				} else {
					ApiCallManager.getManager().execute(mContext, apiCall,
							apiCallFeedback, false);
				}

			}
		};
		
		public Command showPinInfoCommand = new Command() {

            @Override
            public void Invoke(View arg0, Object... arg1) {
                pinInfoPopup.show(arg0);
            }
        };
		
		public Command onPinSet = new Command() {
            @Override
            public void Invoke(View view, Object... args) {
                // Hides the soft keyboard first, then submits as if nextCommand had been invoked
                // from the same view.
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                nextCommand.Invoke(view);
            }
        };

		public ValidatePinViewModel(Context context, boolean showLock) {
			mContext = context;
			showLockBtn.set(showLock);

		}
	}

}
