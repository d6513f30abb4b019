/*
 * Fills data-binding observables for a card details screen from a Card and the ProductLine looked
 * up for it, and exposes commands that call support numbers, open terms, or start redemption.
 * populate must run first: it stores the card, resolves the product line (which may be null),
 * finds optional views in the hosting activity, then runs the load methods that set labels, values
 * and visibility flags. The bound views read those observables, and updateCard later copies the
 * user-edited balance, PIN, notes and extra data back into the same Card object. The commands read
 * observables and card state that populate has already set.
 */
package com.alnotia.wallet.activities.viewmodels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.activities.BaseActivity;
import com.alnotia.wallet.activities.CardTermsAndConditionsActivity;
import com.alnotia.wallet.activities.GoWalletWebActivity;
import com.alnotia.wallet.activities.RedeemCardActivity;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.gson.product.TermsAndConditions;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;

public class CardViewModel {
    /**
     * Matches each run of four digits; replaceAll with "$0 " adds a space after every group, so
     * "1234567812345678" becomes "1234 5678 1234 5678 " before the trailing space is deleted.
     */
    private static final String OPEN_LOOP_REGEX = "\\d{4}?";
    /**
     * The first alternative takes four digits at the start, and \G makes each later match begin
     * where the previous one ended. For "378282246310005" the matches are "3782", "822463" and
     * "10005", giving "3782 822463 10005 " before the trailing space is removed.
     */
    private static final String AMEX_REGEX = "^\\d{4}?|\\G\\d{6}?|\\G\\d{5}?$";
    /**
     * Formats the balance update time as abbreviated month, day, year, 12-hour time with AM/PM
     * marker, and time zone name, using the default locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy h:mm a, z");

    /**
     * Observable for field captions that ensures the stored text ends in a colon, so a
     * product-line label such as "Pin #" is stored as "Pin #:". A value whose trimmed form already
     * ends in ":" is kept unchanged, including any trailing spaces, and null stays null.
     */
    public static class LabelObservable extends StringObservable {

        @Override
        protected void doSetValue(String newValue, Collection<Object> initiators) {
            String labeledValue = null;
            if (newValue != null) {
                if (newValue.trim().endsWith(":")) {
                    labeledValue = newValue;
                } else {
                    labeledValue = newValue + ":";
                }
            }
            super.doSetValue(labeledValue, initiators);
        }

        @Override
        public String get() {
            return super.get();
        }
    }

    public CardViewModel(BaseActivity context) {
        this.context = context;
    }

    //card icon
    public Observable<Bitmap> logo = new Observable<Bitmap>(Bitmap.class);
    public StringObservable brandName = new StringObservable();

    //Card number
    public StringObservable cardNumberLabel = new LabelObservable();
    public StringObservable cardNumberValue = new StringObservable();

    //Balance
    public StringObservable balance = new StringObservable() {
        @Override
        protected void doSetValue(String newValue, Collection<Object> initiators) {
            super.doSetValue("" + newValue, initiators);
        }
    };

    /**
     * Text the user edits; updateCard parses it only when the balance is not automated.
     */
    public StringObservable editableBalance = new StringObservable();
    public StringObservable lastUpdate = new StringObservable();
    /**
     * Copied from the card in loadBalance; updateCard reads it to decide whether editableBalance
     * is written back.
     */
    public BooleanObservable isAutomatedBalance = new BooleanObservable(false);
    /**
     * Holds a drawable resource id; loadBalance replaces it according to the card's balance type,
     * or with null for inactive cards.
     */
    public IntegerObservable refreshIcon = new IntegerObservable(R.drawable.refresh_grey_selector);
    public TextView balanceCurrencySign;

    //Pin Code
    public StringObservable pinLabel = new LabelObservable();
    public StringObservable pinValue = new StringObservable();
    public BooleanObservable pinReadVisibility = new BooleanObservable(false);
    public BooleanObservable pinEditVisibility = new BooleanObservable(false);

    //Exp Date
    public StringObservable expDateLabel = new LabelObservable();
    public StringObservable expDateValue = new StringObservable();
    public BooleanObservable expDateVisibility = new BooleanObservable(false);

    //Extra Data
    public StringObservable extraLabel = new LabelObservable();
    public StringObservable extraValue = new StringObservable();
    public BooleanObservable extraEditVisibility = new BooleanObservable(false);
    public BooleanObservable extraReadVisibility = new BooleanObservable(false);

    /* transaction id */
    public StringObservable transactionIDLabel = new LabelObservable();
    public StringObservable transactionIDValue = new StringObservable();
    public BooleanObservable transactionIDEditVisibility = new BooleanObservable(false);
    public BooleanObservable transactionIDReadVisibility = new BooleanObservable(false);

