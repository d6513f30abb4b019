/*
 * Lets the user report a card as lost or stolen. onCreate reads the card, a token, a profile id
 * and a card id from the intent, binds the layout, looks up its views, then requests the card's
 * profile to show the mailing address. Submitting builds the report from the toggle, the
 * expiration and the description, and sends a call carrying the same token and ids. Success shows
 * a message for the chosen reason and returns to the wallet; failure offers a support phone
 * number. The toggle means stolen when checked and lost when unchecked, both when sending and when
 * wording the result.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bliss.dao.CardProfileResponse;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadProfileCall;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissReportLostOrStolen;

import gueei.binding.Command;

import java.util.HashMap;
import java.util.Map;

public class ReportLostStolenActivity extends BaseBlissActivity {

	private LostAndStolenViewModel viewModel;
	private Card card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		card = (Card) getIntent().getSerializableExtra("EXTRA_CARD");
		// The token, profile id and card id are attached to both calls.
		token = getIntent().getExtras().getString(
				"EXTRA_PROFILE_TOKEN");
		profileId = getIntent().getExtras().getString(
				"EXTRA_PROFILE_ID");
		cardId = getIntent().getExtras().getString(
				"EXTRA_CARD_ID");
		viewModel = new LostAndStolenViewModel(this);
		setAndBindRootView(R.layout.activity_report_lost_stolen, viewModel);
		// Must run after setAndBindRootView, because findViewById only finds these views once the
		// layout is set; formatAddressFromProfile and submitCommand both use them.
		viewModel.loadView();
		// Started only after the views exist, so its result can write addressLabel.
		loadBlissUserProfile();

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}

	private void loadBlissUserProfile() {
		Map<String, String> authAtts = new HashMap<String, String>();

		authAtts.put("card.number", card.cardNumber);
		authAtts.put(
				"card.profile.address.postalcode",
				card.getBlissZip());
		authAtts.put(
				"card.profile.phonelastfour",
				card.getBlissLast4Phone());
		
		// Registered here, just before the call it answers, rather than in loadFeedbackListeners.
		apiFeedbackListeners.put(getBLISSProfileCallFeedback.getApiKey(),
				getBLISSProfileCallFeedback);
		BlissLoadProfileCall loadProfileCall = (BlissLoadProfileCall) getApiCallFactory()
				.getGetBlissProfileCall(authAtts);
		// The token and ids are set on the call object directly instead of being placed in the
		// attribute map.
		loadProfileCall.authToken = token;
		loadProfileCall.profileId = profileId;
		loadProfileCall.cardId = cardId;
		
		ApiCallManager.getManager().execute(this, loadProfileCall,
				getBLISSProfileCallFeedback);

	}

	private SimpleApiCallFeedback getBLISSProfileCallFeedback = new SimpleApiCallFeedback() {
		@Override
		public void onApiCallFeedback(int feecbackCode, Bundle feedbackData) {
			switch (feecbackCode) {
			case ApiCallService.STATUS_ERROR: // error
				ackCall();
				onError(feedbackData);
				break;

			case ApiCallService.STATUS_SUCCESS: // completed
				ackCall();
				onSuccess(feedbackData);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onSuccess(Bundle feedbackData) {
			CardProfileResponse profile = (CardProfileResponse) feedbackData.
					getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			// Fills the address label first, then dismisses the loading dialog.
			viewModel.formatAddressFromProfile(profile);

			dismissLoadingDialog();
		}

		@Override
		public String getApiKey() {
			return "BLISS_TR_LOAD_PROFILE";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	private class LostAndStolenViewModel {

		public Context context;
		public ToggleButton lostOrStolenButton;
		public TextView addressLabel;
		public EditText descriptionEditText;

		public LostAndStolenViewModel(Context context) {

			this.context = context;
		}

		public void loadView() {
			lostOrStolenButton = (ToggleButton) findViewById(R.id.lostOrStolenToggle);
			descriptionEditText = (EditText) findViewById(R.id.lostStolenDescription);
			addressLabel = (TextView) findViewById(R.id.addressLabel);
		}

		/**
		 * Joins name, street lines and city-state-zip with newlines; a null or empty address2
		 * drops its line, giving three lines instead of four.
		 */
		public void formatAddressFromProfile(CardProfileResponse profile) {
			String name = profile.firstName + " " + profile.lastName;
			String addressLine1 = profile.address1;
			String addressLine2 = profile.address2;
			String cityStateZip = profile.city + " " + profile.state + " "
					+ profile.zipcode;
			if (addressLine2 != null && !addressLine2.equals("")) {
				addressLabel.setText(name + "\n" + addressLine1 + "\n"
						+ addressLine2 + "\n" + cityStateZip);
			} else {
				addressLabel.setText(name + "\n" + addressLine1 + "\n"
						+ cityStateZip);
			}
		}

		/* Button */
		public Command submitCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {

				String reason;
				// Unchecked means LOST and checked means STOLEN; reportLostOrStolenFeedback reads
				// the same toggle to word its message.
				if (!lostOrStolenButton.isChecked()) {
					reason = "LOST";
				} else {
					reason = "STOLEN";
				}
				
				HashMap<String, String> params = new HashMap<String, String>();
				HashMap<String, String> authParams = new HashMap<String, String>();
				params.put("card.number", card.cardNumber);
				// Expiration is month then year, with a one-digit month padded to two digits:
				// month "3" and year "27" give "0327", while month "11" gives "1127".
				if (card.expirationMonth.length() == 1) {
					params.put("card.expiration", "0"+ card.expirationMonth+ card.expirationYear);
				}
				else {
					params.put("card.expiration", card.expirationMonth	+ card.expirationYear);	
				}
				params.put("card.statusreasondescription", descriptionEditText.getText().toString());
				params.put("card.statusreason", reason);
				// A preset token and card id skip authentication, which would otherwise add the id.
				params.put("card.id", cardId);
				
				// authParams carry the same three attributes as the profile lookup.
				authParams.put("card.number", card.cardNumber);
				authParams.put("card.profile.address.postalcode", card.getBlissZip());
				authParams.put("card.profile.phonelastfour", card.getBlissLast4Phone());
				
				// Also done in loadFeedbackListeners; putting the same key again just replaces the
				// entry.
				apiFeedbackListeners.put(reportLostOrStolenFeedback.getApiKey(), reportLostOrStolenFeedback);
				BlissReportLostOrStolen lostAndStolenCall = (BlissReportLostOrStolen) getApiCallFactory().getBlissReportLostOrStolen(card, params, authParams);
				lostAndStolenCall.authToken = token;
				lostAndStolenCall.profileId = profileId;
				lostAndStolenCall.cardId = cardId;
				// Runs with the view model's context, which is this activity as passed in
				// onCreate.
				ApiCallManager.getManager().execute(context, lostAndStolenCall, reportLostOrStolenFeedback);
			}
		};

	}

	private SimpleApiCallFeedback reportLostOrStolenFeedback = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackData) {
			// Base success handling runs before the reason-specific message is shown.
			super.onSuccess(feedbackData);
			if (!viewModel.lostOrStolenButton.isChecked()) {
				showMessageAndGoToWallet("The card ending in " + card.lastDigits + " has been reported as lost and has been blocked from further use at this time.");
			}
			else {
				showMessageAndGoToWallet("The card ending in " + card.lastDigits + " has been reported as stolen and has been blocked from further use at this time.");
			}
		};

		@Override
		protected void onError(Bundle feedbackData) {
			// The loading dialog is dismissed here, then the error text is shown with the support
			// number to call.
			dismissLoadingDialog();
			showMessageAndCallPhone(
					getString(R.string.report_lost_stolen_error),
					getString(R.string.visa_customer_support_number), null,
					null);
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

		@Override
		public String getApiKey() {
			return "SEND_EMAIL";
		}
	};

	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(reportLostOrStolenFeedback.getApiKey(),
				reportLostOrStolenFeedback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
}
