/*
 * Runs the screen where a user confirms exchanging a card at its quoted value. It loads the user's
 * profile, fills a bound form from it, and sends an exchange request built from the form, the
 * profile and the card's quote. Every request goes through ApiCallManager, and results reach the
 * feedback objects registered under their API keys. The card and the profile are shared state: the
 * profile must have loaded before an exchange is sent, and a quote-invalid error fetches a fresh
 * quote that replaces the card's values before the user retries. A success, or an error response
 * carrying a detail value, opens ExchangeConfirmationActivity with the amount, the email and an
 * outcome flag.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;
import com.alnotia.wallet.api.gson.exchange.ExchangeBillingAddressInfo;
import com.alnotia.wallet.api.gson.exchange.ExchangeCreditCardHolderInfo;
import com.alnotia.wallet.api.gson.exchange.ExchangeCreditCardInfo;
import com.alnotia.wallet.api.gson.exchange.ExchangeQuoteInfo;
import com.alnotia.wallet.api.gson.exchange.ExchangeRequestInfo;
import com.alnotia.wallet.api.gson.person.AddressType;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.gson.person.PersonAddress;
import com.alnotia.wallet.api.gson.person.PersonPhoneNumber;
import com.alnotia.wallet.api.gson.person.PhoneNumberType;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;
import com.alnotia.wallet.validators.ComparatorValidator;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.Observable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;
import gueei.binding.validation.ModelValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.DatePicker;

public class ExchangeQuoteActivity extends BaseActivity 
{
	
		/**
		 * Set to the activity by the view model's constructor, and used to open the date picker
		 * and to start the confirmation screen.
		 */
		private Context mContext;
		/**
		 * The card being exchanged, read from the intent's EXTRA_CARD. A new quote replaces it
		 * with a copy carrying the new values, and the exchange request and the confirmation read
		 * their amounts from it.
		 */
		private Card card;
		/**
		 * Null until the first profile load succeeds. exchangeCard, saveProfileIfNeeded,
		 * prepareExchangeCardInfo and startExchangeActivity all read it.
		 */
		private Person person;
		private EditText phoneNumber;
		private TextWatcher textWatcher;
		/**
		 * Digit count before the latest edit, so onTextChanged can tell the deletion of a
		 * separator apart from typing.
		 */
		private int beforeTextChangeLength;
		private QuoteDetailsViewModel vM;
		private PopupInfo cvvInfoPopup;
		private PopupInfo showCreditCardInfoPopup;
		private PopupInfo showExchangeInfoPopup;
		private ToggleButton saveYesNoToggle;
		private String fromActivity;
		private PopupInfo pinInfoPopup;
		/**
		 * PIN from the intent's VALID_GW_PIN extra, sent unchanged as the card holder's PIN.
		 */
		private String goWalletPIN;
		private EditText ccEditText;
		/**
		 * Set when a save is asked for before the profile has loaded. The profile callback
		 * performs the save and then clears it.
		 */
		private boolean isSaveProfile;
		/**
		 * Product line of the card, kept so onImageLoaded can check that a loaded image belongs to
		 * its logo URL.
		 */
		private ProductLine productLine = null;

	/**
	 * Handles the exchange call. Success looks for the exchanged card in the returned bag. The
	 * error paths refresh the quote, show a message or pass the code to the shared handler.
	 */
	private SimpleApiCallFeedback exchangeCardCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			// Kill the transaction dialog asap
			dismissLoadingDialog();

			// Get the response bag
			Bag responseBag = (Bag) feedbackData.get(ApiCallService.EXTRA_RESULT_ENTITY);

			// This local card shadows the field. It is the bag entry whose cardNumber matches the
			// card being exchanged, or null when none does.
			Card card = getAccquiredCard(responseBag.details.cards);
			if (card != null) {
				// Remove the card from the eligible cards
				BHNStorage.removeCardFromEligibleCards(card);
				// A matching card opens the confirmation with its transaction id and status false.
				// With no match, it opens with no id and status true.
				startExchangeActivity(card, false);

			}
			else
				startExchangeActivity(null, true);
		}

		@Override
		protected void onError(Bundle feedbackData) {
			// Kill the transaction dialog asap
			dismissLoadingDialog();
			// A quote-invalid error asks for a new quote, whose callback asks the user to confirm
			// the new value before retrying. A velocity-limit error only shows an alert.
			int errorCode = feedbackData.getInt(ApiCallService.EXTRA_ERROR_OBJECT_CODE);
			if (errorCode == ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_QUOTE_INVALID.getValue())
				getQuote();
			else if (errorCode == ExchangeAPIErrorCodes.APIErrorCodes.VELOCITY_LIMIT_REACHED.getValue()) {
				showMessage(R.string.exchange_velocity_limit_reached_alert);
			} else {
				handleError(errorCode, null, null);
			}
		}

		@Override
		protected void onError(Bundle feedbackData, ErrorResponse response) {
			// The first additional detail's value is taken as the acquire transaction id. Here
			// card is the activity's field, not a bag entry.
			String value = response.additionalDetails.get(0).value;
			dismissLoadingDialog();

			// When that value is null, the dialog is dismissed and the user stays on this screen.
			if (value != null) {
				card.setAcquireTransactionId(value);
				startExchangeActivity(card, true);
			}
		}

		@Override
		public String getApiKey() {
			return "EXCHANGE_CARD";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

	};

	/**
	 * Handles the new quote requested after a quote-invalid error.
	 */
	private SimpleApiCallFeedback getQuoteCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			// Kill the transaction dialog asap
			dismissLoadingDialog();

			// Get the quote from the response and the card from the extras
			Card responseCard = (Card) feedbackData.get(ApiCallService.EXTRA_RESULT_ENTITY);
			// The card sent in getQuote's extras comes back under the same key. The response card
			// only supplies the new cardValue, exchangeValue and quoteId.
			Card updatedCard = (Card) feedbackData.get("EXTRA_CARD");

			// Get original string card value
			String oldValue = card.getStringCardValue();

			// Get new string card value
			String newValue = responseCard.getStringCardValue();

			// Update local card object
			updatedCard.cardValue = responseCard.cardValue;
			updatedCard.exchangeValue = responseCard.exchangeValue;
			updatedCard.quoteId = responseCard.quoteId;
			// Replacing the field makes the next exchange request carry the new quoteId and
			// values. oldValue must be read before this line, or the message would show the new
			// value twice.
			card = updatedCard;

			// Show a dialog with the message and continue button
			// warning that the value has changed
			showMessageWithTitle("Your previous quote of $" + oldValue
					+ " is no longer valid. The new value for your card is $" + newValue
					+ ". Tap 'Continue' to complete your exchange.",
					getString(R.string.exchange_quote_mismatch_error_title), R.string.continue_text,
					new DialogInterface.OnClickListener() {
						// Continuing repeats the submit path with the refreshed quote: save first,
						// then exchange.
						public void onClick(DialogInterface dialog, int which) {
							vM.saveProfileIfNeeded();
							exchangeCard();
						}
					});
		}

		@Override
		protected void onError(Bundle feedbackData) {
			// Kill the transaction dialog asap
			dismissLoadingDialog();

			// Show the message as a generic error
			showMessage(R.string.unhandled_error_message);
		}

		@Override
		public String getApiKey() {
			return "GET_QUOTE";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	/**
	 * Receives the profile, both from the initial load in onCreate and from the reloads started by
	 * exchangeCard and saveProfileIfNeeded.
	 */
	private SimpleApiCallFeedback getPersonCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			person = (Person) feedbackData.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			// Each load refills every form field the profile supplies, so those values replace
			// anything typed before the reload.
			vM.populateView(person);
			ExchangeQuoteActivity.this.dismissLoadingDialog();
			// The deferred save reads the form after populateView has refilled it.
			if (isSaveProfile) {
				vM.saveProfileData();
			}
			isSaveProfile = false;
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

	/**
	 * Registered under UPDATE_PROFILE, and only closes the loading dialog. saveProfileData itself
	 * passes a null feedback object to execute.
	 */
	private SimpleApiCallFeedback savePersonFeeback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			dismissLoadingDialog();
		}

		@Override
		public String getApiKey() {
			return "UPDATE_PROFILE";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	
		/**
		 * Each listener is stored under the string its own getApiKey returns.
		 */
		@Override
		protected void loadFeedbackListeners() 
		{
			// Register all of our feedback listeners by their api key
			apiFeedbackListeners.put(getPersonCallFeedback.getApiKey(), getPersonCallFeedback);
			apiFeedbackListeners.put(savePersonFeeback.getApiKey(), savePersonFeeback);
			apiFeedbackListeners.put(exchangeCardCallFeedback.getApiKey(), exchangeCardCallFeedback);
			apiFeedbackListeners.put(getQuoteCallFeedback.getApiKey(), getQuoteCallFeedback);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			// The card must be read here, because populateView, getQuote and the request builder
			// all read the field.
			card = (Card)getIntent().getSerializableExtra("EXTRA_CARD");
			goWalletPIN = getIntent().getExtras().getString("VALID_GW_PIN");
			// The view model's constructor also sets mContext.
			vM = new QuoteDetailsViewModel(this);
			fromActivity = getIntent().getStringExtra("fromActivity");
			// The lookups below use views from the layout bound here.
			setAndBindRootView(R.layout.exchange_quote_screen , vM);
			// The profile arrives asynchronously. Until getPersonCallFeedback runs, person is null
			// and the form is empty.
			loadGoWalletProfile();
			pinInfoPopup = new PopupInfo(this, PopupInfo.BELOW, R.string.card_holder_profile_info);
			saveYesNoToggle = (ToggleButton) findViewById(R.id.saveProfileToggleButton);
			phoneNumber = (EditText) findViewById(R.id.phone);
			cvvInfoPopup = new PopupInfo(this, PopupInfo.BELOW, R.string.authenticate_card_Info_cvv);
			showCreditCardInfoPopup = new PopupInfo(this, PopupInfo.BELOW, R.string.exchange_credit_card_popup_info);
			showExchangeInfoPopup = new PopupInfo(this, PopupInfo.BELOW, R.string.exchange_card_egift_popup_info);
			// Formats the phone number as "(xxx) xxx-xxxx" while it is typed
			textWatcher = new TextWatcher() 
			{

				@Override
				public void afterTextChanged(Editable s)
				{
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after)
				{
					// Counts digits only, ignoring brackets, spaces, dashes and plus signs, so
					// typing or deleting a separator leaves the count unchanged.
					beforeTextChangeLength = getPhoneLength(phoneNumber.getText().toString());
				}

				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					int length = getPhoneLength(phoneNumber.getText().toString());

					// With more than ten digits, the text is cut to at most fourteen characters,
					// the length of (123) 456-7890.
					if (length > 10) {
						String text = phoneNumber.getText().toString();
						// The watcher is detached around each setText so the rewrite does not
						// re-enter these callbacks, then reattached. After that the cursor moves
						// to the end.
						phoneNumber.removeTextChangedListener(textWatcher);
						phoneNumber.setText(text.substring(0, Math.min(14, text.length())));
						phoneNumber.addTextChangedListener(textWatcher);
						phoneNumber.setSelection(phoneNumber.getText().length());
					}

					// Typing the third digit turns 123 into "(123) ". Deleting the trailing space
					// from "(123) " leaves three digits with count 0 and a previous count of 3, so
					// the text becomes 12, dropping the separators and the third digit.
					if (length == 3) {
						String num = formatPhone(phoneNumber.getText().toString());
						String formattedNumber = "(" + num + ") ";

						phoneNumber.removeTextChangedListener(textWatcher);
						if (count == 0 && beforeTextChangeLength == 3) {
							phoneNumber.setText(num.substring(0, 2));
						} else {
							phoneNumber.setText(formattedNumber);
						}
						phoneNumber.addTextChangedListener(textWatcher);
						phoneNumber.setSelection(phoneNumber.getText().length());
					}

					// Typing the sixth digit gives (123) 456-. Deleting the dash from (123) 456-
					// keeps six digits with count 0, so the text becomes (123) 45.
					if (length == 6) {
						String num = formatPhone(phoneNumber.getText().toString());
						String formattedNumber;

						if (count == 0 && beforeTextChangeLength == 6) {
							formattedNumber = "(" + num.substring(0, 3) + ") " + num.substring(3, 5);
						} else {
							formattedNumber = "(" + num.substring(0, 3) + ") " + num.substring(3, 6) + "-";
						}

						phoneNumber.removeTextChangedListener(textWatcher);
						phoneNumber.setText(formattedNumber);
						phoneNumber.addTextChangedListener(textWatcher);
						phoneNumber.setSelection(phoneNumber.getText().length());
					}

				}

			};
			phoneNumber.addTextChangedListener(textWatcher);
			ccEditText = (EditText) findViewById(R.id.creditcard);
			addGoogleAnalytics("Exchange Confirmation Home Screen","Exchange Confirmation Screen Interactions", null);
			getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		}

		@Override
		protected void onGWBackPressed()
		{
			super.onGWBackPressed();
		}
		
		/**
		 * Binding model for the form. Its public observables and commands are the layout's binding
		 * targets, and ModelValidator checks their validator annotations.
		 */
		private class QuoteDetailsViewModel implements ImageResourceListener 
		{

			/**
			 * The pattern ^.+$ only requires at least one character; this holds for every field
			 * marked with it.
			 */
			@RegexValidator(Pattern = "^.+$")
			public StringObservable nameOnCard = new StringObservable("");
			
			@RegexValidator(Pattern = "^.+$")
			public StringObservable creditcard = new StringObservable("");
			
			@RegexValidator(Pattern = "^.+$")
			public StringObservable expirationDate = new StringObservable("");
			
			@RegexValidator(Pattern = "^.+$")
			public StringObservable cvv2 = new StringObservable("");
			
			@RegexValidator(Pattern = "^.+$")
			public StringObservable drivinglicense = new StringObservable("");
			
			@RegexValidator(Pattern = "^.+$")
			public StringObservable address1 = new StringObservable("");
			
			/**
			 * No validator, so the second address line may stay empty.
			 */
			public StringObservable address2 = new StringObservable("");
			
			@RegexValidator(Pattern = "^.+$")
			public StringObservable city = new StringObservable("");
			
			public Observable<String> selectedState = new Observable<String>(String.class, "");
			
			/**
			 * Index into R.array.states. Index 0 fails both this validator and
			 * stateValidationState.
			 */
			@ComparatorValidator(Comparator = ComparatorValidator.Comparator.GreaterThan, Value = 0)
			public IntegerObservable statePosition = new IntegerObservable(0);
			
			public DependentObservable<Boolean> stateValidationState = new DependentObservable<Boolean>(
					Boolean.class, statePosition) 
			{
				@Override
				public Boolean calculateValue(Object... dependents) throws Exception 
				{
					return statePosition.get().intValue() > 0;
				}
			};
			
			/**
			 * Exactly five characters of any kind.
			 */
			@RegexValidator(Pattern = "^.{5}$")
			public StringObservable zipCode = new StringObservable("");		
			
			@RegexValidator(ErrorMessagRes = R.string.invalid_email_message, Pattern = "^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$")
			public StringObservable email = new StringObservable("");
			
			/**
			 * Accepts (123) 456-7890. The opening bracket is optional, but the closing bracket,
			 * space and dash are required, which is the shape the phone watcher and
			 * formatPhoneNumber produce.
			 */
			@RegexValidator(Pattern = "^\\(?(\\d{3})\\)[ ](\\d{3})[-](\\d{4})$")
			public StringObservable phone = new StringObservable("");
			
			/**
			 * Set to the product line's logo once it loads, otherwise to the generic logo.
			 */
			public Observable<Bitmap> logo = new Observable<Bitmap>(Bitmap.class);
			
			public StringObservable brandName = new StringObservable("");
			
			public StringObservable exchangeValue = new StringObservable("");
			
			public StringObservable cardValue = new StringObservable("");
			
			/**
			 * Expiration dates are held as MM/yy. The month and four-digit-year formats split a
			 * parsed date for the request.
			 */
			private static final String DATEFORMAT = "MM/yy";
			private SimpleDateFormat simpleDateFormat= new SimpleDateFormat(DATEFORMAT);
			private SimpleDateFormat monthDateFormat= new SimpleDateFormat("MM");
			private SimpleDateFormat yearDateFormat= new SimpleDateFormat("yyyy");
			/**
			 * Assigned twice: setValidationParameters builds it from the field states, and
			 * populateView replaces it with a check of the whole model.
			 */
			public DependentObservable<Boolean> isSubmitValid;
			public FieldValidationObservable fullNameValidationState; 
			public FieldValidationObservable address1ValidationState;
			public FieldValidationObservable cityValidationState;
			public FieldValidationObservable zipCodeValidationState;
			public FieldValidationObservable cvv2State;
			public FieldValidationObservable expDateState;
			public FieldValidationObservable phoneValidationState;
			public FieldValidationObservable creditCardValidateState; 
			public FieldValidationObservable drivingLicenseValidationState;
			

			public Command showCreditCardInfoCommand = new Command()
			{
				@Override
				public void Invoke(View view, Object... args)
				{
					// Show the info popup for the tapped view
					showCreditCardInfoPopup.show(view);
				}
			};
			
			public Command showExchangeInfoCommand = new Command()
			{
				@Override
				public void Invoke(View view, Object... args)
				{
					// Show the info popup for the tapped view
					showExchangeInfoPopup.show(view);
				}
			};
			

			public Command showCVVInfoCommand = new Command()
			{
				@Override
				public void Invoke(View view, Object... args) {
					cvvInfoPopup.show(view);
				}
			};
			
			/**
			 * Starts the profile save, when toggled on, before sending the exchange request.
			 */
			public Command submitCommand = new Command()
			{
				@Override
				public void Invoke(View view, Object... args) 
				{
					addGoogleAnalytics("Tapped Submit Exchange Request Button","Exchange Confirmation Screen Interactions", null);
					saveProfileIfNeeded();
					exchangeCard();
				}
			};
			
			public Command picExpDateCommand = new Command() 
			{
				@Override
				public void Invoke(View view, Object... args)
				{
					// The current MM/yy value seeds the picker on the first of that month. An
					// empty or unparsable value leaves it at today's date.
					String date = expirationDate.get();
					Calendar gC = Calendar.getInstance();
					if (date != null)
					{
						try 
						{
							Date currentDate = simpleDateFormat.parse(date);
							gC.setTime(currentDate);
						}
						catch (ParseException e) 
						{
						}
					}

					DatePickerDialog dPDialog = new DatePickerDialog(mContext, dPDialogListener, gC
							.get(Calendar.YEAR), gC.get(Calendar.MONTH), gC.get(Calendar.DAY_OF_MONTH));
					dPDialog.setCanceledOnTouchOutside(false);
					dPDialog.setCancelable(false);
					dPDialog.setTitle(R.string.add_card_datetime_dialog_title);
					dPDialog.setUpdateTitleOnChange(false);
					dPDialog.changeVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
					dPDialog.show();
				}
			};
			
			private DatePickerDialog.OnDateSetListener dPDialogListener = new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
				{
					// Only the month and year survive the MM/yy formatting, so the chosen day is
					// dropped.
					GregorianCalendar currentDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
					expirationDate.set(simpleDateFormat.format(currentDate.getTime()));
				}
			};
			
			/**
			 * mContext here is the activity's field.
			 */
			public QuoteDetailsViewModel(Context context) 
			{
				
				mContext = context;
				fullNameValidationState = new FieldValidationObservable(this,"nameOnCard", nameOnCard,nameOnCard);
				address1ValidationState = new FieldValidationObservable(this,"address1", address1,address1);
				cityValidationState 	= new FieldValidationObservable(this,"city", city,city);
				zipCodeValidationState 	= new FieldValidationObservable(this, "zipCode", zipCode,zipCode);
				cvv2State 				= new FieldValidationObservable(this,"cvv2", cvv2,cvv2);
				expDateState 			= new FieldValidationObservable(this,"expirationDate", expirationDate, expirationDate);
				phoneValidationState 	= new FieldValidationObservable(this,"phone", phone,phone);
				creditCardValidateState = new FieldValidationObservable(this,"creditcard", creditcard,creditcard);
				drivingLicenseValidationState = new FieldValidationObservable(this, "drivinglicense", drivinglicense,drivinglicense);
				// Must follow the field states above, which it reads.
				setValidationParameters();
			}

			/**
			 * Called on every profile load. It fills the form, the card amounts and the logo,
			 * rebuilds isSubmitValid and registers the card-number watcher.
			 */
			private void populateView(Person person) 
			{
				String name = new String("");
				brandName.set(card.brandName);
				setBrandLogo();
				// Joins the non-null names with one space: first A and last B give A B, and either
				// one alone gives just that name.
				if (person.summary.firstName != null) 
				{
					name += person.summary.firstName;
				}
				if (person.summary.lastName != null) 
				{
					if (name.length() > 0) 
					{
						name += " ";
					}
					name += person.summary.lastName;
				}
				nameOnCard.set(name);
				city.set(person.summary.city);
				selectedState.set(person.summary.stateOrProvince);

				// An amount with no value shows $--.-- instead of a dollar figure.
				String cardValue = card.getStringCardValue();
				if (cardValue != null)
					this.cardValue.set("$" + cardValue);
				else
					this.cardValue.set("$--.--");

				String exchangeValue = card.getStringExchangeValue();
				if (exchangeValue != null)
					this.exchangeValue.set("$" + exchangeValue);
				else
					this.exchangeValue.set("$--.--");
				
				// The first states entry equal to the profile's state sets statePosition. With no
				// match, the position keeps its previous value, which is 0 on the first load.
				String states[] = getResources().getStringArray(R.array.states);
				int statesCount = states.length;
				for (int i = 0; i < statesCount; i++) 
				{
					if (states[i].equals(person.summary.stateOrProvince)) 
					{
						statePosition.set(i);
						break;
					};
				}

				email.set(person.summary.emailAddress);
				if (person.details.getPreferredAddress() != null) 
				{
					zipCode.set(person.details.getPreferredAddress().postalCode);
					int count = 0;
					// street holds lines joined by |, as saveProfileData writes them. For example,
					// 12 Main St|Apt 4 gives address1 12 Main St and address2 Apt 4; any parts
					// after the second are ignored.
					String[] address = person.details.getPreferredAddress().street.split("\\|");
					for (count = 0; count < address.length; count++) 
					{
						if (count == 0)
						{
							address1.set(address[0]);
						} 
						else if (count == 1) 
						{
							address2.set(address[1]);
						}
					}
				}

				setTitle(R.string.title_activity_exchange_card);

				if (person.summary.phoneNumber != null) 
				{
					// Stored digits are shown as (555) 123-4567, so the phone validator accepts
					// them.
					phone.set(formatPhoneNumber(person.summary.phoneNumber.toString()));
				}

				// Recomputed when one of the listed observables changes, by validating every
				// annotated field of the model.
				isSubmitValid = new DependentObservable<Boolean>(
						Boolean.class,
						cvv2,
						nameOnCard,
						expirationDate,
						creditcard,
						address1,
						city,
						statePosition,
						zipCode,
						phone,
						drivinglicense
						) 
						{
							@Override
							public Boolean calculateValue(Object... dependents) throws Exception 
							{
								return ModelValidator.ValidateModel(QuoteDetailsViewModel.this)
										.isValid();
							}
						};
						TextView shippingAddress = (TextView) findViewById(R.id.shippingAddress);
						// The delivery line shows the profile's email through an HTML string
						// resource.
						shippingAddress.setText(Html.fromHtml(getString(R.string.exchange_quote_deliveredTo, person.summary.emailAddress)));

						// Add a text watcher to check if a space needs to be added to the cc  number.
						registerCreditCardListener();
			}
			
			/**
			 * Reformats the card number and shows a brand icon. It finds the field by the same id
			 * as ccEditText, so both names refer to that view.
			 */
			private void registerCreditCardListener()
			{
				TextView creditCardNumber = (TextView) findViewById(R.id.creditcard);
				creditCardNumber.addTextChangedListener(new TextWatcher() 
				{
					// True while the watcher's own setText is running. That nested call only
					// resets the flag, skipping both the formatting and the icon update.
					private boolean isAddingSpace = false;

					@Override
					public void afterTextChanged(Editable s)
					{
						if (!isAddingSpace)
						{
							String currentText = ccEditText.getText().toString();
							// A result that differs from the current text is written back with the
							// flag set, so the nested afterTextChanged clears the flag instead of
							// formatting again.
							String newText = Card.getSpaceFormattedCardNumber(currentText,4);

							// Check if any new data was added
							if (!newText.equals(currentText))
							{
								isAddingSpace = true;
								ccEditText.setText(newText);
							}
							// The cursor moves to the end after every user edit, whether or not
							// the text was reformatted.
							ccEditText.setSelection(ccEditText.length());
						} else {
							isAddingSpace = false;
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after)
					{
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) 
					{
						// Set the corresponding icon for the typed card if space is not being changed
						if (!isAddingSpace)
						{
							// Spaces are stripped before detecting the type, so the added grouping
							// does not affect it. An unrecognised type clears the icon.
							Card.CardType type = Card.getCardTypeFromString(s.toString().replaceAll(" ", ""));
							if (type == Card.CardType.VISA)
							{
								ccEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.checkout_visa_icon), null);
							}
							else if (type == Card.CardType.MASTERCARD)
							{
								ccEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.checkout_master_icon), null);
							}
							else if (type == Card.CardType.AMEX)
							{
								ccEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.checkout_amex_icon), null);
							}
							else if (type == Card.CardType.DISCOVER)
							{
								ccEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.checkout_discover_icon), null);
							}
							else
							{
								ccEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							}
						}
						
					}
				});
			}

			/**
			 * Formats up to ten digits. Fewer than three give an empty string, 12345 gives (123)
			 * 45, 123456 gives (123) 456, and 5551234567 gives (555) 123-4567.
			 */
			private String formatPhoneNumber(String number) 
			{
				String phoneNumber = formatPhone(number);
				String formattedPhoneNumber = new String("");
				if (phoneNumber.length() < 3) 
				{
					return formattedPhoneNumber;
				} 
				else 
				{
					formattedPhoneNumber = formattedPhoneNumber.concat(String
							.format("(%s)", phoneNumber.substring(0, 3)));
					if (phoneNumber.length() < 6) 
					{
						formattedPhoneNumber = formattedPhoneNumber.concat(String.format(" %s",
								phoneNumber.substring(3)));
					} 
					else 
					{
						formattedPhoneNumber = formattedPhoneNumber.concat(String.format(" %s",
								phoneNumber.substring(3, 6)));
						if (phoneNumber.length() > 6) 
						{
							formattedPhoneNumber = formattedPhoneNumber.concat(String.format("-%s",
									phoneNumber.substring(6)));
						}

					}
				}
				return formattedPhoneNumber;
			}

			/**
			 * A card without a product line id keeps the productLine already held.
			 */
			private void setBrandLogo()
			{
				String productLineId = card.getProductLineId();
				if (productLineId != null)
				{
					productLine = ProductLineManager.getManager().getProductLine(mContext,productLineId);
				}

				if (productLine != null)
				{
					// A product line with no logo URL loads nothing here, leaving logo as it was.
					if (productLine.getLogoURL() != null)
					{
						BitmapLRUCache.loadBitmapFromURL(ExchangeQuoteActivity.this.getBaseContext(),productLine.getEntityId(), productLine.getLogoURL(), this);
					}

				} else {
					// When no product line is found, the generic logo is shown directly.
					BitmapLRUCache.loadBitmapFromResource(ExchangeQuoteActivity.this.getBaseContext(), R.drawable.logo_generic, logo);
				}
			}

			@Override
			public void onImageLoaded(Bitmap bitmap, String url)
			{
				if (card != null)
				{
					// Only an image for the current product line's logo URL is shown; a result for
					// any other URL is ignored.
					if (productLine != null && url.equals(productLine.getLogoURL()))
					{
						logo.set(bitmap);
					}
				}
			}

			@Override
			public void onError(String message, String url)
			{
				BitmapLRUCache.loadBitmapFromResource(ExchangeQuoteActivity.this.getBaseContext(), R.drawable.logo_generic, logo);
			}

			@Override
			public void onImageLoading(String url)
			{
				// While the remote logo loads, the generic logo is shown in its place.
				BitmapLRUCache.loadBitmapFromResource(ExchangeQuoteActivity.this.getBaseContext(), R.drawable.logo_generic, logo);
			}

			/**
			 * With the toggle on but no profile loaded yet, the profile is fetched and the save is
			 * deferred to its callback. The caller's exchange is not sent until the profile has
			 * loaded (see exchangeCard).
			 */
			private void saveProfileIfNeeded()
			{
				if (saveYesNoToggle.isChecked()) 
				{
					if(person == null)
					{
						isSaveProfile = true;
						loadGoWalletProfile();
					} 
					else
					{
						saveProfileData();
					}
				}
			}

			private void saveProfileData() 
			{
				Person updated = person;

				String name = nameOnCard.get().trim();
				// The first name is everything before the first space and the last name everything
				// after the last space, so "A B C" gives "A" and "C". A name without a space is the
				// first name alone, with no last name. person is modified in place.
				int space = name.indexOf(" ");
				updated.summary.firstName = space < 0 ? name : name.substring(0, space);
				updated.summary.lastName = space < 0 ? null : name.substring(name.lastIndexOf(" ")+1, name.length());

				// The preferred address is updated in place. Without one, a new preferred HOME
				// address with the same values is added.
				PersonAddress address = updated.details.getPreferredAddress();
				if (address != null) 
				{
					address.stateOrProvince = selectedState.get();
					address.postalCode = zipCode.get();
					address.city = city.get();
					// Joined with | so populateView can split it back into two lines. An empty
					// second line leaves a trailing |.
					address.street = address1.get() + "|"+ address2.get();
				} 
				else
				{
					address = new PersonAddress();
					address.addressType = AddressType.HOME;
					address.stateOrProvince = selectedState.get();
					address.postalCode = zipCode.get();
					address.isPreferred = true;
					address.city = city.get();
					address.street = address1.get() + "|"+address2.get();
					updated.details.addresses.add(address);
				}

				// Without a preferred phone, a new preferred one of type OTHER is added. Either
				// way it stores only the characters kept by formatPhone.
				PersonPhoneNumber phoneNumber = updated.details.getPreferredPhone();
				if (phoneNumber == null) 
				{
					phoneNumber = new PersonPhoneNumber();
					phoneNumber.phoneNumberType = PhoneNumberType.OTHER;
					phoneNumber.isPreferred = true;
					updated.details.phoneNumbers.add(phoneNumber);
				}
				phoneNumber.phoneNumber = formatPhone(phone.get());

				// The person object itself is sent, already changed by the steps above.
				ApiCall<?> apiCall = getApiCallFactory().getUpdateProfileCall(updated);
				ApiCallManager.getManager().execute(ExchangeQuoteActivity.this, apiCall, null);
			}

			/**
			 * Combines each field state and stateValidationState into the submit check. Email has
			 * no state here.
			 */
			public void setValidationParameters() 
			{
				isSubmitValid = new SubmitValidationObservable(fullNameValidationState,address1ValidationState,
						cityValidationState,zipCodeValidationState,phoneValidationState,
						expDateState,cvv2State,stateValidationState,creditCardValidateState,drivingLicenseValidationState);
			}
		}

		/* Prepare the exchange card information with validated user inputs in the view model */
		private ExchangeRequestInfo prepareExchangeCardInfo()
		{
			/* Set the values for billing address info object*/
			ExchangeBillingAddressInfo billingAddress = new ExchangeBillingAddressInfo();
			billingAddress.addressLine1	= vM.address1.get();

			// A missing or blank second line is sent as null rather than as an empty string.
			if(vM.address2.get()==null || vM.address2.get().trim().isEmpty())
				billingAddress.addressLine2 = null;
				else
				billingAddress.addressLine2 = vM.address2.get();
			billingAddress.city	= vM.city.get();
			billingAddress.state	= vM.selectedState.get();
			billingAddress.zip	= vM.zipCode.get();
			/* Set the values for credit card info object*/
			ExchangeCreditCardInfo creditCardInfo = new ExchangeCreditCardInfo();
			creditCardInfo.billingAddress 			= billingAddress;
			creditCardInfo.cardNumber 				= vM.creditcard.get();
			creditCardInfo.cvv						= vM.cvv2.get();
			String dateStr							= vM.expirationDate.get();
			if(dateStr != null)
			{
				try 
				{
					// A value such as 07/26 gives expirationMonth 07 and a four-digit
					// expirationYear. An unparsable date leaves both unset.
					Date date 								= vM.simpleDateFormat.parse(dateStr);
					creditCardInfo.expirationMonth 			= vM.monthDateFormat.format(date);
					creditCardInfo.expirationYear 			= vM.yearDateFormat.format(date);	
				} 
				catch (ParseException e) 
				{	}
			}
			/* Set the values for credit card holder information */
			ExchangeCreditCardHolderInfo creditCardHolderInfo = new ExchangeCreditCardHolderInfo();
			creditCardHolderInfo.driversLicenseNumber = vM.drivinglicense.get();
			// The email comes from the profile, so person must be loaded; exchangeCard checks this
			// before calling.
			creditCardHolderInfo.emailAddress		= person.summary.emailAddress;
			creditCardHolderInfo.name				= vM.nameOnCard.get();
			// The phone is sent as digits only, so (555) 123-4567 becomes 5551234567.
			creditCardHolderInfo.phoneNumber		= formatPhone(vM.phone.get());
			creditCardHolderInfo.pin				= goWalletPIN;
			creditCardHolderInfo.creditCard			= creditCardInfo;
			/* Set the values for quote of card information  */
			ExchangeQuoteInfo quoteInfo = new ExchangeQuoteInfo();
			// The quote fields come from the card, which a fresh quote replaces after a
			// quote-invalid error.
			quoteInfo.cardValue 					= card.cardValue;
			quoteInfo.exchangeValue					= card.exchangeValue;
			quoteInfo.quoteId						= card.quoteId;
			/* Set the values for create exchange card request object*/
			ExchangeRequestInfo request = new ExchangeRequestInfo();
			request.quote = quoteInfo;
			request.cardHolder 						= creditCardHolderInfo;
			return request;
		}

		private void exchangeCard() 
		{		
			// The request and the confirmation take the email from the profile: until it has
			// loaded, it is requested again and the exchange waits for the next submit.
			if (person == null)
			{
				loadGoWalletProfile();
				return;
			}
			ExchangeRequestInfo info = prepareExchangeCardInfo();
			// The card goes to the call directly and, through its quote fields, inside info as
			// well.
			ApiCall<?> apiCall = getApiCallFactory().getExchangeCardCall(card, info);
			ApiCallManager.getManager().execute(ExchangeQuoteActivity.this, apiCall, exchangeCardCallFeedback);
		}

		private void getQuote() 
		{
			// The card also goes into the extras under EXTRA_CARD, the key getQuoteCallFeedback
			// reads back.
			ApiCall<?> getQuoteCall = getApiCallFactory().getExchangeCardQuoteCall(card);
			Bundle extras = new Bundle();
			extras.putSerializable("EXTRA_CARD", card);

			ApiCallManager.getManager().execute(ExchangeQuoteActivity.this, getQuoteCall,
					getQuoteCallFeedback, false, extras);
		}

		private String formatPhone(String mobileNumber) 
		{
			// Removes brackets, spaces, dashes and plus signs, then keeps at most the first ten
			// characters. Any other characters stay as typed.
			String s = mobileNumber.replace("(", "").replace(")", "").replace(" ","").replace("-", "").replace("+", "");
			int length = s.length();
			return length > 10 ? s.substring(0, 10) : s;
		}

		private int getPhoneLength(String mobileNumber)
		{
			// Same stripping as formatPhone but without the ten-character cap, so the watcher can
			// detect overlong input.
			return mobileNumber.replace("(", "").replace(")", "").replace(" ","").replace("-","").replace("+", "").length();
		}

		private void loadGoWalletProfile()
		{

			ApiCall<?> apiCall = getApiCallFactory().getGetPersonCall();
			// Answered by getPersonCallFeedback, which sets person and fills the form.
			ApiCallManager.getManager().execute(this, apiCall, getPersonCallFeedback);

		}
		private Card getAccquiredCard(List<Card> cards)
		{
			Card card = null;
			// Returns the first card whose number equals the current card's number, or null when
			// nothing matches or the list is empty.
			for (Card tempcard : cards) 
			{
				if (tempcard.cardNumber.equals(this.card.cardNumber)) 
				{
					card = tempcard;
					break;
				}
			}
			return card;
		}

		/**
		 * status is false only after a success with a matching card; the other two callers pass
		 * true.
		 */
		private void startExchangeActivity(Card exchangeCard, boolean status)
		{
			Intent intent = new Intent(this, ExchangeConfirmationActivity.class);
			if (exchangeCard != null) 
				intent.putExtra("transactionId",exchangeCard.acquireTransactionId());
			// The amount always comes from the card field, not from exchangeCard. person must be
			// loaded here for the email.
			intent.putExtra("transactionAmount",card.getStringExchangeValue());
			intent.putExtra("transactionEmail",person.summary.emailAddress);
			intent.putExtra("exchangeStatus",status);
			// The caller's fromActivity extra is passed on only when it was present.
			if (fromActivity != null)
				intent.putExtra("fromActivity", fromActivity);
			mContext.startActivity(intent);
		}

}