    /**
     * Set only for exchanged cards, by loadTransactionID, and true only when the card has a
     * transaction id.
     */
    public BooleanObservable transactionIDVisibility = new BooleanObservable(false);

    //Notes
    public StringObservable notes = new StringObservable(null);

    //Is Premium Partner
    public BooleanObservable isPremiumPartner = new BooleanObservable(false);

    //Is Lost Stolen Available
    public StringObservable lostStolenPolicy = new StringObservable();
    public StringObservable lostStolenPhone = new StringObservable();
    public BooleanObservable lostStolenEnabled = new BooleanObservable(false);


    //Call Support
    public StringObservable crsPhone = new StringObservable();
    public BooleanObservable callSupportEnabled = new BooleanObservable(false);

    //EditBlissCards
    public BooleanObservable isBlissEditable = new BooleanObservable(false);

	public BooleanObservable isOpenLoop = new BooleanObservable(false);

    //Terms and conditions
    public StringObservable termsAndConditions = new StringObservable();
    public BooleanObservable termsAndConditionsEnabled = new BooleanObservable(false);

    //Card
    public Card card;
    public ProductLine productLine;

    protected BaseActivity context;
    public ImageView cardDetailsManualEditInfoImageView;
    public ImageView cardDetailsManualEditGlowImageView;
    public ImageView balanceRefreshIcon;
    public LinearLayout balanceLinearLayout;

    /**
     * Requires populate to have set card. If the balance is manual, "12" is stored as "12.0"
     * through Double.toString, while text that does not parse, or null, clears the card balance
     * instead. Notes are trimmed, and blank notes become null. The PIN is always copied, even when
     * null, while extra data is only written when non-null, so an existing value survives an empty
     * field.
     */
    protected void updateCard() {
        if (!isAutomatedBalance.get()) {
            try {
                double balance = Double.parseDouble(editableBalance.get());
                card.setBalance(Double.toString(balance));
            } catch (Exception e) {
                card.clearBalance();
            }
        }

        card.securityCode = pinValue.get();
        if (notes.get() != null && notes.get().trim().length() > 0) {
            card.notes = notes.get().trim();
        } else {
            card.notes = null;
        }

        if (extraValue.get() != null) {
            card.setExtraData(extraValue.get());
        }
    }

    /**
     * Order matters: the product line must be resolved before loadCardNumber and loadCardLogo read
     * it, and the info image view must be found before loadBalance changes its visibility. Each
     * findViewById result may be null if the layout lacks that id.
     */
    public void populate(Card card) {
        this.card = card;

        this.productLine = ProductLineManager.getManager().getProductLine(context, card.getProductLineId());
        cardDetailsManualEditInfoImageView = (ImageView)context.findViewById(R.id.cardDetailsManualEditInfoImageView);
        cardDetailsManualEditGlowImageView = (ImageView)context.findViewById(R.id.cardDetailsManualEditGlowImageView);
        balanceRefreshIcon = (ImageView)context.findViewById(R.id.refresh_icon);
        balanceCurrencySign = (TextView)context.findViewById(R.id.balanceCurrency);
        balanceLinearLayout= (LinearLayout)context.findViewById(R.id.cardDetailsBalanceLayout);


        notes.set(card.notes);
        brandName.set(card.brandName);
        loadCardNumber();
        loadBalance();
        loadCardLogo();
        // Exchanged cards show the transaction id and exchange instructions in place of the PIN,
        // expiry date and extra data.
        if(card.isCardExchanged()){
        	loadTransactionID();
            RelativeLayout exchagedInstruction = (RelativeLayout)context.findViewById(R.id.exchangedCardInstructionLayout);	
            if(exchagedInstruction != null)
            	exchagedInstruction.setVisibility(View.VISIBLE);
        }else{
	        loadPin();
	        loadExpDate();
	        loadExtraData();
        }
        // True for non-Visa cards or BHN Visa cards, but only when a product line exists and flags
        // the card as a premier partner.
        isPremiumPartner.set(((!card.isVisa()) || (card.isBHNVisa())) && this.productLine != null && this.productLine.details.getIsPremierPartner());
        loadTermsAndConditions(this.productLine);
        loadLostStolem(this.productLine);
        loadCsrPhone(this.productLine);
        isBlissEditable.set(card.isBlissEditable());
        isOpenLoop.set(card.isOpenLoop());
    }

