/*
 * Screen that asks the user to confirm a previously registered card before opening a
 * card-management screen. onCreate reads the target BlissScreen from the launching intent, builds
 * a view model whose validated fields (CVV, phone last four, zip) and submit rule depend on that
 * target, and shows or hides the matching input rows. Submitting sends the card number plus the
 * target's fields through ApiCallManager. The reply arrives in the BLISS_AUTH_CARD feedback, which
 * either stores the returned profile id, token and card id and moves on via
 * transitionToNextScreen, or shows a message chosen by the error code. onCreate calls getExtras()
 * on the launching intent without a null check, so the intent must carry extras.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.util.BlissScreen;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;

import java.util.HashMap;
import java.util.Map;

/**
 * Authenticates a previously registered card with Bliss (CVV, phone and/or
 * zip code) before moving on to the requested Bliss screen.
 */
public class AuthenticateCardActivity extends BaseBlissActivity {

	private static final String TAG = AuthenticateCardActivity.class.getSimpleName();

	/**
	 * Created in onCreate once nextScreen is known, because its constructor picks which two
	 * validation states gate submission.
	 */
	private AuthenticateCardViewModel vM;
	/**
	 * Set in onCreate and reassigned from the same EXTRA_NEXT_SCREEN extra in onViewLoad and
	 * transitionToNextScreen. It decides which fields authenticateAccountWithCardNumber sends.
	 */
	private BlissScreen nextScreen;
	private PopupInfo pinInfoPopup;
	private PopupInfo cvvInfoPopup;
	private PopupInfo phoneInfoPopup;
	private PopupInfo zipInfoPopup;
	/**
	 * Taken from the EXTRA_CARD intent extra. Its cardNumber is sent for authentication, and the
	 * same object is handed on to the next screen or returned as the result.
	 */
	private Card card;
	private Intent intentCommand;

	public LinearLayout llcvv;
	public LinearLayout llphone;
	public LinearLayout llzip;

	public static final String EXTRA_SHOW_LOCK = "EXTRA_SHOW_LOCK";

