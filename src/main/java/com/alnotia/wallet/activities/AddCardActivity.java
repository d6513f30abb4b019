/*
 * Lets the user add a gift card to the wallet. onCreate loads the product line named in the intent
 * and picks a view model for it: one for a retailer not on the list, one for a payment network, or
 * one for a listed retailer brand. The model is bound to the add_card layout, and its observables
 * drive validation, hints, badges and the footer. Pressing add builds a Card through the model's
 * loadCard. Most cards go straight to an add call, while cards whose isBHNVisa is true first pass
 * a bag lookup, a status check and then a profile or authentication screen. Each call stores its
 * feedback object in apiFeedbackListeners under its API key before it runs.
 */
package com.alnotia.wallet.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.BagCount;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.bag.PaymentNetworkType;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.api.gson.product.RedemptionOption;
import com.alnotia.wallet.api.gson.product.SupportedFeature;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatusResponse;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.CustomBindableEditText;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BarCodeHelper;
import com.alnotia.wallet.util.BlissScreen;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;
import com.alnotia.wallet.validators.InternalModelValidator;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.IObservable;
import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.DatePicker;

public class AddCardActivity extends BaseActivity {
	/**
	 * Request codes tell the scanner result apart from the authentication result in
	 * onActivityResult; TUTORIAL_DIALOG is the id passed to showDialog and matched in
	 * onCreateDialog.
	 */
	private static final int SCAN_REQUEST = 1;
	private static final int ADD_CARD_AUTHENTICATE_REQUEST = 2;
	private static final int TUTORIAL_DIALOG = 3424;
	/**
	 * Stays null when the intent's summary has no entity id; createViewModel then builds the
	 * not-listed model, and checkBalanceAndGoToWallet skips its phone branch.
	 */
	private ProductLine productLine = null;
	/**
	 * Set once in onCreate; the feedback callbacks read it back, so they rely on onCreate having
	 * run.
	 */
	private BaseViewModel viewModel;