    private void loadExpDate(){
        // Shown only when both month and year exist; substring(2) drops the first two characters
        // of the year, so a four-digit year is shown as two digits after the month and a slash.
        expDateVisibility.set(card.getExpirationMonth() != null && card.expirationYear != null);
        if(expDateVisibility.get()) {
            expDateLabel.set(context.getString(R.string.add_card_hint_exp_date));
            expDateValue.set(card.getExpirationMonth() + "/" + card.expirationYear.substring(2));
        }
    }

    private void loadTransactionID(){
        transactionIDVisibility.set(card.acquireTransactionId() != null);
        if(transactionIDVisibility.get()) {
            transactionIDLabel.set(context.getString(R.string.add_card_hint_transaction_id));
            transactionIDValue.set(card.acquireTransactionId());
        }
    }

    /**
     * With no product line nothing is set, so the support number stays null and calling support
     * stays disabled.
     */
    private void loadCsrPhone(ProductLine productLine){
        if(productLine != null){
            crsPhone.set(productLine.details.customerServicePhoneNumber);
            callSupportEnabled.set(!(crsPhone.get() == null));
        }
    }
    
    /**
     * BHN Visa cards that are not lost, stolen or retired are enabled first, but when the product
     * line has lost/stolen data, the flag is overwritten by whether its policy text is non-null.
     */
    private void loadLostStolem(ProductLine productLine){
        if (card.isBHNVisa() && !card.isCardLostOrStolen() && !card.isCardRetired()) {
			lostStolenEnabled.set(true);
        }

        if(productLine != null
        && productLine.details.lostStolenCharacteristics != null){
            this.lostStolenPolicy.set(productLine.details.lostStolenCharacteristics.lostStolenPolicyText);
            this.lostStolenPhone.set(productLine.details.lostStolenCharacteristics.lostStolenContactPhone);
            lostStolenEnabled.set(!(lostStolenPolicy.get() == null));
        }
    }

    /**
     * If there is no product line or the list is empty, the text stays null and the terms command
     * is disabled.
     */
    private void loadTermsAndConditions(ProductLine productLine){
        String termsAndConditionsText = null;

        if(productLine != null){
            // only the first entry is shown
            for(TermsAndConditions tc :productLine.details.termsAndConditions){
                termsAndConditionsText = tc.termsAndConditions;
                break;
            }
        }

        termsAndConditions.set(termsAndConditionsText);
        termsAndConditionsEnabled.set(!(termsAndConditionsText == null));
    }

    /**
     * Replaces all but the last four characters with 'X', so "1234567890" becomes "XXXXXX7890"; a
     * number of four characters or fewer is returned unchanged.
     */
    private String maskedCardNumber(){
    	String cardNumber = card.cardNumber;
    	StringBuilder maskedCardNumber = new StringBuilder(cardNumber);
    	
    	for (int i = 0; i < cardNumber.length()-4; i++){
    		maskedCardNumber.setCharAt(i, 'X');
    	}
    	
    	return maskedCardNumber.toString();
    }
    
