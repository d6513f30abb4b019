/*
 * Lets a card holder enter or update the billing profile registered for a gift card, then pushes
 * it to the card-registration service and onto the stored card. onCreate reads the card and flags
 * from the intent, picks one of three profile loads, and binds CardHolderViewModel to the layout.
 * The load callbacks fill the view model, whose submit command either registers the card (with
 * CVV2) or updates the existing profile. The chosen call's feedback copies the new zip and phone
 * onto the card and sends an update-card or add-card call. Optionally the same data is saved to
 * the wallet user's own Person profile.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.person.AddressType;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.gson.person.PersonAddress;
import com.alnotia.wallet.api.gson.person.PersonPhoneNumber;
import com.alnotia.wallet.api.gson.person.PhoneNumberType;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardProfileResponse;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.validators.ComparatorValidator;
import com.alnotia.wallet.validators.EmailRegexValidator;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;
import gueei.binding.validation.ModelValidator;

import java.util.HashMap;
import java.util.Map;

public class CardHolderProfileActivity extends BaseBlissActivity
{
	//Entry Constant for triggering from adding card
	public static final String EXTRA_CALLED_FROM_ADD_CARD = "EXTRA_CALLED_FROM_ADD_CARD";
	
	/**
	 * Bundle keys under which the submit methods pass the entered zip, digit-only phone and email
	 * through ApiCallManager, so the register and update callbacks can copy them onto the card
	 * after success.
	 */
	protected static final String API_CALL_EXTRA_BLISS_ZIP = "API_CALL_EXTRA_BLISS_PROFILE";
	protected static final String API_CALL_EXTRA_BLISS_PHONE = "API_CALL_EXTRA_BLISS_PHONE";
	protected static final String API_CALL_EXTRA_BLISS_EMAIL = "API_CALL_EXTRA_BLISS_EMAIL";
	
	private EditText phoneNumber;
	private  boolean isBlissGW;
	/**
	 * True when the intent says a profile already exists for this card; together with
	 * card.isRegisteredZip() it selects update rather than register in onCreate,
	 * setValidationParameters and submitCommand.
	 */
	private  boolean profileExist;
	/**
	 * Digit count of the phone field captured in beforeTextChanged, so onTextChanged can tell a
	 * deleted formatting character (digit count unchanged) from a deleted digit.
	 */
	private int beforeTextChangeLength ;
	private ToggleButton saveYesNoToggle;
	/**
	 * Set only by loadBlissUserProfileWithToken before its call, so the profile callback knows to
	 * write the loaded phone and zip back onto the card.
	 */
	private boolean isUpdateBag;
	private TextWatcher textWatcher;
	private TextView textHeaderView;
	private EditText editTextFirstName;
	private EditText editTextLastName;
	private Card card;
	/**
	 * Wallet user profile from the READ_PERSON call; null until that call succeeds, which is why
	 * saveProfileIfNeeded may have to load it first.
	 */
	private Person person;
	private boolean isCalledFromAddCard;
	/**
	 * Pending-save flag: set when a save is requested before person is loaded, consumed and
	 * cleared by getPersonCallFeedback.
	 */
	private boolean isSaveProfile;
	private PopupInfo pinInfoPopup;
	
	/**
	 * Bound to R.layout.card_holder_profile; holds one observable per form field, annotations that
	 * state each field's rule for ModelValidator, and the commands the buttons invoke.
	 */
	private class CardHolderViewModel
	{
		/**
		 * Required-field rule: at least one character, so the empty initial value fails until the
		 * user types.
		 */
		@RegexValidator(Pattern="^.+$")
		public StringObservable cvv2 = new StringObservable("");
		public FieldValidationObservable  cvv2State;
		public BooleanObservable cvv2Visibility = new BooleanObservable(true);
		@RegexValidator(Pattern="^.+$")
		public StringObservable firstName = new StringObservable("");
		@RegexValidator(Pattern="^.+$")
		public StringObservable lastName = new StringObservable("");
		@RegexValidator(Pattern="^.+$")
		public StringObservable address1 = new StringObservable("");
		public StringObservable address2 = new StringObservable("");
		@RegexValidator(Pattern="^.+$")
		public StringObservable city = new StringObservable("");
		public Observable<String> selectedState = new Observable<String>(String.class,"");
		@ComparatorValidator(Comparator=ComparatorValidator.Comparator.GreaterThan, Value=0)
		public IntegerObservable statePosition = new IntegerObservable(0);
		/**
		 * True only for a state position above 0, so a state value that populateView cannot find
		 * in R.array.states leaves the position at 0 and validation fails.
		 */
		public DependentObservable<Boolean> stateValidationState = new DependentObservable<Boolean>(Boolean.class, statePosition) 
		{
			public Boolean calculateValue(Object... dependents) throws Exception {
				return statePosition.get() > 0 ? true : false;
			}
		};
		/**
		 * Exactly five characters, for example "30301"; a ZIP+4 value fails.
		 */
		@RegexValidator(Pattern="^.{5}$")
		public StringObservable zipCode = new StringObservable("");
		@EmailRegexValidator(ErrorMessagRes=R.string.invalid_email_message, Pattern="^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$")
		public StringObservable email = new StringObservable("");
		/**
		 * Matches the display form the phone watcher builds, for example "(555) 123-4567"; digits
		 * alone such as "5551234567" fail.
		 */
		@RegexValidator(Pattern="^\\(?(\\d{3})\\)[ ](\\d{3})[-](\\d{4})$")
		public StringObservable  phone = new StringObservable("");
		
		public DependentObservable<Boolean> isSubmitValid;
		
		public FieldValidationObservable firstNameValidationState;
		public FieldValidationObservable lastNameValidationState;
		public FieldValidationObservable address1ValidationState;
		public FieldValidationObservable cityValidationState;
		public FieldValidationObservable zipCodeValidationState;
		public FieldValidationObservable phoneValidationState;
		
		/**
		 * Each validation observable links a field name to its observable for
		 * FieldValidationObservable; setValidationParameters later groups them into isSubmitValid,
		 * so it must run after this constructor.
		 */
		public CardHolderViewModel(Context context)
		{
			this.firstNameValidationState = new FieldValidationObservable(this, "firstName", this.firstName, this.firstName);
			this.lastNameValidationState = new FieldValidationObservable(this, "lastName", this.lastName, this.lastName);
			this.address1ValidationState = new FieldValidationObservable(this, "address1", this.address1, this.address1);
			this.cityValidationState = new FieldValidationObservable(this, "city", this.city, this.city);
			this.zipCodeValidationState = new FieldValidationObservable(this, "zipCode", this.zipCode, this.zipCode);
			this.cvv2State = new FieldValidationObservable(this, "cvv2", this.cvv2, this.cvv2);
			this.phoneValidationState = new FieldValidationObservable(this, "phone", this.phone, this.phone);
		}
		
		/**
		 * Fills the form from an existing card profile for the update path. First and last name
		 * are locked because generateUpdateProfile never sends them. The email comes from the
		 * card, not from the response.
		 */
		public void populateView(CardProfileResponse user)
		{
			
				editTextFirstName.setEnabled(false);
				editTextLastName.setEnabled(false);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			 
			this.firstName.set(user.firstName);
			this.lastName.set(user.lastName);
			this.address1.set(user.address1);
			this.address2.set(user.address2);
			this.city.set(user.city);
			this.selectedState.set(user.state);
			// Finds the index of the state in the spinner array; if no entry matches,
			// statePosition keeps its current value, which starts at 0 and fails
			// stateValidationState.
			for(int i = 0, l = getResources().getStringArray(R.array.states).length; i< l ; i++)
			{
				if (getResources().getStringArray(R.array.states)[i].equals(user.state))
				{
					this.statePosition.set(i);
					break;
				}
			}
			this.email.set(card.getBlissEmail());
			this.phone.set(formatPhoneNumber(user.homephone.toString()));
			this.zipCode.set(user.zipcode);
			this.cvv2Visibility.set(false);
			textHeaderView.setText(R.string.card_holder_profile_update_header);
			

			
			// Replaces the grouping made in setValidationParameters with a whole-model check that
			// leaves out cvv2, which is hidden on this path.
			this.isSubmitValid = new DependentObservable<Boolean>(Boolean.class, this.firstName, this.lastName, this.address1, this.city, this.statePosition, this.zipCode, this.phone)
			{
				public Boolean calculateValue(Object... args) throws Exception {
					return ModelValidator.ValidateModel(CardHolderViewModel.this).isValid();
				}
				
			};
		}
		
		/**
		 * Fills the form from the wallet user's Person on the register path. Here cvv2 stays
		 * visible and is part of the submit check, because registration sends it.
		 */
		private void populateView(Person person) {
			
			this.firstName.set(person.summary.firstName);
			this.lastName.set(person.summary.lastName);
			this.city.set(person.summary.city);
			this.selectedState.set(person.summary.stateOrProvince);
			for(int i = 0, l = getResources().getStringArray(R.array.states).length; i< l ; i++)
			{
				if (getResources().getStringArray(R.array.states)[i].equals(person.summary.stateOrProvince))
				{
					this.statePosition.set(i);
					break;
				}
			}
			this.email.set(person.summary.emailAddress);
			// Streets are stored as "address1|address2", the form saveProfileData writes. "12 Main
			// St|Apt 4" fills both fields. "12 Main St|" yields one element because split drops
			// trailing empty strings, so address2 is left unchanged. Parts after the second are
			// ignored.
			if(person.details.getPreferredAddress() !=null){
			 this.zipCode.set(person.details.getPreferredAddress().postalCode);
			 String[] addresses = person.details.getPreferredAddress().street.split("\\|");
			  for(int i=0;i<addresses.length; i++){
				if(i == 0){
					this.address1.set(addresses[0]);							
				}else if(i==1){
					this.address2.set(addresses[1]);
				}
				
			}}
			
			setTitle(R.string.card_holder_profile_title);			
			if(person.summary.phoneNumber!=null){
			this.phone.set(formatPhoneNumber(person.summary.phoneNumber.toString()));
			}
			this.cvv2Visibility.set(true);
			
			this.isSubmitValid = new DependentObservable<Boolean>(Boolean.class, this.cvv2,this.firstName, this.lastName, this.address1, this.city, this.statePosition, this.zipCode, this.phone)
			{
				public Boolean calculateValue(Object... args) throws Exception {
					return ModelValidator.ValidateModel(CardHolderViewModel.this).isValid();
				}
				
			};
			
		}

		/**
		 * Builds the "(xxx) xxx-xxxx" display form from formatPhone's digits, which are capped at
		 * 10. For example, "555-123-4567" becomes "(555) 123-4567" and "5551" becomes "(555) 1".
		 * Fewer than three digits give an empty string. The loop body runs exactly once.
		 */
		private String formatPhoneNumber(final String number) 
		{		
			final String phoneNumber = formatPhone(number);
			String formattedPhoneNumber = "";
			for(int x =0; x<1;x++) {
				if(phoneNumber.length() >=3 ) {
					formattedPhoneNumber +=String.format("(%s)", phoneNumber.substring(0, 3));
					if(phoneNumber.length() >= 6) {
						formattedPhoneNumber +=String.format(" %s", phoneNumber.substring(3, 6));
						if(phoneNumber.length() > 6) {
							formattedPhoneNumber +=String.format("-%s", phoneNumber.substring(6));
						}
					}else{
						formattedPhoneNumber +=String.format(" %s", phoneNumber.substring(3));
					}
				}
			}
			return formattedPhoneNumber;
		}
		
		/**
		 * When the screen was opened from adding a card, cancel goes back through onGWBackPressed;
		 * otherwise it opens card details.
		 */
		public Command cancelCommand = new Command()
		{
			public void Invoke(View view, Object... args) 
			{
				if (isCalledFromAddCard)
				{
					onGWBackPressed();
					return;
				}
				goToCardDetails();
			}
		};
		
		public Command showInfoCommand = new Command()
		{
			public void Invoke(View view, Object... args) 
			{
				pinInfoPopup.show(view);
			}
		};
		
		/**
		 * Same test as setValidationParameters and onCreate: a card with no registered zip and no
		 * existing profile is registered; every other card has its profile updated.
		 */
		public Command submitCommand = new Command()
		{
			public void Invoke(View view, Object... args) 
			{
				if (!card.isRegisteredZip() && !profileExist)
				{
					register();
				}
				else
				{
					updateProfile();
				}
			}
		};
		
		/**
		 * Authenticates with the card number and the zip and phone last four already stored on the
		 * card, and sends only the address and phone fields. saveProfileIfNeeded runs right after
		 * dispatch, so the wallet save does not wait for this call's result.
		 */
		private void updateProfile()
		{			
			Map<String,String> blissProfile = this.generateUpdateProfile();
			
			Map<String, String> authAtts = new HashMap<String, String>();
			authAtts.put("card.number", card.cardNumber);
			authAtts.put("card.profile.address.postalcode", card.getBlissZip());
			authAtts.put("card.profile.phonelastfour", card.getBlissLast4Phone());
			
			ApiCall<?> apiCall = getApiCallFactory().getUpdateBlissCall(authAtts, blissProfile);
			Bundle extras = new Bundle();
			extras.putString(API_CALL_EXTRA_BLISS_ZIP, this.zipCode.get());
			extras.putString(API_CALL_EXTRA_BLISS_PHONE, formatPhone(this.phone.get()));
			// The false argument and the extras bundle are passed through; updateBLISSCallFeedback
			// reads the zip and phone back from the bundle it receives.
			ApiCallManager.getManager().execute(CardHolderProfileActivity.this, apiCall, updateBLISSCallFeedback, false, extras);
			this.saveProfileIfNeeded();
		}
		
		/**
		 * Registration sends the card attributes, including the CVV2, plus the full profile. The
		 * email also goes in the extras, because registerBLISSCallFeedback stores it on the card.
		 */
		private void register()
		{
			Map<String,String> blissCard = this.generateCardAtts();
			Map<String,String> blissProfile = this.generateProfile();
			ApiCall<?> apiCall = getApiCallFactory().getRegisterBlissCall(blissCard, blissProfile);
			Bundle extras = new Bundle();
			extras.putString(API_CALL_EXTRA_BLISS_ZIP, this.zipCode.get());
			extras.putString(API_CALL_EXTRA_BLISS_PHONE, formatPhone(this.phone.get()));
			extras.putString(API_CALL_EXTRA_BLISS_EMAIL, this.email.get());
			ApiCallManager.getManager().execute(CardHolderProfileActivity.this, apiCall, registerBLISSCallFeedback, false, extras);
			this.saveProfileIfNeeded();
		}
		
		private Map<String,String> generateCardAtts()
		{
			Map<String,String> cardAtts = new HashMap<String,String>();
			cardAtts.put("card.number", card.cardNumber);
			// Month and year are concatenated with no separator; this code adds no zero padding to
			// the month.
			cardAtts.put("card.expiration", String.valueOf(card.getExpirationMonth()) + card.expirationYear);
			cardAtts.put("card.cvv2", this.cvv2.get());
			return cardAtts;
		}
		
		private Map<String,String> generateProfile()
		{
			Map<String,String> profile = new HashMap<String,String>();
			profile.put("user.profile.title", "NONE");
			profile.put("user.profile.firstname", this.firstName.get());
			profile.put("user.profile.lastname", this.lastName.get());
			profile.put("user.profile.address.address1", this.address1.get());
			// address2 is optional, so a null or blank value leaves the key out of the request
			// instead of sending an empty string.
			if (this.address2.get() != null && !this.address2.get().trim().equals(""))
			{
				profile.put("user.profile.address.address2", this.address2.get());
			}
			profile.put("user.profile.address.city", this.city.get());
			profile.put("user.profile.address.state", this.selectedState.get());
			profile.put("user.profile.address.postalcode", this.zipCode.get());
			profile.put("user.profile.address.country", "USA");
			profile.put("user.preferences.communication.emailaddress", this.email.get());
			// Sent as digits only: formatPhone turns "(555) 123-4567" into "5551234567".
			profile.put("user.profile.homephone", formatPhone(this.phone.get()));
			return profile;
		}
		
		/**
		 * The update request sends no name or email, which is why
		 * populateView(CardProfileResponse) disables the name fields.
		 */
		private Map<String,String> generateUpdateProfile()
		{
			Map<String,String> profile = new HashMap<String,String>();
			profile.put("card.profile.address.address1", this.address1.get());
			if (this.address2.get() != null && !this.address2.get().trim().equals(""))
			{
				profile.put("card.profile.address.address2", this.address2.get());
			}
			profile.put("card.profile.address.city", this.city.get());
			profile.put("card.profile.address.state", this.selectedState.get());
			profile.put("card.profile.address.zipcode", this.zipCode.get());
			profile.put("card.profile.address.country", "USA");
			profile.put("card.profile.homephone", formatPhone(this.phone.get()));
			return profile;
		}
		
		/**
		 * Runs only when the save toggle is checked. If person has not been loaded yet, the flag
		 * is set before the load starts, so getPersonCallFeedback finds it and calls
		 * saveProfileData once person arrives.
		 */
		private void saveProfileIfNeeded()
		{
			if (CardHolderProfileActivity.this.saveYesNoToggle.isChecked() == true)
			{
				if (person == null)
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
		
		/**
		 * Edits the loaded Person in place, since newPerson is the same reference as person. It
		 * then sends it with no feedback listener. The address and phone that get changed are the
		 * preferred ones; when none exists, a preferred HOME address or OTHER phone is created and
		 * added.
		 */
		private void saveProfileData()
		{
			Person newPerson = person;
			newPerson.summary.firstName = this.firstName.get();
			newPerson.summary.lastName = this.lastName.get();
			PersonAddress newAddress = newPerson.details.getPreferredAddress();
			if (newAddress != null)
			{
				newAddress.stateOrProvince = this.selectedState.get();
				newAddress.postalCode = this.zipCode.get();
				newAddress.city = this.city.get();
				// Joined with "|" so populateView(Person) can split it back into the two address
				// fields; an empty address2 gives "12 Main St|".
				newAddress.street = this.address1.get() + "|" + address2.get();
			}
			else
			{
				newAddress = new PersonAddress();
				newAddress.addressType = AddressType.HOME;
				newAddress.stateOrProvince = this.selectedState.get();
				newAddress.postalCode = this.zipCode.get();
				newAddress.isPreferred = true;
				newAddress.city = this.city.get();
				newAddress.street = this.address1.get() + "|" + address2.get();
				newPerson.details.addresses.add(newAddress);
			}
			
			PersonPhoneNumber newPhone = newPerson.details.getPreferredPhone();
			if (newPhone == null)
			{
				newPhone = new PersonPhoneNumber();
				newPhone.phoneNumberType = PhoneNumberType.OTHER;
				newPhone.isPreferred = true;
				newPerson.details.phoneNumbers.add(newPhone);
			}
			newPhone.phoneNumber = formatPhone(this.phone.get());
			
			ApiCall<?> apiCall = getApiCallFactory().getUpdateProfileCall(newPerson);
			ApiCallManager.getManager().execute(CardHolderProfileActivity.this, apiCall, null);
		}
	
		

		/**
		 * Must run after onCreate reads card and profileExist. The update path leaves cvv2State
		 * out of the submit check because populateView hides the CVV2 field there, while
		 * registration requires it.
		 */
		public void setValidationParameters()
		{
			
			if (card.isRegisteredZip() || profileExist)
			{
				this.isSubmitValid = new SubmitValidationObservable(
						this.firstNameValidationState, this.lastNameValidationState,
						this.address1ValidationState, this.cityValidationState,
						this.zipCodeValidationState,
						this.phoneValidationState,
						this.stateValidationState);
			}
			else
			{
				this.isSubmitValid = new SubmitValidationObservable(
						this.firstNameValidationState, this.lastNameValidationState,
						this.address1ValidationState, this.cityValidationState, 
						this.zipCodeValidationState, 
						this.phoneValidationState,this.cvv2State,
						this.stateValidationState);
			}
		}
	}
	
	private CardHolderViewModel vM;

	/**
	 * Strips parentheses, spaces, dashes and plus signs, then keeps at most the first 10
	 * characters. For example, "(555) 123-45678" becomes "55512345678", which is cut to
	 * "5551234567".
	 */
	private String formatPhone(String phoneNumber) {
		String localPhoneStr = phoneNumber.replace("(", "").replace(")", "").replace(" ", "").replace("-","").replace("+", "");
		if (localPhoneStr.length() > 10)
			localPhoneStr = localPhoneStr.substring(0,10);
		
		return localPhoneStr;
	}
	
	/**
	 * Same stripping as formatPhone but without the 10-character cap, so the watcher can detect
	 * that the field has gone past 10 digits.
	 */
	private int getPhoneLength(String phoneNumber) {
		String localPhoneStr = phoneNumber.replace("(", "").replace(")", "").replace(" ", "").replace("-","").replace("+", "");
		return localPhoneStr.length();
	}
	
	private SimpleApiCallFeedback getPersonCallFeedback = new SimpleApiCallFeedback()
	{
		@Override
		protected void onSuccess(Bundle bundle) 
		{
			// Stored even on the update path, where it is needed only for an optional later save.
			person = (Person) bundle.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			// Only the register path fills the form from the wallet profile; on the update path
			// the form comes from the card profile instead.
			if (!card.isRegisteredZip() && !profileExist) vM.populateView(person);
			dismissLoadingDialog();
			// Completes a save that saveProfileIfNeeded deferred because person was not loaded
			// yet.
			if (isSaveProfile) vM.saveProfileData();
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
	private SimpleApiCallFeedback getBLISSProfileCallFeedback = new SimpleApiCallFeedback()
	{

		@Override
		protected void onSuccess(Bundle bundle) 
		{
			CardProfileResponse response = (CardProfileResponse) bundle.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			dismissLoadingDialog();
			
			if (response.isSuccess())
			{
				// The form is filled only on success; a failed load shows an error and leaves the
				// screen when the message is dismissed.
				vM.populateView(response);
				
				// Only the token-based load sets isUpdateBag. In that case the profile's home
				// phone and zip are written onto the card and saved with an update-card call that
				// has no feedback listener. The flag is cleared after every successful load.
				if (isUpdateBag)
				{
					card.setBlissPhone(response.homephone);
					card.setBlissZip(response.zipcode);
					ApiCall<?> apiCall = getApiCallFactory().getUpdateCardCall(card);
					ApiCallManager.getManager().execute(CardHolderProfileActivity.this, apiCall, null);
				}
				isUpdateBag = false;
			}
			else
			{
				showMessage(R.string.unhandled_error_message, new PopupWindow.OnDismissListener() 
				{
					@Override
					public void onDismiss() {
						onGWBackPressed();
					}
				});
			}	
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
	
	private SimpleApiCallFeedback addCardCallFeedback = new SimpleApiCallFeedback()
	{

		@Override
		protected void onSuccess(Bundle bundle) 
		{
			dismissLoadingDialog();
			// The returned bag is stored as the session bag, and the added card is looked up in it
			// by number. Whether the card now has registered attributes decides between the
			// balance check and a failure message.
			Bag updatedBag = (Bag)bundle.get(ApiCallService.EXTRA_RESULT_ENTITY);
			Card updatedCard = updatedBag.getCard(card.cardNumber);
			BHNStorage.storeSessionBag(updatedBag);
			if (updatedCard.cardHasRegisteredAttributes())
			{
				checkBalanceAndGoToWallet(updatedCard);
			}
			else
			{
				showMessage(R.string.registration_failure_add_card);
			}
		}

		@Override
		public String getApiKey() {
			return "ADD_CARD_NO_QUERY";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};
	
	private SimpleApiCallFeedback registerBLISSCallFeedback = new SimpleApiCallFeedback()
	{

		@Override
		protected void onSuccess(Bundle bundle) 
		{
			BlissXMLResponse response = (BlissXMLResponse)bundle.get(ApiCallService.EXTRA_RESULT_ENTITY);
			
			if (response.isSuccess())
			{
				// Stores on the card the values that were submitted, carried in the extras, and
				// marks the card's source as GOWALLET.
				card.setBlissEmail(bundle.getString(API_CALL_EXTRA_BLISS_EMAIL));
				card.setBlissPhone(bundle.getString(API_CALL_EXTRA_BLISS_PHONE));
				card.setBlissSource("GOWALLET");
				card.setBlissZip(bundle.getString(API_CALL_EXTRA_BLISS_ZIP));
				// In the add-card flow the card is added to the wallet next; otherwise the
				// existing card is updated and updateCardFeedback finishes the flow.
				if (isCalledFromAddCard)
				{
					addCard(card);
				}
				else
				{
					ApiCall<?> apiCall = getApiCallFactory().getUpdateCardCall(card);
					ApiCallManager.getManager().execute(CardHolderProfileActivity.this, apiCall, updateCardFeedback);
				}
			}
			else if ("CRD_170".equals(response.getBlissErrorMessageFromResponse()))
			{
				dismissLoadingDialog();
				showMessage(R.string.bliss_cvv2_no_match_message);
			}
			else
			{
				dismissLoadingDialog();
				showMessage(R.string.bliss_unhandled_message);
			}		
		}
		
		@Override
		protected void onError(Bundle feedbackData)
		{
			// In the add-card flow an error still adds the card, without the registration data;
			// otherwise the base class handles the error.
			if (isCalledFromAddCard)
			{
				addCard(card);
			}
			else
			{
				super.onError(feedbackData);
			}
			
		}

		@Override
		public String getApiKey() {
			return "BLISS_TR_REGISTER";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
		
	};
	
	private SimpleApiCallFeedback updateBLISSCallFeedback = new SimpleApiCallFeedback()
	{

		@Override
		protected void onSuccess(Bundle bundle) 
		{
			BlissXMLResponse response = (BlissXMLResponse)bundle.get(ApiCallService.EXTRA_RESULT_ENTITY);
			// On success only the phone and zip change on the card, because the update request
			// carries no email.
			if (response.isSuccess())
			{
				card.setBlissPhone(bundle.getString(API_CALL_EXTRA_BLISS_PHONE));
				card.setBlissZip(bundle.getString(API_CALL_EXTRA_BLISS_ZIP));
				ApiCall<?> apiCall = getApiCallFactory().getUpdateCardCall(card);
				ApiCallManager.getManager().execute(CardHolderProfileActivity.this, apiCall, updateCardFeedback);
			}
			else if ("CRD_161".equals(response.statusCode))
			{
				dismissLoadingDialog();
				showSendEmailDialog(getString(R.string.bliss_30_days_message), null);
			}
			else
			{
				dismissLoadingDialog();
				showMessage(R.string.bliss_unhandled_message);
			}
			
		}

		@Override
		public String getApiKey() {
			return "BLISS_TR_UPDATE_PROFILE";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};
	
	private SimpleApiCallFeedback updateCardFeedback = new SimpleApiCallFeedback()
	{

		@Override
		protected void onSuccess(Bundle bundle) 
		{
			// The final step of both the register and update paths: after the success message is
			// dismissed, the card details screen opens.
			dismissLoadingDialog();
			showMessage(R.string.bliss_updated_success_message, new PopupWindow.OnDismissListener() 
			{
				public void onDismiss() 
				{
					goToCardDetails();
				}
			});
			
		}

		@Override
		public String getApiKey() {
			return "UPDATE_CARD";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};


	
	private SimpleApiCallFeedback savePersonFeeback = new SimpleApiCallFeedback()
	{

		@Override
		protected void onSuccess(Bundle bundle) 
		{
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
	 * Callbacks are registered by API key. addCardCallFeedback is not in this list; addCard
	 * registers it just before its call.
	 */
	@Override
	protected void loadFeedbackListeners() 
	{
		apiFeedbackListeners.put(getPersonCallFeedback.getApiKey(), getPersonCallFeedback);
		apiFeedbackListeners.put(getBLISSProfileCallFeedback.getApiKey(), getBLISSProfileCallFeedback);
		apiFeedbackListeners.put(updateCardFeedback.getApiKey(), updateCardFeedback);
		apiFeedbackListeners.put(registerBLISSCallFeedback.getApiKey(), registerBLISSCallFeedback);
		apiFeedbackListeners.put(updateBLISSCallFeedback.getApiKey(), updateBLISSCallFeedback);
		apiFeedbackListeners.put(savePersonFeeback.getApiKey(), savePersonFeeback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The view model is created before the intent is read, but setValidationParameters has to
		// wait until card and profileExist are set, because it branches on both.
		this.vM = new CardHolderViewModel(this);
		card = (Card)getIntent().getSerializableExtra("EXTRA_CARD");
		isCalledFromAddCard = getIntent().getBooleanExtra(EXTRA_CALLED_FROM_ADD_CARD, false);
		profileExist = getIntent().getBooleanExtra("EXTRA_PROFILE_EXISTS", false);
		this.vM.setValidationParameters();
		this.isBlissGW = this.card.isBlissGW();
		
		// Three load paths. A card without a registered zip that has an existing profile loads it
		// by token and updates the card. Without a profile it loads the wallet Person to prefill
		// registration. A zip-registered card loads its profile using the stored zip and phone
		// last four.
		if (!card.isRegisteredZip())
		{
			if (profileExist) loadBlissUserProfileWithToken();
			else loadGoWalletProfile();
		}
		else
		{
			loadBlissUserProfile();
		}
		
		// The loads above are dispatched before the layout is bound. The populate and submit paths
		// use the views looked up below, such as editTextFirstName and textHeaderView, so those
		// lookups must complete before a callback reaches populateView.
		setAndBindRootView(R.layout.card_holder_profile, this.vM);		
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		pinInfoPopup = new PopupInfo(this, PopupInfo.BELOW, R.string.card_holder_profile_info);
		
		this.saveYesNoToggle = (ToggleButton)findViewById(R.id.saveProfileToggleButton);
		this.textHeaderView = (TextView) findViewById(R.id.card_profile_update_header);
		this.phoneNumber = (EditText) findViewById(R.id.phone);
		
		editTextFirstName  = (EditText) findViewById(R.id.firstname);
		editTextLastName = (EditText) findViewById(R.id.lastname);
		
 
		// Formats the phone field as "(xxx) xxx-xxxx" while typing
		textWatcher = new TextWatcher(){
		
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		    {
		    	beforeTextChangeLength = getPhoneLength(phoneNumber.getText().toString());
		    }

			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				 int len = getPhoneLength(phoneNumber.getText().toString());
				    if (len > 10)
				    {	
				    	// Removing the watcher before setText keeps the rewrite from re-entering
				    	// onTextChanged. Fourteen characters is the full "(xxx) xxx-xxxx" form, so
				    	// more than 10 digits cuts the text back to that length; a shorter
				    	// (unformatted) text is kept as it is.
				    	phoneNumber.removeTextChangedListener(textWatcher);
				    	String text = phoneNumber.getText().toString();
				    	phoneNumber.setText(text.substring(0, Math.min(14, text.length())));
				    	phoneNumber.addTextChangedListener(textWatcher);
				    	phoneNumber.setSelection(phoneNumber.getText().length());
				    }
				    // At three digits, typing produces "(555) ". Deleting a formatting character
				    // from "(555) " leaves the digit count at 3 with count 0, so the text drops to
				    // "55". That way backspace also removes a digit instead of the format being
				    // rebuilt.
				    if ( len == 3)
				    {
				    	String num = formatPhone(phoneNumber.getText().toString());
				    	String p = "(" + num + ") ";
				    	phoneNumber.removeTextChangedListener(textWatcher);
				    	if (count == 0 && beforeTextChangeLength == 3)
				    		phoneNumber.setText(num.substring(0, 2));
				    	else
				    		phoneNumber.setText(p);
				    	phoneNumber.addTextChangedListener(textWatcher);
				    	phoneNumber.setSelection(phoneNumber.getText().length());
				    }
				    else if (len == 6)
				    {
				    	String p = formatPhone(phoneNumber.getText().toString());
				    	if (count == 0 && beforeTextChangeLength == 6)
				    		p = "(" + p.substring(0,3) + ") " + p.substring(3, 5);
				    	else
				    		p = "(" + p.substring(0,3) + ") " + p.substring(3, 6) + "-";
				    	phoneNumber.removeTextChangedListener(textWatcher);
				    	phoneNumber.setText(p);
				    	phoneNumber.addTextChangedListener(textWatcher);
				    	phoneNumber.setSelection(phoneNumber.getText().length());
				    }		

				}
		    };
		    
		    phoneNumber.addTextChangedListener(textWatcher);

	}
	
	/**
	 * Always marks the target as called from add card and clears activities above an existing card
	 * details screen.
	 */
	private void goToCardDetails() {
		Intent intent = new Intent(CardHolderProfileActivity.this, CardDetailsActivity.class);
		intent.putExtra("EXTRA_CARD", card);
		intent.putExtra(EXTRA_CALLED_FROM_ADD_CARD, true);
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * In the add-card flow back behaves as usual; from any other entry it returns to the card
	 * details screen.
	 */
	@Override
	protected void onGWBackPressed() 
	{
		if (isCalledFromAddCard)
		{
			super.onGWBackPressed();
		}
		else
		{
			goToCardDetails();
		}
		
	}
	
	/**
	 * A card with an account id shows the success message with its last digits and balance, then
	 * goes to the wallet. Otherwise the product line's customer service phone is offered, if there
	 * is one. Both no-balance outcomes end in EditCardActivity.
	 */
	private void checkBalanceAndGoToWallet(final Card addedCard)
	{
		if (addedCard.accountId != null)
		{
			showMessage(getString(R.string.add_card_success_message, addedCard.lastDigits, addedCard.getStringBalance()), new PopupWindow.OnDismissListener() 
			{
				@Override
				public void onDismiss() 
				{
					goToWallet();
				}
				
			});
		}
		else
		{
			ProductLine pl = ProductLineManager.getManager().getProductLine(this, addedCard.productLineId);
			if (pl != null)
			{
				final String phone = pl.details.customerServicePhoneNumber;
				if(phone != null)
					showMessageAndCallPhone(getString(R.string.no_balance_phone_message, phone), phone, null, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(CardHolderProfileActivity.this, EditCardActivity.class);
							intent.putExtra(EXTRA_CALLED_FROM_ADD_CARD, true);
							intent.putExtra("EXTRA_CARD", addedCard);
							startActivity(intent);
						}
					});
				else
					showNoBalance(addedCard);
			}
			else
			{
				showNoBalance(addedCard);
			}
		}		
	} 
	
	private void showNoBalance(final Card card)
	{
		showMessage(R.string.no_balance_message, new PopupWindow.OnDismissListener() 
		{
			
			@Override
			public void onDismiss() {
				Intent intent = new Intent(CardHolderProfileActivity.this, EditCardActivity.class);
				intent.putExtra(EXTRA_CALLED_FROM_ADD_CARD, true);
				intent.putExtra("EXTRA_CARD", card);
				startActivity(intent);
			}
		});
	}
	
	private void loadBlissUserProfile() 
	{
		Map<String, String> authAtts = new HashMap<String, String>();
		authAtts.put("card.number", card.cardNumber);
		authAtts.put("card.profile.address.postalcode", card.getBlissZip());
		authAtts.put("card.profile.phonelastfour", card.getBlissLast4Phone());
		
		ApiCall<?> apiCall = getApiCallFactory().getGetBlissProfileCall(authAtts);
		ApiCallManager.getManager().execute(this, apiCall, getBLISSProfileCallFeedback);
	}
	
	private void loadGoWalletProfile() 
	{
		ApiCall<?> apiCall = getApiCallFactory().getGetPersonCall();
		ApiCallManager.getManager().execute(this, apiCall, getPersonCallFeedback);
	}
	
	/**
	 * Registers its feedback right before the call, since loadFeedbackListeners does not include
	 * the add-card listener.
	 */
	private void addCard(Card card)
	{
		ApiCall<?> apiCall = getApiCallFactory().getAddCardNoQueryCall(card);
		apiFeedbackListeners.put(addCardCallFeedback.getApiKey(), addCardCallFeedback);
		ApiCallManager.getManager().execute(this, apiCall, addCardCallFeedback);
	}
	
	/**
	 * The flag must be set before execute so getBLISSProfileCallFeedback sees it; the profile id
	 * and token come from the intent extras.
	 */
	private void loadBlissUserProfileWithToken() 
	{
		isUpdateBag = true;
		ApiCall<?> apiCall = getApiCallFactory().getBlissCardProfileCallUsingToken(this.getIntent().getStringExtra("EXTRA_PROFILE_ID"),this.getIntent().getStringExtra("EXTRA_PROFILE_TOKEN"));
		ApiCallManager.getManager().execute(this, apiCall, getBLISSProfileCallFeedback);
	}
}
