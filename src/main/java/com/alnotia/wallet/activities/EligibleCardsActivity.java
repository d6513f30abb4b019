/*
 * Lists the exchangeable cards stored in BHNStorage and runs the quote flow for one of them. A tap
 * requests a quote; when it arrives, its value, exchange value and quote id are copied into the
 * tapped card and the PIN status is requested. If a PIN is set, the user validates it on
 * ValidatePinActivity with an intent back to this activity carrying the card; otherwise the
 * create-PIN flow starts. An instance started with EXTRA_CARD opens the quote details at once with
 * the card and the validated PIN. Quote errors are decoded from the error data and sent to a
 * generic handler, a limit message or a quote error screen.
 */
package com.alnotia.wallet.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;
import com.alnotia.wallet.ui.adapters.EligibleCardsAdapter;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.ConfigController;

public class EligibleCardsActivity extends BaseActivity {

	private EligibleCardsAdapter eligibleCardsAdapter;
	/**
	 * The card being quoted. It is set on tap, replaced by the quoted copy, and sent on to the
	 * PIN, details and error screens.
	 */
	private Card quoteCard;

	private String goWalletPIN = "";

	/**
	 * Back always returns to ExchangeHomeActivity, clearing the screens above it, and finishes
	 * this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, ExchangeHomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(getQuoteCallFeedback.getApiKey(),
				getQuoteCallFeedback);
		apiFeedbackListeners.put(getGWPinCallFeedback.getApiKey(),
				getGWPinCallFeedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eligible_cards);

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);

		Button exchangeLearnMore = (Button) findViewById(R.id.exchangeLearnMore);
		exchangeLearnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				learnMoreTapped();
			}

		});

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("EXTRA_CARD") != null) {
			// coming back from the PIN flow with the quoted card and the validated PIN
			goWalletPIN = (String) getIntent().getExtras().get("VALID_GW_PIN");
			quoteCard = (Card) getIntent().getExtras().get("EXTRA_CARD");
			// The details screen opens before setupAdapter runs, so this list is still built
			// beneath it.
			startQuoteDetailsActivity(quoteCard);
		}

		setupAdapter();
	}

	private void setupAdapter() {
		// With no stored eligible cards or no items, the list gets no adapter and stays empty.
		if (BHNStorage.getEligibleCards() == null
				|| BHNStorage.getEligibleCards().items == null)
			return;

		ListView listView = (ListView) findViewById(R.id.eligibleCardsListView);
		eligibleCardsAdapter = new EligibleCardsAdapter(this);
		listView.setAdapter(eligibleCardsAdapter);
		eligibleCardsAdapter.populate(BHNStorage.getEligibleCards().items);
	}

	private SimpleApiCallFeedback getQuoteCallFeedback = new SimpleApiCallFeedback() {

		@Override
		public String getApiKey() {
			return "GET_QUOTE";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

		@Override
		protected void onSuccess(Bundle feedbackData) {
			dismissLoadingDialog();

			Card responseCard = (Card) feedbackData
					.get(ApiCallService.EXTRA_RESULT_ENTITY);
			// This is the card that getQuote put under EXTRA_CARD in the request data. Only the
			// three quote fields come from the response.
			Card card = (Card) feedbackData.get("EXTRA_CARD");
			card.cardValue = responseCard.cardValue;
			card.exchangeValue = responseCard.exchangeValue;
			card.quoteId = responseCard.quoteId;
			quoteCard = card;
			validatePIN(card);
		}

		@Override
		protected void onError(Bundle feedbackData) {
			dismissLoadingDialog();

			String errorDataString = feedbackData.getString(ApiCallService.EXTRA_ERROR_DATA);
			int errorCode = feedbackData.getInt(ApiCallService.EXTRA_ERROR);
			
			// the error data starts with the numeric code, followed by a space and a description
			String errorCodeString = errorDataString;
			// Only the text before the first space is parsed, so 42 Invalid card yields 42. If the
			// data is missing or not numeric, Integer.valueOf throws and the code from EXTRA_ERROR
			// is kept.
			if (errorDataString != null && errorDataString.indexOf(' ') >= 0)
				errorCodeString = errorDataString.substring(0, errorDataString.indexOf(' '));

			try {
				errorCode = Integer.valueOf(errorCodeString);
			} catch (NumberFormatException exception) {

			}

			// Codes above the number of known exchange error codes go to the generic handler.
			if (errorCode > ExchangeAPIErrorCodes.APIErrorCodes.getSize()) { // Generic error
				handleError(errorCode, null, null);
			} else {
				if (errorCode == ExchangeAPIErrorCodes.APIErrorCodes.VELOCITY_LIMIT_REACHED.getValue()) {
					String messageText = getString(R.string.exchange_limit_reached_message);

					// #n# becomes the configured limit with a singular or plural noun: a limit of
					// 1 gives 1 Card, and a limit of 3 gives 3 Cards.
					if ("1".equals(ConfigController.exchangeLimit))
						messageText = messageText.replace("#n#", String.valueOf(ConfigController.exchangeLimit) + " Card");
					else messageText = messageText.replace("#n#", String.valueOf(ConfigController.exchangeLimit) + " Cards");

					showMessageWithHeaderGoToWallet(messageText, getString(R.string.exchange_limit_reached_header), null);
				}
				else handleQuoteError(errorCode);
			}
		}
	};

	private SimpleApiCallFeedback getGWPinCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			// The result is unboxed in the if below, so the reply must carry a Boolean.
			Boolean pinSet = (Boolean) feedbackData
					.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);

			if (pinSet) {
				Intent i = new Intent(EligibleCardsActivity.this,
						ValidatePinActivity.class);
				// The destination is this activity with quoteCard attached, so the EXTRA_CARD
				// branch of onCreate handles the return.
				Intent destinationIntent = new Intent(
						EligibleCardsActivity.this, EligibleCardsActivity.class);
				destinationIntent.putExtra("EXTRA_CARD", quoteCard);
				i.putExtra("INTENT_COMMAND", destinationIntent);
				i.putExtra("ACTIVITY_FOR_RESULT", true);
				// onActivityResult does not check request code 1.
				startActivityForResult(i, 1);
			} else {
				createPin(getIntent(), quoteCard);
			}
		}

		@Override
		public String getApiKey() {
			return "READ_PERSON";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	private void validatePIN(Card card) {
		ApiCall<?> getGWPin = getApiCallFactory().getGetGWPinCall();
		Bundle data = new Bundle();
		data.putSerializable("EXTRA_CARD", card);
		ApiCallManager.getManager().execute(this, getGWPin, getGWPinCallFeedback, false, data);
	}

	private void getQuote() {
		ApiCall<?> getQuoteCall = getApiCallFactory().getExchangeCardQuoteCall(quoteCard);
		Bundle data = new Bundle();
		// The card travels with the request under EXTRA_CARD, so the quote reply can return it.
		data.putSerializable("EXTRA_CARD", quoteCard);
		ApiCallManager.getManager().execute(this, getQuoteCall, getQuoteCallFeedback, false, data);
	}

	/**
	 * Makes card the quoted card and requests its quote.
	 */
	public void getQuoteTapped(Card card) {
		quoteCard = card;
		getQuote();
	}