    /**
     * Sets a default value and label first, then lets the product line replace the label and
     * regroup the digits by payment network. Regrouping only happens at the expected length, 16
     * digits for Visa, MasterCard and Discover or 15 for Amex, so other lengths keep the default
     * formatting.
     */
    private void loadCardNumber() {
    	if(card.isCardExchanged()) cardNumberValue.set(maskedCardNumber());
    	else cardNumberValue.set(Card.formatCardNumber(card.cardNumber));
        cardNumberLabel.set(context.getString(R.string.add_card_hint_card_number));

        if (productLine != null) {
        	
        	// Default Behaviour for setting Card Number Label
            if (productLine.details.cardNumberLabel != null) {
                cardNumberLabel.set(productLine.details.getCardNumberLabel());
            }

            // Formatting the card number per payment network.
            if (productLine.summary.paymentNetworkType != null) {
            	
                switch (productLine.summary.paymentNetworkType) {
                case VISA:// Inserting a space after every four digits of the Visa Card Number.
                    if (card.cardNumber.length() == 16) {
                        StringBuilder b = new StringBuilder(card.cardNumber.replaceAll(OPEN_LOOP_REGEX, "$0 "));
                        // Removes the space that the replacement added after the last group.
                        b.deleteCharAt(b.length() - 1);
                        cardNumberValue.set(b.toString());
                    }
                    break;
                case MASTERCARD:// Inserting a space after every four digits of the MasterCard Number.
                    if (card.cardNumber.length() == 16) {
                        StringBuilder b = new StringBuilder(card.cardNumber.replaceAll(OPEN_LOOP_REGEX, "$0 "));
                        b.deleteCharAt(b.length() - 1);
                        cardNumberValue.set(b.toString());
                    }
                    break;
                case DISCOVER:// Inserting a space after every four digits of the Discover Card Number.
                   if (card.cardNumber.length() == 16) {
                       StringBuilder b = new StringBuilder(card.cardNumber.replaceAll(OPEN_LOOP_REGEX, "$0 "));
                       b.deleteCharAt(b.length() - 1);
                       cardNumberValue.set(b.toString());
                   }
                   break;
                case AMEX:// Grouping the American Express Card Number as 4, 6 and 5 digits separated by spaces.
                    if (card.cardNumber.length() == 15) {
                        StringBuilder b = new StringBuilder(card.cardNumber.replaceAll(AMEX_REGEX, "$0 "));
                        b.deleteCharAt(b.length() - 1);
                        cardNumberValue.set(b.toString());
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Runs only when the product line defines an extra label. Editing is then allowed for any card
     * that is not open loop, while the read-only view also needs stored extra data.
     */
    private void loadExtraData() {
    	if (productLine != null && productLine.details.getExtraLabel() != null) {
			String extraLabelString = productLine.details.getExtraLabel();
			this.extraLabel.set(productLine.details.getExtraLabel());
			this.extraEditVisibility.set((!card.isOpenLoop() && extraLabelString != null));
			this.extraReadVisibility
					.set(!card.isOpenLoop() && (card.getExtraData() != null));
			this.extraValue.set(card.getExtraData());

		}
    }

    /**
     * Open-loop cards skip this, so both PIN visibility flags keep their false defaults. The label
     * falls back to "Pin #" when there is no product line or its label is empty. Any exception is
     * swallowed, leaving whatever was already set.
     */
    private void loadPin() {
        try {
            if (!card.isOpenLoop()) {
                String pinLabelString;
                if (productLine != null) {
                    pinLabelString = productLine.details.getPinLabel();
                    if (pinLabelString == null || pinLabelString.length() <= 0)
                        pinLabelString = "Pin #";
                } else {
                    pinLabelString = "Pin #";
                }
                pinValue.set(card.securityCode);
                pinLabel.set(pinLabelString);

                if (productLine != null) {
                	//If Product Line Pin Required is set
                    if (productLine.details.pinRequired != null) {
                        // PIN required: both editable and readable rows are shown.
                        if (productLine.details.pinRequired){//If Product Line Pin Required is Yes 
                            pinEditVisibility.set(true);
                            pinReadVisibility.set(true);
                        }else {//If Product Line Pin Required is No
                            // PIN optional: editable, but the read row only appears when a PIN is
                            // stored.
                            pinEditVisibility.set(true);
                            if (pinValue.get() == null || pinValue.get().length() <= 0)
                                pinReadVisibility.set(false);
                            else
                                pinReadVisibility.set(true);
                        }
                    } else {//If Product Line Pin Required is not set.
                        // With no pinRequired setting, both PIN rows are hidden.
                        pinEditVisibility.set(false);
                        pinReadVisibility.set(false);
                    }
                } else {
                    // Without a product line the PIN is editable, and the read row is shown only
                    // for a non-empty stored PIN; a null PIN throws here and is caught below.
                    pinEditVisibility.set(true);
                    if (pinValue != null && pinValue.get().length() > 0)
                        pinReadVisibility.set(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Public so it can be called again after a balance refresh. editableBalance is only updated
     * when the card has a balance, while balance is always set. lastUpdate is left unchanged when
     * there is no update date.
     */
    public void loadBalance() {
        if (card.hasBalance()){
        	editableBalance.set(card.getStringBalance());
        }
        
        balance.set(card.getStringBalance());

        if(card.getBalanceUpdatedDate() != null){
        	if(card.isCardExchanged()){//Setting Last Updated
        		lastUpdate.set("Last updated at time of exchange");        		
        	}else{
        		lastUpdate.set(DATE_FORMAT.format(card.getBalanceUpdatedDate()));        		
        	}
        }
        
        isAutomatedBalance.set(card.isAutomatedBalance());

        // Hidden first so that a repeat call clears it; only the MAYBE balance type shows it
        // again.
        if(cardDetailsManualEditInfoImageView != null)
            cardDetailsManualEditInfoImageView.setVisibility(View.INVISIBLE);
        if (!card.isCardLostOrStolen() && !card.isCardRetired() && !card.isCardExchanged()) {
            switch (card.getBalanceType(context)) {
            case ALWAYS:
                refreshIcon.set(R.drawable.refresh_green_selector);
                break;
            case MAYBE:
                refreshIcon.set(R.drawable.refresh_maybe_selector);
                if(cardDetailsManualEditInfoImageView != null)
                    cardDetailsManualEditInfoImageView.setVisibility(View.VISIBLE);
                break;
            case NEVER:
                refreshIcon.set(R.drawable.manual_edit_balane_btn_selector);
                break;
            default:
                refreshIcon.set(R.drawable.refresh_grey_selector);
                break;

            }
        }else{
        	//Card is lost, stolen, retired or exchanged
        	refreshIcon.set(null);
        }
    }

    /**
     * While a remote logo loads, the generic logo is shown; the loaded bitmap then replaces it.
     * Errors leave the logo as it is.
     */
    private ImageResourceListener imageResListener = new ImageResourceListener() {

        @Override
        public void onImageLoaded(Bitmap bitmap, String bitmapKey) {
            logo.set(bitmap);
        }

        @Override
        public void onError(String errorMessage, String bitmapKey) {
        }

        @Override
        public void onImageLoading(String bitmapKey) {
            BitmapLRUCache.loadBitmapFromResource(context, R.drawable.logo_generic, logo);
        }

    };

    /**
     * The four gift brand names are matched case-insensitively to bundled logos. Otherwise a
     * product line logo URL is loaded through the cache, keyed by the product line entity id, and
     * cards with neither fall back to the generic logo.
     */
    public void loadCardLogo() {
    	if("VISA GIFT".equalsIgnoreCase(card.brandName)){
    		BitmapLRUCache.loadBitmapFromResource(context, R.drawable.logo_visa, logo);
    	} else if("MASTERCARD GIFT".equalsIgnoreCase(card.brandName)){
    		BitmapLRUCache.loadBitmapFromResource(context, R.drawable.logo_mastercard, logo);
    	} else if("DISCOVER GIFT".equalsIgnoreCase(card.brandName)){
    		BitmapLRUCache.loadBitmapFromResource(context, R.drawable.logo_discover, logo);
    	} else if("AMERICAN EXPRESS GIFT".equalsIgnoreCase(card.brandName)){
    		BitmapLRUCache.loadBitmapFromResource(context, R.drawable.logo_american_express, logo);
    	} else if (productLine != null && productLine.getLogoURL() != null) {
            BitmapLRUCache.loadBitmapFromURL(context, productLine.getEntityId(), productLine.getLogoURL(), imageResListener);
        } else {
            BitmapLRUCache.loadBitmapFromResource(context, R.drawable.logo_generic, logo);
    	}
    }



    /**
     * Does nothing without a support number; otherwise shows a message naming the brand and number
     * before calling it.
     */
    public Command callSupportCommand = new Command() {

        @Override
        public void Invoke(View arg0, Object... arg1) {
            String phone = crsPhone.get();

            if (phone != null) {
                context.showMessageAndCallPhone(context.getString(R.string.call_csr_message, brandName.get(), phone), phone, null, null);
            }
        }
    };

    /**
     * Same flow as callSupportCommand, but it uses the lost/stolen contact number.
     */
    public Command callLostStolenCommand = new Command() {

        @Override
        public void Invoke(View arg0, Object... arg1) {
            String phone = lostStolenPhone.get();

            if (phone != null) {
                context.showMessageAndCallPhone(context.getString(R.string.call_csr_message, brandName.get(), phone), phone, null, null);
            }
        }
    };

    /**
     * Acts only when terms text was found, passing the whole card so the terms screen can show it.
     */
    public Command showTermsAndConditionsCommand = new Command() {

        @Override
        public void Invoke(View arg0, Object... arg1) {
            Intent intent;
            if (termsAndConditionsEnabled.get()) {
                intent = new Intent(context, CardTermsAndConditionsActivity.class);
                intent.putExtra("EXTRA_CARD", card);
                context.startActivity(intent);
            }
        }
    };
    
    public Command redeemCommand = new Command() {
		
		@Override
		public void Invoke(View arg0, Object... arg1) {

			// eGift cards open a web view with a built URL, and other cards open the redeem
			// screen. Both use REQUEST_REEDEM_CARD.
			if(card.isEgift()){
				Log.d("redeem selected","show web view");
				
				Intent myIntent = new Intent(context, GoWalletWebActivity.class);
				myIntent.putExtra("EXTRA_URL_STRING", card.getEGiftURL("https://www.activationspot.com/", "YOUR_ACTIVATION_ID"));
		        context.startActivityForResult(myIntent, BaseActivity.REQUEST_REEDEM_CARD);
				
			}else{
				Intent myIntent = new Intent(context, RedeemCardActivity.class);
				myIntent.putExtra("EXTRA_CARD", card);
		        context.startActivityForResult(myIntent, BaseActivity.REQUEST_REEDEM_CARD);
			}
		}
	};

}
