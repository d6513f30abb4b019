/*
 * Final step of a Facebook sign-up. onCreate reads the FacebookInfo passed in the FACEBOOK_INFO
 * extra and binds the layout to a view model that shows the email and a marketing opt-in flag. The
 * submit command calls facebookSignUp, which runs the sign-up call through ApiCallManager with
 * callFeedback; on success that feedback dismisses the loading dialog, opens
 * AddCardAfterSignUpActivity and finishes this screen. loadFeedbackListeners registers the same
 * feedback under its API key so results can be routed back to it.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;

import gueei.binding.Command;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;

public class OneLastThingActivity extends BaseActivity {
	private static final String TAG = OneLastThingActivity.class.getSimpleName();

	public static final String FACEBOOK_INFO = "FACEBOOK_INFO";

	private PopupInfo moreInfoPopup;

	/**
	 * One shared instance is both passed to execute and stored in apiFeedbackListeners, so both
	 * routes reach the same onSuccess.
	 */
	private SimpleApiCallFeedback callFeedback = new SimpleApiCallFeedback() {

		@Override
        protected void onSuccess(Bundle feedbackData) {

			dismissLoadingDialog();

			Intent i = new Intent(OneLastThingActivity.this,
					AddCardAfterSignUpActivity.class);
			startActivity(i);
			finish();

		}

		@Override
		public String getApiKey() {
			// The key under which loadFeedbackListeners stores this feedback; it must stay unique
			// among the screen's listeners.
			return "FACEBOOK_SIGN_UP";
		}

		@Override
		protected int getLoadingMessage() {
			return R.string.sign_up_loading_message;
		}

		@Override
		public boolean isApiCallBackgroundService() {
			// Returns false, and a loading message is supplied; onSuccess dismisses that loading
			// dialog before navigating.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry a FacebookInfo, because the view model reads its email
		// during construction.
		FacebookInfo facebookInfo = (FacebookInfo) getIntent()
				.getSerializableExtra(FACEBOOK_INFO);
		setAndBindRootView(R.layout.one_last_thing,
				new OneLastThingViewModel(OneLastThingActivity.this,
						facebookInfo));

		TextView termAndConditionsTV = (TextView) findViewById(R.id.termAndConditions);
		// Html.fromHtml turns markup in the string resource into styled text, and
		// LinkMovementMethod makes its links tappable.
		termAndConditionsTV.setText(Html
				.fromHtml(getString(R.string.one_last_thing_terms_and_conditions)));
		termAndConditionsTV.setMovementMethod(LinkMovementMethod.getInstance());

		// Built once here and shown anchored to whichever view triggers showInfoCommand.
		moreInfoPopup = new PopupInfo(this, PopupInfo.ABOVE, R.string.enable_notifications_more_info);
	}

	/**
	 * Its public observables and commands are bound to the layout by setAndBindRootView in
	 * onCreate.
	 */
	private class OneLastThingViewModel {
		private Context mContext;
		private FacebookInfo facebookInfo;
		public StringObservable emailLine;

		public OneLastThingViewModel(Context context, FacebookInfo facebookInfo) {
			mContext = context;
			this.facebookInfo = facebookInfo;
			// The text is the prefix resource, one space, then the Facebook email.
			emailLine = new StringObservable(mContext.getString(R.string.one_last_thing_your_email_prefix) + " " + facebookInfo.email);
		}

		/**
		 * Starts checked, so sign-up grants marketing permission unless the user clears it; submit
		 * reads its value at tap time.
		 */
		public BooleanObservable receiveEmails = new BooleanObservable(true);

		public Command showInfoCommand = new Command() {
			@Override
			public void Invoke(View v, Object... params) {
				moreInfoPopup.show(v);
			}
		};

		public Command submitCommand = new Command() {
			@Override
			public void Invoke(View v, Object... params) {
				facebookSignUp(facebookInfo, receiveEmails.get().booleanValue());
			}
		};
	}

	private void facebookSignUp(FacebookInfo facebookInfo,
                                boolean marketingPermission) {
		Bundle params = new Bundle();
		params.putString("EXTRA_EMAIL", facebookInfo.email);
		ApiCall<?> apiCall = getApiCallFactory().getGoWalletSignUpCall(
				facebookInfo.email, null, marketingPermission,
				facebookInfo);

		ApiCallManager manager = ApiCallManager.getManager();
		// The outcome comes back through callFeedback, whose onSuccess moves on to adding a card.
		manager.execute(this, apiCall, callFeedback);
	}

	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(callFeedback.getApiKey(), callFeedback);
	}
}