	private void learnMoreTapped() {
		addGoogleAnalytics("Learn More Button Tapped", "Exchangeable Card Screen Interactions", null);
		Intent intent = new Intent(this, ExchangeLearnMore.class);
		startActivity(intent);
	}

	private void startQuoteDetailsActivity(Card card) {
		Intent intent = new Intent(this, ExchangeQuoteActivity.class);
		intent.putExtra("EXTRA_CARD", card);
		intent.putExtra("VALID_GW_PIN", goWalletPIN);
		startActivity(intent);
	}

	private void handleQuoteError(int quoteErrorCode) {
		// Codes within the known range open ExchangeQuoteErrorActivity with the card and the code;
		// larger ones show the unhandled-error message.
		if (quoteErrorCode > ExchangeAPIErrorCodes.APIErrorCodes.getSize()) {
			showMessage(R.string.unhandled_error_message);
		} else {
			Intent showQuoteError = new Intent(this,
					ExchangeQuoteErrorActivity.class);
			showQuoteError.putExtra("EXTRA_CARD", quoteCard);
			showQuoteError.putExtra("QUOTE_ERROR_CODE", quoteErrorCode);
			startActivity(showQuoteError);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful validation stores the PIN. The validation screen has already opened the
		// quote details through the destination intent, so no fresh quote is requested (its reply
		// would ask for the PIN again). Any other result leaves this screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			goWalletPIN = (String) data.getExtras().get("VALID_GW_PIN");
		}
	}
}