	/**
	 * Feedback registered under VALIDATE_PIN. On success it only closes the loading dialog.
	 */
	private SimpleApiCallFeedback apiCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			dismissLoadingDialog();
		}

		@Override
		public String getApiKey() {
			return "VALIDATE_PIN";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	@Override
	protected void loadFeedbackListeners() {
		// Both feedbacks are stored in apiFeedbackListeners under their own getApiKey values,
		// VALIDATE_PIN and BLISS_AUTH_CARD.
		apiFeedbackListeners.put(apiCallFeedback.getApiKey(), apiCallFeedback);
		apiFeedbackListeners.put(this.getBLISSAuthenticateAccountWithCardNumberFeedback.getApiKey(),
				this.getBLISSAuthenticateAccountWithCardNumberFeedback);
	}

	private SimpleApiCallFeedback getBLISSAuthenticateAccountWithCardNumberFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			// The result extra is first read as the generic BlissXMLResponse so its success flag
			// and error code can be checked.
			BlissXMLResponse blissResponse = (BlissXMLResponse) feedbackData
					.get(ApiCallService.EXTRA_RESULT_ENTITY);

			// Closed before branching, so the dialog goes away on both success and error.
			dismissLoadingDialog();
			if (blissResponse.isSuccess()) {
				// The same result extra is read again as CardAuthResponse, which carries the ids
				// the next screen needs.
				CardAuthResponse authResponse = (CardAuthResponse) feedbackData
						.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);

				// Stored before the transition because transitionToNextScreen forwards profileId,
				// token and cardId as extras.
				profileId = authResponse.profileId;
				token = authResponse.securityToken;
				cardId = authResponse.cardId;

				// Passes the card from the launching intent, not anything from the response.
				transitionToNextScreen(card);
			} else {
				// Each known error code maps to a fixed string resource. The first two also offer
				// the customer support number through showMessageAndCallPhone. Any other code
				// shows the server's statusDescription text.
				String errorResponseCode = blissResponse.getBlissErrorMessageFromResponse();
				if ("ACS_100".equals(errorResponseCode)) {
					showMessageAndCallPhone(getString(R.string.bliss_invalid_card_message),
							getString(R.string.visa_customer_support_number), null,
							null);

				} else if ("ACS_141".equals(errorResponseCode)) {
					// Bliss Error
					showMessageAndCallPhone(getString(R.string.bliss_soft_time_out_message),
							getString(R.string.visa_customer_support_number), null,
							null);

				} else if ("ACS_140".equals(errorResponseCode)) {
					showMessage(R.string.bliss_card_authentication_failure);

				} else if ("ACS_152".equals(errorResponseCode)) {
					showMessage(R.string.bliss_cvv2_no_match_message);
				} else {
					showMessage(blissResponse.statusDescription);
				}
			}
		}

		@Override
		public String getApiKey() {
			return "BLISS_AUTH_CARD";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	/**
	 * The fields sent depend on the target screen and match what isSubmitValid checks. CHECKOUT
	 * sends the phone last four stored on the card with the typed CVV and zip. Lost/stolen screens
	 * send the typed phone and zip. All others send CVV and zip.
	 */
	private void authenticateAccountWithCardNumber() {

		Map<String, String> authAtts = new HashMap<String, String>();
		// The full card number is always sent, whatever the target screen.
		authAtts.put("card.number",  card.cardNumber);
		// For CHECKOUT the phone digits come from the stored card rather than phoneValue, because
		// the phone row stays hidden on that path.
		if (nextScreen == BlissScreen.CHECKOUT) {
			String phoneNumber = card.getBlissLast4Phone();
			authAtts.put("card.profile.phonelastfour", phoneNumber);
			authAtts.put("card.cvv2", vM.cvvValue.get());
			authAtts.put("card.profile.address.postalcode", vM.zipCodeValue.get());
		} else if ((nextScreen == BlissScreen.REPORT_LOST_STOLEN)
				|| (nextScreen == BlissScreen.TRANSACTION_HISTORY_LOST_N_STOLEN)) {

			authAtts.put("card.profile.phonelastfour", vM.phoneValue.get());
			authAtts.put("card.profile.address.postalcode", vM.zipCodeValue.get());

		} else {
			authAtts.put("card.cvv2", vM.cvvValue.get());
			authAtts.put("card.profile.address.postalcode", vM.zipCodeValue.get());

		}


		// The call is executed with getBLISSAuthenticateAccountWithCardNumberFeedback, so its
		// result is handled by that feedback's onSuccess above.
		ApiCall<?> apiCall = getApiCallFactory().getblissAuthenticateAccountWithCardNumber(
				authAtts);
		ApiCallManager.getManager().execute(this, apiCall,
				getBLISSAuthenticateAccountWithCardNumberFeedback);
	}

	public void transitionToNextScreen(Card card) {
		// The target is read again from the intent, so it matches what onCreate saw even if the
		// field has changed since.
		nextScreen = (BlissScreen) getIntent().getExtras().getSerializable(EXTRA_NEXT_SCREEN);
		boolean doTransition = false;
		Intent i = null;

		switch (nextScreen) {
			case CARDHOLDER_PROFILE:
				i = new Intent(this, CardHolderProfileActivity.class);
				doTransition = true;

				break;
			case SET_PIN:
				i = new Intent(this, SetPinVisaActivity.class);
				doTransition = true;
				break;
			case TRANSACTION_HISTORY:
				i = new Intent(this, TransactionHistoryActivity.class);
				doTransition = true;
				break;
			case REPORT_LOST_STOLEN:
				i = new Intent(this, ReportLostStolenActivity.class);
				doTransition = true;
				break;
			// ADD_CARD starts no activity. It returns the card to the caller with RESULT_OK and
			// closes this screen.
			case ADD_CARD:
				i = new Intent();
				i.putExtra("EXTRA_CARD", card);
				setResult(RESULT_OK, i);
				finish();
				break;
			// This value, and any value without a case such as CHECKOUT, leaves doTransition false
			// and i null, so nothing is started and this screen stays open.
			case TRANSACTION_HISTORY_LOST_N_STOLEN:
				break;
		}

		// i is non-null only when doTransition is true. The ids forwarded here are those stored
		// from the CardAuthResponse.
		if (doTransition) {
			i.putExtra("EXTRA_CARD", card);
			i.putExtra(EXTRA_PROFILE_EXISTS, true);
			i.putExtra(EXTRA_PROFILE_ID, profileId);
			i.putExtra(EXTRA_PROFILE_TOKEN, token);
			i.putExtra(EXTRA_CARD_ID, cardId);
			startActivity(i);
			finish();
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the view model is built, because the constructor needs it to choose the
		// submit rule.
		nextScreen = (BlissScreen) getIntent().getExtras().getSerializable(EXTRA_NEXT_SCREEN);
		vM = new AuthenticateCardViewModel(this, nextScreen);
		// The layout must be bound before the findViewById calls below, or they would find no
		// views.
		setAndBindRootView(R.layout.authenticate_card, vM);

		pinInfoPopup = new PopupInfo(this, PopupInfo.BELOW,
				R.string.validate_pin_more_info);

		cvvInfoPopup = new PopupInfo(this, PopupInfo.BELOW,
				R.string.authenticate_card_Info_cvv);

		phoneInfoPopup = new PopupInfo(this, PopupInfo.BELOW,
				R.string.authenticate_card_Info_phone);
		zipInfoPopup = new PopupInfo(this, PopupInfo.BELOW,
				R.string.authenticate_card_Info_zip);

		card = (Card) getIntent().getSerializableExtra("EXTRA_CARD");

		llcvv = (LinearLayout) findViewById(R.id.idlayoutcvv);
		llphone = (LinearLayout) findViewById(R.id.idlayoutphone);
		llzip = (LinearLayout) findViewById(R.id.idlayoutzip);
		// The default layout asks for CVV and zip. onViewLoad swaps CVV for phone on the
		// lost/stolen targets.
		llcvv.setVisibility(View.VISIBLE);
		llphone.setVisibility(View.GONE);
		llzip.setVisibility(View.VISIBLE);

		// Called last because onViewLoad changes the visibility of the llcvv, llphone and llzip
		// rows assigned just above.
		vM.onViewLoad(card);
	}

	/**
	 * Bound to the layout. It holds the input observables, their per-field validation states, the
	 * combined submit flag and the commands wired to buttons and info icons.
	 */
	private class AuthenticateCardViewModel {

		public BooleanObservable showLockBtn = new BooleanObservable(true);
		public StringObservable pin = new StringObservable("");

		@RegexValidator(Pattern = "^.+$")
		public StringObservable securitylegend = new StringObservable("");

		/**
		 * Exactly three digits: "123" passes, while "12" and "1234" fail. The phone pattern below
		 * works the same way with four digits.
		 */
		@RegexValidator(Pattern = "^\\d{3}+$")
		public StringObservable cvvValue = new StringObservable("");

		@RegexValidator(Pattern = "^\\d{4}+$")
		public StringObservable phoneValue = new StringObservable("");

		/**
		 * Exactly five digits, for example "94105".
		 */
		@RegexValidator(Pattern = "^\\d{5}$")
		public StringObservable zipCodeValue = new StringObservable("");

		public FieldValidationObservable zipCodeValidationState;
		public FieldValidationObservable phoneValidationState;
		public FieldValidationObservable cvv2ValidationState;

		private Context mContext;
		/**
		 * Combines only two field states, so a field that is hidden and empty does not block
		 * submission.
		 */
		public DependentObservable<Boolean> isSubmitValid;
		public Command nextCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				authenticateAccountWithCardNumber();
			}
		};

		public Command showPinInfoCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				pinInfoPopup.show(view);
			}
		};

		public Command showCVVInfoCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				cvvInfoPopup.show(view);
			}
		};

		public Command showPhoneInfoCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				phoneInfoPopup.show(view);
			}
		};
		public Command showZipInfoCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				zipInfoPopup.show(view);
			}
		};

		/**
		 * Hides the soft keyboard, then submits as if the next button had been pressed.
		 */
		public Command onPinSet = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

				nextCommand.Invoke(view);
			}
		};
		/**
		 * Constructor sets the Field and FormValidationObservables
		 *
		 * @param context
		 */
		public AuthenticateCardViewModel(Context context, BlissScreen nextScreenName) {
			mContext = context;
			this.zipCodeValidationState = new FieldValidationObservable(this,
					"zipCodeValue", zipCodeValue, zipCodeValue);
			this.cvv2ValidationState = new FieldValidationObservable(this,
					"cvvValue", cvvValue, cvvValue);
			this.phoneValidationState = new FieldValidationObservable(this,
					"phoneValue", phoneValue, phoneValue);
			// Lost/stolen targets validate phone and zip. Every other target, CHECKOUT included,
			// validates CVV and zip. This matches the fields shown and sent.
			if ((nextScreenName == BlissScreen.REPORT_LOST_STOLEN)
					|| (nextScreenName == BlissScreen.TRANSACTION_HISTORY_LOST_N_STOLEN))
				isSubmitValid = new SubmitValidationObservable(this.phoneValidationState, this.zipCodeValidationState);
			else
				isSubmitValid = new SubmitValidationObservable(this.cvv2ValidationState, this.zipCodeValidationState);
		}

		public void onViewLoad(Card card) {

			Bundle extras = getIntent().getExtras();
			String lastDigits = card.lastDigits;
			// Without stored lastDigits, the tail of the number is used: for "4111222233334444"
			// (length 16), substring(12) gives "4444".
			if ((card.lastDigits == null) && (card.cardNumber.length() > 4))
				lastDigits = card.cardNumber.substring(card.cardNumber.length() - 4);
			this.securitylegend.set("The card ending in " + lastDigits + " was previously registered. To manage your card registration through GoWallet, please provide the following:");
			// Sets the title for the target screen. Only the lost/stolen branch also changes which
			// input rows are visible.
			if (extras != null) {

				nextScreen = (BlissScreen) extras
						.getSerializable(EXTRA_NEXT_SCREEN);
				if (nextScreen == BlissScreen.TRANSACTION_HISTORY) {
					setTitle(getString(R.string.transaction_history_label));
				} else if (nextScreen == BlissScreen.SET_PIN) {
					setTitle(getString(R.string.set_pin_header_label));
				} else if (nextScreen == BlissScreen.CARDHOLDER_PROFILE) {
					setTitle(getString(R.string.card_holder_profile_label));
				} else if ((nextScreen == BlissScreen.REPORT_LOST_STOLEN) || (nextScreen == BlissScreen.TRANSACTION_HISTORY_LOST_N_STOLEN)) {
					if (nextScreen == BlissScreen.REPORT_LOST_STOLEN)
						setTitle(getString(R.string.card_report_lost_stolen_label));
					else
						setTitle(getString(R.string.transaction_history_label));
					// The CVV row is hidden and the phone row shown, matching the phone and zip
					// pair that isSubmitValid checks for these targets.
					llcvv.setVisibility(View.GONE);
					llphone.setVisibility(View.VISIBLE);
					llzip.setVisibility(View.VISIBLE);

				} else if (nextScreen == BlissScreen.CHECKOUT)
					setTitle(getString(R.string.authenticate_title_Verify_zip));

				else {
					setTitle(getString(R.string.gw_app_name));
				}
			}
		}
	}
}