	/**
	 * Handles a successful add. It looks the card up again in the returned Bag by the number of
	 * the card passed in the params, so the card used afterwards carries the server's fields such
	 * as accountId and balance. A failed lookup shows the generic error.
	 */
	private SimpleApiCallFeedback addCardFeedback = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackParams) {
			Bag bag = (Bag) feedbackParams.get(ApiCallService.EXTRA_RESULT_ENTITY);
			Card card = (Card) feedbackParams.get("EXTRA_CARD");
			card = bag.getCard(card.cardNumber);
			dismissLoadingDialog();
			if (card != null)
				checkBalanceAndGoToWallet(card);
			else
				showMessage(R.string.unhandled_error_message);
		}

		@Override
		public String getApiKey() {
			return "ADD_CARD";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	/**
	 * First step for cards whose isBHNVisa is true. A count above zero means the number is already
	 * in the bag, so the user is told and nothing is added. A zero count goes on to the status
	 * check. The loading dialog is closed on every branch except that last one, where it stays up
	 * for the next call.
	 */
	private SimpleApiCallFeedback queryForCardNumber = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackParams) {
			BagCount bagCount = (BagCount) feedbackParams.get(ApiCallService.EXTRA_RESULT_ENTITY);
			// Rebuilt from the current form rather than read from the params, because
			// checkBagForCardNumber passes null params.
			Card card = viewModel.loadCard();
			if (bagCount == null) {
				dismissLoadingDialog();
				showMessage(R.string.unhandled_error_message);
			} else if (bagCount.count > 0) {
				dismissLoadingDialog();
				showMessage(R.string.add_card_already_exists_message);
			} else {
				checkBlissCardStatus(card);
			}
		}

		@Override
		public String getApiKey() {
			return "QUERY_BAG_BY_CARD_URL";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	/**
	 * Only a successful response with an ACTIVE status goes on: with no profile the user is sent
	 * to the cardholder profile screen, otherwise to authentication, whose result is handled in
	 * onActivityResult. INACTIVE, BLOCKED and RETIRED each show a message, RETIRED reusing the
	 * BLOCKED text. An unsuccessful response shows the invalid-card message.
	 */
	private SimpleApiCallFeedback checkBlissStatusFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackParams) {
			CardStatusResponse cardStatus = (CardStatusResponse) feedbackParams.get(ApiCallService.EXTRA_RESULT_ENTITY);
			Card card = (Card) feedbackParams.get("EXTRA_CARD");

			if (cardStatus.isSuccess()) {
				switch (cardStatus.cardStatus) {
				case ACTIVE:
					dismissLoadingDialog();

					if (!cardStatus.profileExists) {
						displayCardHolderProfile(card);
					} else {
						Intent i = new Intent(AddCardActivity.this, AuthenticateCardActivity.class);
						// FLAG_ACTIVITY_NO_HISTORY keeps the authentication screen out of the back
						// stack once the user leaves it.
						i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						i.putExtra("EXTRA_NEXT_SCREEN", BlissScreen.ADD_CARD);
						i.putExtra("EXTRA_CARD", card);
						startActivityForResult(i, ADD_CARD_AUTHENTICATE_REQUEST);
					}

					break;
				case INACTIVE:
					dismissLoadingDialog();
					showMessage(R.string.add_inactive_visa);
					break;
				case BLOCKED:
					dismissLoadingDialog();
					showMessage(R.string.add_blocked_visa);
					break;
				case RETIRED:
					dismissLoadingDialog();
					showMessage(R.string.add_blocked_visa);
					break;
				default:
					dismissLoadingDialog();
					showMessage(R.string.unhandled_error_message);
					break;
				}
			} else {
				dismissLoadingDialog();
				showMessage(R.string.add_invalid_visa);
			}

		}

		@Override
		public String getApiKey() {
			return "BLISS_GET_CARD_STATUS";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

	};

	private SimpleApiCallFeedback updateCardFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackParams) {
			dismissLoadingDialog();
			Card card = (Card) feedbackParams.get("EXTRA_CARD");
			goToWallet();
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

	/**
	 * Runs after authentication returns a card. It always uses the listed-retailer add call,
	 * whichever model is active, and puts the card in the params so addCardFeedback can find it
	 * again in the returned bag.
	 */
	private void addCardManually(Card card) {
		Bundle params = new Bundle();
		params.putSerializable("EXTRA_CARD", card);
		ApiCall<?> apiCall = getApiCallFactory().getAddListedRetailerCardCall(card);
		apiFeedbackListeners.put(addCardFeedback.getApiKey(), addCardFeedback);
		ApiCallManager.getManager().execute(AddCardActivity.this, apiCall, addCardFeedback, false, params);
	}

	@Override
	protected void loadFeedbackListeners() {

	}

	/**
	 * Picks one outcome, tested in this order. A card with an accountId gets the success message
	 * with its last digits and balance, then the wallet. A MAYBE balance type shows the
	 * balance-inquiry error and opens the edit screen on dismiss. A product line with a
	 * customer-service phone offers a call and then opens the edit screen. Anything else goes to
	 * showNoBalance. Every branch except the first logs a failed balance analytics event.
	 */
	private void checkBalanceAndGoToWallet(final Card card) {
		if (card.accountId != null) {
			showMessage(getString(R.string.add_card_success_message, card.lastDigits, card.getStringBalance()), new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					goToWallet();
				}
			});
		} else if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.MAYBE) {
			// A brand name of X gives the action text "Added X".
			String action = String.format("Added %s", card.brandName);
			addGoogleAnalytics(action, "Add card balance status", "Fail");

			showBalanceInquirySystemErrorMessage(getString(R.string.balance_inquiry_system_error_message), new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent i = new Intent(AddCardActivity.this, EditCardActivity.class);
					i.putExtra("EXTRA_CALLED_FROM_ADD_CARD", true);
					i.putExtra("EXTRA_CARD", card);
					startActivity(i);
				}
			});
		} else if (productLine != null) {
			// Assumes a non-null productLine always has non-null details.
			final String phone = productLine.details.customerServicePhoneNumber;
			if (phone != null) {
				String action = String.format("Added %s", card.brandName);
				addGoogleAnalytics(action, "Add card balance status", "Fail");

				showMessageAndCallPhone(getString(R.string.no_balance_phone_message, phone), phone, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent i = new Intent(AddCardActivity.this, EditCardActivity.class);
						i.putExtra("EXTRA_CALLED_FROM_ADD_CARD", true);
						i.putExtra("EXTRA_CARD", card);
						startActivity(i);
					}
				});
			} else
				showNoBalance(card);
		} else
			showNoBalance(card);
	}

	/**
	 * After the no-balance message is dismissed, cards whose isBHNVisa is true go back through the
	 * status check and may reach the profile or authentication screens. Other cards open the edit
	 * screen, flagged as coming from add card.
	 */
	private void showNoBalance(final Card card) {
		String action = String.format("Added %s", card.brandName);
		addGoogleAnalytics(action, "Add card balance status", "Fail");

		showMessage(R.string.no_balance_message, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (card.isBHNVisa()) {
					checkBlissCardStatus(card);
				} else {
					Intent i = new Intent(AddCardActivity.this, EditCardActivity.class);
					i.putExtra("EXTRA_CALLED_FROM_ADD_CARD", true);
					i.putExtra("EXTRA_CARD", card);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Started without a request code, so this activity receives no result from the profile screen.
	 */
	protected void displayCardHolderProfile(Card card) {
		Intent i = new Intent(AddCardActivity.this, CardHolderProfileActivity.class);
		i.putExtra("EXTRA_CARD", card);
		i.putExtra("EXTRA_CALLED_FROM_ADD_CARD", true);
		startActivity(i);
	}

	protected void checkBlissCardStatus(Card card) {
		// The expiry argument joins getExpirationMonth with expirationYear, month first. In
		// OpenLoopViewModel.loadCard the year is formatted with yyyy, so it is four digits.
		ApiCall<?> apiCall = getApiCallFactory().getGetBlissCardStatusCall(card.cardNumber, card.getExpirationMonth() + card.expirationYear);
		Bundle params = new Bundle();
		params.putSerializable("EXTRA_CARD", card);

		apiFeedbackListeners.put(checkBlissStatusFeedback.getApiKey(), checkBlissStatusFeedback);
		ApiCallManager
				.getManager()
				.execute(AddCardActivity.this, apiCall, checkBlissStatusFeedback,
						false, params);
	}

	/**
	 * The params are null here; queryForCardNumber rebuilds the card from the form instead.
	 */
	protected void checkBagForCardNumber(String cardNumber) {
		ApiCall<?> apiCall = getApiCallFactory().getQueryBagByCardCall(cardNumber);
		apiFeedbackListeners.put(queryForCardNumber.getApiKey(), queryForCardNumber);
		ApiCallManager.getManager().execute(AddCardActivity.this, apiCall, queryForCardNumber, false, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry EXTRA_PRODUCT_LINE_SUMMARY. productLine has to be loaded before
		// createViewModel, because the model constructors read it.
		super.onCreate(savedInstanceState);
		ProductLineSummary plSummary = (ProductLineSummary) getIntent().getSerializableExtra("EXTRA_PRODUCT_LINE_SUMMARY");
		if (plSummary.entityId != null)
			productLine = ProductLineManager.getManager().getProductLine(this, plSummary.getEntityId());
		viewModel = createViewModel();

		setAndBindRootView(R.layout.add_card, viewModel);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);

		// The visit is stored before the dialog is shown, so the tutorial stops appearing as soon
		// as showTutorials starts returning false.
		if (BHNStorage.showTutorials(this)) {
			BHNStorage.storeTutorialsVisit(this);
			showDialog(TUTORIAL_DIALOG);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only TUTORIAL_DIALOG is built here; every other id is left to the base activity.
		final Dialog tDialog;
		LayoutInflater inflater;
		View container;
		switch (id) {
		case TUTORIAL_DIALOG:
			tDialog = new Dialog(this, R.style.DialogNoTitle);
			inflater = LayoutInflater.from(this);
			container = inflater.inflate(R.layout.add_card_tutorial_dialog, null);
			tDialog.setContentView(container);
			ImageView closeButton = (ImageView) container.findViewById(R.id.closeTutorialButton);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing goes through dismissDialog, so the activity keeps the managed dialog
					// instance and can show it again.
					dismissDialog(TUTORIAL_DIALOG);
				}
			});
			break;
		default:
			tDialog = super.onCreateDialog(id);
			break;
		}
		return tDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCAN_REQUEST:
			if (resultCode == RESULT_OK) {
				// The scanned text goes through BarCodeHelper.processQRCode before it is put into
				// cardNumber. Setting cardNumber makes isAddCardEnabled recompute, because the
				// field is registered as its dependent.
				String barcode = data.getStringExtra("result");
				barcode = BarCodeHelper.processQRCode(barcode);
				viewModel.cardNumber.set(barcode);
			}
			// Returns early, so a scan result never reaches the base activity's handler.
			return;
		case ADD_CARD_AUTHENTICATE_REQUEST:
			if (resultCode == RESULT_OK) {
				// Nothing is added when the authentication screen returns without a card. This
				// case then falls into the default and reaches the base handler below.
				Card card = (Card) data.getExtras().get("EXTRA_CARD");
				if (card != null) {
					addCardManually(card);
				}
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null product line gives the not-listed model. A product line with a payment network gives
	 * the open-loop model with that network's title and logo, and an unlisted network value leaves
	 * the model null. A product line without a network gives the close-loop model, using its brand
	 * name, id and logo URL.
	 */
	public BaseViewModel createViewModel() {
		BaseViewModel model;
		if (productLine == null) {
			model = new NotListedViewModel(this);
		} else if (productLine.summary.paymentNetworkType != null) {
			switch (productLine.summary.paymentNetworkType) {
			case AMEX:
				model = new OpenLoopViewModel(this, R.string.gift_card_amex, R.drawable.logo_american_express);
				break;
			case DISCOVER:
				model = new OpenLoopViewModel(this, R.string.gift_card_discover, R.drawable.logo_discover);
				break;
			case MASTERCARD:
				model = new OpenLoopViewModel(this, R.string.gift_card_mastercard, R.drawable.logo_mastercard);
				break;
			case VISA:
				model = new OpenLoopViewModel(this, R.string.gift_card_visa, R.drawable.logo_visa);
				break;
			default:
				model = null;
				break;
			}
		} else {
			model = new CloseLoopViewModel(this, productLine.summary.brandName, productLine.getEntityId(), productLine.getLogoURL());
		}
		return model;
	}

	/**
	 * Holds every observable the bound layout reads. formLayoutId and footerLayoutId select the
	 * sub-layouts. Subclasses supply loadCard and getAddCardCall and register any extra fields
	 * that need validation.
	 */
	private abstract class BaseViewModel {
		protected Context mContext;
		public Observable<Boolean> footerVisibility = new Observable<Boolean>(Boolean.class, false);
		public Observable<Bitmap> logo = new Observable<Bitmap>(Bitmap.class);

		public IntegerObservable formLayoutId;
		public IntegerObservable footerLayoutId;
		public StringObservable title;

		protected PopupInfo firstBadgePopup;
		protected PopupInfo secondBadgePopup;

		/**
		 * Each name is passed as a string to InternalModelValidator, so it must match exactly a
		 * field that carries a RegexValidator annotation.
		 */
		private ArrayList<String> validationFieldNames = new ArrayList<String>();

		public BooleanObservable barcodeVisibility = new BooleanObservable(false);

		public BooleanObservable isPremierVisibility = new BooleanObservable(false);
		public IntegerObservable firstBadgeResId = new IntegerObservable();
		public BooleanObservable firstBadgeVisibility = new BooleanObservable(false);
		public IntegerObservable secondBadgeResId = new IntegerObservable();
		public BooleanObservable secondBadgeVisibility = new BooleanObservable(false);

		/**
		 * Accepts any 3 to 25 characters: "12" fails and "123" passes. Digits are not required.
		 */
		@RegexValidator(ErrorMessagRes = R.string.add_card_card_number_validation, Pattern = "^.{3,25}$")
		public StringObservable cardNumber = new StringObservable("");
		public StringObservable hintCardNumber = new StringObservable(getString(R.string.add_card_hint_card_number));

		/**
		 * Checked only when registered, which happens only in the close-loop model when
		 * pinRequired is true.
		 */
		@RegexValidator(ErrorMessagRes = R.string.add_card_pin_validation, Pattern = "^.+$")
		public StringObservable pin = new StringObservable("");
		public StringObservable hintPin = new StringObservable(getString(R.string.add_card_hint_pin));
		public BooleanObservable pinVisibility = new BooleanObservable(false);

		/**
		 * Reuses the pin validation message; it is registered only when the product line has an
		 * extra label.
		 */
		@RegexValidator(ErrorMessagRes = R.string.add_card_pin_validation, Pattern = "^.+$")
		public StringObservable extraAtt = new StringObservable("");
		public BooleanObservable extraAttVisibility = new BooleanObservable(false);
		public StringObservable hintExtraAtt = new StringObservable("");

		// end of common fields

		public BooleanObservable isBarCodeSupported = new BooleanObservable(false);
		// In the base model, so the open-loop form, which also sets isBarCodeSupported, can scan too.
		public Command drawableClickCommand = new Command() {
			@Override
			public void Invoke(View view, Object... params) {
				// params[0] is expected to be the DrawablePosition reported by the edit text. Only
				// the right-hand drawable starts the scanner, and its result comes back under
				// SCAN_REQUEST.
				CustomBindableEditText.DrawablePosition position = (CustomBindableEditText.DrawablePosition) params[0];
				if (position == CustomBindableEditText.DrawablePosition.RIGHT) {
					Intent intent = new Intent(mContext, CodeScannerActivity.class);
					intent.setAction("com.google.zxing.client.android.SCAN");
					intent.putExtra("scanType", CodeScannerActivity.SCAN_BAR_CODE);
					startActivityForResult(intent, SCAN_REQUEST);
				}
			}
		};

		public Command addCardCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				// Each press builds a new Card from the form. Cards whose isBHNVisa is true go to
				// the bag check with the raw cardNumber text. Other cards are added at once
				// through the subclass's call.
				Card card = loadCard();
				Bundle params = new Bundle();
				params.putSerializable("EXTRA_CARD", card);

				if (card.isBHNVisa()) {
					checkBagForCardNumber(viewModel.cardNumber.get());
				} else {
					ApiCall<?> apiCall = getAddCardCall(card);
					apiFeedbackListeners.put(addCardFeedback.getApiKey(), addCardFeedback);
					ApiCallManager.getManager().execute(AddCardActivity.this, apiCall, addCardFeedback, false, params);
				}
			}
		};

		/**
		 * Recomputed whenever a registered field changes. It stops at the first field that fails.
		 * The constructor always registers cardNumber, so the list is never empty.
		 */
		public DependentObservable<Boolean> isAddCardEnabled = new DependentObservable<Boolean>(Boolean.class) {
			@Override
			public Boolean calculateValue(Object... params) throws Exception {
				boolean valid = true;
				for (String fieldName : validationFieldNames) {
					valid = InternalModelValidator.ValidateModelField(BaseViewModel.this, fieldName).isValid();
					if (!valid) {
						break;
					}
				}
				return valid;
			}
		};

		/**
		 * Collects feature codes; setFooter reads only its size, to choose the plural form of the
		 * footer text.
		 */
		public Set<Integer> features = new HashSet<Integer>();
		public BooleanObservable featuresVisibility = new BooleanObservable(true);
		public StringObservable supportedFeaturesText = new StringObservable("");

		/**
		 * Shows the popup that setTopFeatures created for the badge next to the tapped view.
		 */
		public Command firstBadgeClick = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				firstBadgePopup.show(view);
			}
		};

		public Command secondBadgeClick = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				secondBadgePopup.show(view);
			}
		};

		/**
		 * Registers cardNumber here, so every model validates the card number.
		 */
		public BaseViewModel(final Context context, int formLayoutId, int footerLayoutId, String title) {
			mContext = context;

			this.formLayoutId = new IntegerObservable(formLayoutId);
			this.footerLayoutId = new IntegerObservable(footerLayoutId);
			this.title = new StringObservable(title);

			registerValidationField(cardNumber, "cardNumber");
		}

		protected void registerValidationField(IObservable<?> field, String fieldName) {
			// Adding the field as a dependent makes isAddCardEnabled recompute whenever the field
			// changes.
			isAddCardEnabled.addDependents(field);
			validationFieldNames.add(fieldName);
		}

		/**
		 * Uses a set, so calling this twice still counts each feature once. setTopFeatures must
		 * run before setFooter, because the footer reads firstBadgeVisibility.
		 */
		protected void setFeatures() {
			if (productLine.details.getIsPremierPartner())
				features.add(4);
			if (productLine.details.supportedFeatures.contains(SupportedFeature.REPLACEABLE_CARD))
				features.add(1);
			if (productLine.details.defaultRedemptionCharacteristics.redemptionOptions.contains(RedemptionOption.ON_LINE))
				features.add(2);
			if (productLine.details.defaultRedemptionCharacteristics.redemptionOptions.contains(RedemptionOption.IN_STORE))
				features.add(3);
			setTopFeatures();
			setFooter();
		}

		/**
		 * With two features and no balance badge, the text is the no-balance string followed by
		 * the plural features string. The footer shows when that text is non-empty or the retailer
		 * is a premier partner. An empty text leaves supportedFeaturesText unchanged.
		 */
		protected void setFooter() {
			StringBuilder footerText = new StringBuilder();

			if (!features.isEmpty()) {
				footerText.append(getResources().getQuantityString(R.plurals.add_card_supported_features, features.size()));
			}

			if (!firstBadgeVisibility.get()) {
				footerText.insert(0, getString(R.string.add_card_no_balance));
			}

			if (footerText.length() > 0) {
				supportedFeaturesText.set(footerText.toString());
			}

			isPremierVisibility.set(productLine.details.getIsPremierPartner());
			footerVisibility.set(footerText.length() > 0 || isPremierVisibility.get());
		}

		/**
		 * Hides everything but keeps the features set, so showFeatures can bring back the same
		 * badges and footer.
		 */
		protected void cleanFeatures() {
			featuresVisibility.set(false);
			firstBadgeVisibility.set(false);
			secondBadgeVisibility.set(false);
			isPremierVisibility.set(false);
			footerVisibility.set(false);
		}

		protected void showFeatures() {
			// The features area is visible only if at least one feature code was collected; badges
			// and footer are then rebuilt.
			featuresVisibility.set(!features.isEmpty());
			setTopFeatures();
			setFooter();
		}

		private void setTopFeatures() {

			// Universal balance inquiry takes precedence over partial. Neither branch sets a badge
			// back to hidden; only cleanFeatures does that.
			if (productLine.details.supportedFeatures.contains(SupportedFeature.UNIVERSAL_BALANCE_INQUIRY)) {
				firstBadgeResId.set(R.drawable.dollar_icon_green);
				firstBadgePopup = new PopupInfo(mContext, PopupInfo.BELOW, R.string.add_card_green_dollar_info);
				firstBadgeVisibility.set(true);
			} else if (productLine.details.supportedFeatures.contains(SupportedFeature.PARTIAL_BALANCE_INQUIRY)) {
				firstBadgeResId.set(R.drawable.dollar_icon_yellow);
				firstBadgePopup = new PopupInfo(mContext, PopupInfo.BELOW, R.string.add_card_yellow_dollar_info);
				firstBadgeVisibility.set(true);
			}
			if (productLine.details.supportedFeatures.contains(SupportedFeature.HAS_PHONE_SUPPORT_AT_POS)) {
				secondBadgeResId.set(R.drawable.mobile_icon);
				secondBadgeVisibility.set(true);
				secondBadgePopup = new PopupInfo(mContext, PopupInfo.BELOW, R.string.add_card_mobile_display_info);
			}
		}

		@SuppressLint("NewApi")
		protected void setCardNumberHint() {
			String label = productLine.details.getCardNumberLabel();
			if (label != null && label.length() > 0)
				hintCardNumber.set(label);
		}

		protected void setPinHint() {
			String label = productLine.details.getPinLabel();
			// pinRequired has three states. Null hides the pin field. True uses the label, or "Pin
			// #" when there is none. False appends the optional suffix, so a missing label gives
			// "Pin #" followed by that suffix.
			if (productLine.details.pinRequired != null) {
				pinVisibility.set(true);
				if (productLine.details.pinRequired) {
					if (label != null && label.length() > 0) {
						hintPin.set(label);
					} else {
						hintPin.set("Pin #");
					}
				} else {
					if (label != null && label.length() > 0)
						hintPin.set(label + getString(R.string.add_card_hint_optional));
					else
						hintPin.set("Pin #" + getString(R.string.add_card_hint_optional));
				}
			} else {
				pinVisibility.set(false);
			}
		}

		protected abstract Card loadCard();

		protected abstract ApiCall<?> getAddCardCall(Card card);
	}

	/**
	 * Used for listed retailers without a payment network. The constructor reads productLine
	 * throughout, so it needs a non-null product line with details. Pin and extra fields are
	 * validated only when the product line requires them.
	 */
	private class CloseLoopViewModel extends BaseViewModel {
		public BooleanObservable hasCardsToShow = new BooleanObservable(true);

		public CloseLoopViewModel(Context context, String title, String productLineId, String logoUrl) {
			super(context, R.layout.add_card_close_loop_form, R.layout.add_card_footer, title);
			setCardNumberHint();
			setPinHint();
			setFeatures();

			// When there is a URL, the listener shows the generic logo while the image loads and
			// then swaps in the downloaded bitmap. An error leaves the logo as it is.
			if (logoUrl != null) {
				BitmapLRUCache.loadBitmapFromURL(context, productLineId, logoUrl, imageResListener);
			} else {
				BitmapLRUCache.loadBitmapFromResource(mContext, R.drawable.logo_generic, logo);
			}
			hasCardsToShow.set(productLine.details.hasBackCards());
			isBarCodeSupported.set(productLine.details.defaultRedemptionCharacteristics.isBarCodeScanSupported);

			// The hint is set even when the extra label is null; in that case the field is hidden
			// and not validated.
			extraAttVisibility.set(productLine.details.getExtraLabel() != null);
			hintExtraAtt.set(productLine.details.getExtraLabel());

			if (productLine.details.pinRequired != null && productLine.details.pinRequired) { // pin is mandatory in this close type
				registerValidationField(pin, "pin");
			}

			if (productLine.details.getExtraLabel() != null) {
				registerValidationField(extraAtt, "extraAtt");
			}
		}

		/**
		 * Opens the card gallery with the whole product line.
		 */
		public Command showCardInfoCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				Intent intent = new Intent(mContext, CardGalleryActivity.class);
				intent.putExtra("EXTRA_PRODUCT_LINE", productLine);
				mContext.startActivity(intent);
			}
		};

		private ImageResourceListener imageResListener = new ImageResourceListener() {

			@Override
			public void onImageLoading(String imageUrl) {
				BitmapLRUCache.loadBitmapFromResource(mContext, R.drawable.logo_generic, logo);
			}

			@Override
			public void onImageLoaded(Bitmap bm, String imageUrl) {
				logo.set(bm);
			}

			@Override
			public void onError(String error, String imageUrl) {
			}
		};

		@Override
		protected Card loadCard() {
			Card card = new Card();
			card.cardNumber = cardNumber.get();
			card.brandName = productLine.summary.brandName;
			card.productLineId = productLine.getEntityId();
			card.accountType = productLine.summary.accountType;

			// A pin of only spaces, such as "  ", counts as empty and is sent as null.
			if (pin.get() == null || pin.get().trim().isEmpty())
				card.securityCode = null;
			else
				card.securityCode = pin.get();

			// Extra data goes on the card only while the extra field is visible.
			if (extraAttVisibility.get())
				card.setExtraData(extraAtt.get());
			return card;
		}

		@Override
		protected ApiCall<?> getAddCardCall(Card card) {
			return getApiCallFactory().getAddListedRetailerCardCall(card);
		}

	}

	/**
	 * Has no product line, so it overrides setFooter with an empty body and never calls the hint
	 * or feature setters, which read productLine. The required retailer name becomes the card's
	 * brand name.
	 */
	private class NotListedViewModel extends BaseViewModel {

		@RegexValidator(ErrorMessagRes = R.string.add_card_retailer_name_validation, Pattern = "^.+$")
		public StringObservable retailerName = new StringObservable("");

		@Override
		protected void setFooter() {
		}

		public NotListedViewModel(Context context) {
			super(context, R.layout.add_card_not_listed_form, R.layout.add_card_not_listed_footer, "");

			registerValidationField(retailerName, "retailerName");

			title.set(context.getString(R.string.add_card_not_listed_title));
			BitmapLRUCache.loadBitmapFromResource(context, R.drawable.logo_generic, logo);
		}

		@Override
		protected Card loadCard() {
			Card card = new Card();
			card.cardNumber = cardNumber.get();
			card.brandName = retailerName.get();

			if (pin.get() == null || pin.get().trim().isEmpty())
				card.securityCode = null;
			else
				card.securityCode = pin.get();

			return card;
		}

		@Override
		protected ApiCall<?> getAddCardCall(Card card) {
			return getApiCallFactory().getAddNotListedRetailerCardCall(card);
		}
	}

	/**
	 * Used for payment-network cards. The expiry is held as MM/yy text and split into month and
	 * four-digit year when the card is built.
	 */
	private class OpenLoopViewModel extends BaseViewModel {
		private static final String DATEFORMAT = "MM/yy";

		/**
		 * Requires exactly two digits, a slash and two digits, which is what the picker writes
		 * back.
		 */
		@RegexValidator(ErrorMessagRes = R.string.add_card_exp_date_validation, Pattern = "^\\d{2}/\\d{2}$")
		public StringObservable expirationDate = new StringObservable("");
		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMAT);
		private SimpleDateFormat monthDateFormat = new SimpleDateFormat("MM");
		private SimpleDateFormat yearDateFormat = new SimpleDateFormat("yyyy");

		public Command picExpDateCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				String date = expirationDate.get();
				// Starts at today. If the current text parses, the picker starts at that month
				// instead; text that does not parse is ignored.
				Calendar gC = Calendar.getInstance();
				if (date != null) {
					try {
						Date currentDate = simpleDateFormat.parse(date);
						gC.setTime(currentDate);
					} catch (ParseException e) {
					}
				}

				DatePickerDialog dPDialog = new DatePickerDialog(mContext, dPDialogListener, gC.get(Calendar.YEAR), gC.get(Calendar.MONTH), gC
						.get(Calendar.DAY_OF_MONTH));

				dPDialog.setCanceledOnTouchOutside(false);
				dPDialog.setCancelable(false);
				dPDialog.setTitle(R.string.add_card_datetime_dialog_title);
				dPDialog.setUpdateTitleOnChange(false);
				// show month and year, hide the day
				dPDialog.changeVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
				dPDialog.show();
			}
		};

		private DatePickerDialog.OnDateSetListener dPDialogListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The day is dropped by the MM/yy format, so only the month and the two-digit year
				// reach expirationDate. The picker's zero-based month matches GregorianCalendar.
				GregorianCalendar currentDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				expirationDate.set(simpleDateFormat.format(currentDate.getTime()));
			}
		};

		/**
		 * Bound to card-number changes. For VISA it shows or hides the features depending on
		 * isVisaBHN; for other networks it does nothing.
		 */
		public Command cardNumberChanged;

		public OpenLoopViewModel(final Context context, int titleId, int logoResId) {
			super(context, R.layout.add_card_open_loop_form, R.layout.add_card_footer, getString(titleId));

			BitmapLRUCache.loadBitmapFromResource(context, logoResId, logo);
			setCardNumberHint();
			setFeatures();
			// For VISA, cleanFeatures hides every badge and the footer until cardNumberChanged
			// sees a number with a matching prefix.
			if (productLine.summary.paymentNetworkType == PaymentNetworkType.VISA) {
				featuresVisibility.set(isVisaBHN());
				cleanFeatures();
				cardNumberChanged = new Command() {
					@Override
					public void Invoke(View view, Object... params) {
						if (isVisaBHN()) {
							showFeatures();
						} else {
							cleanFeatures();
						}
					}
				};
			} else {
				cardNumberChanged = new Command() {

					@Override
					public void Invoke(View view, Object... params) {

					}
				};
			}
			isBarCodeSupported.set(productLine.details.defaultRedemptionCharacteristics.isBarCodeScanSupported);
			registerValidationField(expirationDate, "expirationDate");
		}

		private boolean isVisaBHN() {
			// True when the number starts with one of seven fixed six-digit prefixes. cardNumber
			// starts as "", which gives false.
			return cardNumber.get().startsWith("454316") || cardNumber.get().startsWith("403446") || cardNumber.get().startsWith("435880")
					|| cardNumber.get().startsWith("470766") || cardNumber.get().startsWith("435876") || cardNumber.get().startsWith("455172")
					|| cardNumber.get().startsWith("455173");
		}

		@Override
		protected Card loadCard() {
			Card card = new Card();
			// SimpleDateFormat gives the two-digit year a full century, and yyyy writes it back
			// with four digits. If parsing fails, the expiration fields stay unset.
			String dateStr = expirationDate.get();
			if (dateStr != null) {
				try {
					Date date = simpleDateFormat.parse(dateStr);
					card.expirationYear = yearDateFormat.format(date);
					card.expirationMonth = monthDateFormat.format(date);
				} catch (ParseException e) {
				}
			}
			card.cardNumber = cardNumber.get();
			card.brandName = productLine.summary.brandName;
			card.productLineId = productLine.getEntityId();
			card.accountType = productLine.summary.accountType;

			if (pin.get() == null || pin.get().trim().isEmpty())
				card.securityCode = null;
			else
				card.securityCode = pin.get();

			if (extraAttVisibility.get())
				card.setExtraData(extraAtt.get());

			return card;
		}

		protected ApiCall<?> getAddCardCall(Card card) {
			// Copies the network type from the product line onto the card before the
			// listed-retailer add call.
			card.paymentNetworkType = productLine.summary.paymentNetworkType;
			return getApiCallFactory().getAddListedRetailerCardCall(card);
		}
	}
}
