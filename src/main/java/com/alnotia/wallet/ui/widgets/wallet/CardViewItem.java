/*
 * A list row for one card that shows its name, last digits, expiry, logo and balance, and lets the
 * user request a balance inquiry or type a balance by hand. populateCard must run before the
 * refresh command or a manual edit, because it looks up the child views, the product line and the
 * inquiry state. It runs again when a manual edit is cancelled or leaves the value unchanged. The
 * listener receives inquiries and saved edits and shows or hides an overlay during editing.
 * Inquiry progress comes from BalanceRefreshManager's shared map, keyed by card number, which
 * decides whether the refresh icon spins.
 */
package com.alnotia.wallet.ui.widgets.wallet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.decimal.input.filter.DecimalDigitsInputFilter;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.WalletCustomEditText;
import com.alnotia.wallet.util.BalanceRefreshManager;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;

import gueei.binding.Binder;
import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.text.DecimalFormat;

public class CardViewItem extends LinearLayout implements ImageResourceListener, WalletCustomEditText.EditTextImeBackListener {
	/**
	 * refresh is called both for a balance inquiry and after a changed manual edit has been
	 * written to the card.
	 */
	public interface OnRefreshBalanceListener {		
		/**
		 * Method invoked when the user clicks the refresh button icon
		 */
		public void refresh(Card card, ProductLine productLine, CardViewItem cardViewItem);
		/**
		 * Shown when a manual edit starts, and dismissed when an editor action or the back key
		 * ends it.
		 */
		public void showEditBalanceOverlayView();
		public void dismissEditBalanceOverlayView();
	}

	Context mContext;
	public WalletCustomEditText balanceEditText;
	public ImageView refreshBalanceImageView, manualEditGlowImageView;
	public LinearLayout balanceLayout;
	public Card card;
	/**
	 * The card's balance string from just before the last changed manual edit overwrote it.
	 */
	public String oldBalance;
	private OnRefreshBalanceListener refreshBalanceListener;
    public Observable<Bitmap> logo = new Observable <Bitmap>(Bitmap.class);
    public StringObservable cardName = new StringObservable("");
    public StringObservable cardNumber = new StringObservable("");
    public StringObservable balance = new StringObservable("");
    public StringObservable balanceLabel = new StringObservable("");
    /**
     * Grey until setBalanceRefreshIcon picks an icon by balance type; set to null for exchanged
     * cards.
     */
    public IntegerObservable refreshIcon = new IntegerObservable(R.drawable.refresh_grey_selector);
    public TextView expDateTextView;
    private ProductLine productLine;

    // Bound to the refresh button: requests a balance inquiry or starts a manual balance edit
    public Command refreshCommand = new Command() {
    	@Override
    	public void Invoke(View view, Object... args) {
    		// A tap on an exchanged card does nothing. Lost, stolen or retired cards go straight
    		// to the inquiry call, which still calls the listener but does not spin.
    		if (!card.isCardExchanged()) {
    			if (!card.isCardLostOrStolen() && !card.isCardRetired()) {
    				// The button is disabled to block repeated taps until populateCard, the
    				// inquiry state or the end of an edit enables it again.
    				refreshBalanceImageView.setEnabled(false);
    				// Without a listener, or when the balance type is NEVER, the tap opens the
    				// field for manual entry instead.
    				if (refreshBalanceListener != null
    						&& card.getBalanceType(getContext()) != Card.RetrieveBalanceType.NEVER) {
    					handleBalanceInquiryCall();
    				} else {
    					editBalanceManually();
    				}
    			} else {
    				handleBalanceInquiryCall();
    			}
    		}
    	}
    };

    /**
     * The listener may be null; then every active card goes to manual entry, and edits are never
     * written to the card.
     */
    public CardViewItem(final Context context, OnRefreshBalanceListener listener) {
		super(context);
		this.refreshBalanceListener = listener;
		this.mContext = context;
		Binder.InflateResult result = Binder.inflateView(context, R.layout.wallet_item_single, this, false);
        this.addView(result.rootView);
        Binder.bindView(context, result, this);
	}

	public void populateCard(Card card){
		// Locks the same monitor as the synchronized image callbacks, so a logo result cannot
		// interleave with a change of card.
		synchronized (this) {
			// Set the card variable
			this.card = card;
			
			// Grab product line
			this.productLine = ProductLineManager.getManager().getProductLine(getContext(), card.getProductLineId());
			
			// Get the disabled layout to display lost or stolen info
			LinearLayout disabledLayout = (LinearLayout)  this.findViewById(R.id.disabledLayout);
			
			// Get the layout to display exchange info
			RelativeLayout exchangedCardLayout = (RelativeLayout)  this.findViewById(R.id.exchangedCardLayout);
			
			// These view fields stay null until the first populateCard call.
			manualEditGlowImageView = (ImageView) this.findViewById(R.id.manualEditGlowImageView);
			this.refreshBalanceImageView = (ImageView) this.findViewById(R.id.refreshBalance);
			
			expDateTextView = (TextView) this.findViewById(R.id.expDateTxtView);
			
			// The glow is hidden on each populate and shown again only by a changed manual edit.
			manualEditGlowImageView.setVisibility(View.INVISIBLE);
			
			balanceLayout = (LinearLayout) this.findViewById(R.id.balanceLayout);
				
			// Setup the editText button
			this.setupBalanceEditTextButton();
			
			// Set the balance label
			this.setCardBalanceLabel();

			this.populateCardInfo();


	    	// Exchanged is checked first, so an exchanged card that is also lost shows only the
	    	// exchange info. The unused layout is INVISIBLE in the two disabled states, but both
	    	// are GONE for an active card.
	    	if (card.isCardExchanged()){
	    		this.setCardExchanged();
	    		exchangedCardLayout.setVisibility(View.VISIBLE);
	    		disabledLayout.setVisibility(View.INVISIBLE);
	    	} else if (card.isCardLostOrStolen() || card.isCardRetired()) {
	    		this.setCardLostStolenRetired();     		
	    		disabledLayout.setVisibility(View.VISIBLE);
	    		exchangedCardLayout.setVisibility(View.INVISIBLE);
	    	} else {
	    		this.setBalanceRefreshIcon();
	    		disabledLayout.setVisibility(View.GONE);
	    		exchangedCardLayout.setVisibility(View.GONE);
	    	}
	    	
	    	// Enabled here; the call below disables it again if this card's inquiry is still in
	    	// progress.
	    	refreshBalanceImageView.setEnabled(true);
			
			handleBalanceRefreshAnimation(card, this);
		}
	}

	/**
	 * Uses the same brand order as CardGroupViewItem.setCardGroup, with the product line fetched
	 * in populateCard; card must already be set.
	 */
	public void populateCardLogo() {
        if ("VISA GIFT".equalsIgnoreCase(this.card.brandName)) {
        	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_visa, this.logo);
        } else if ("MASTERCARD GIFT".equalsIgnoreCase(this.card.brandName)) {
        	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_mastercard, this.logo);
        } else if ("DISCOVER GIFT".equalsIgnoreCase(this.card.brandName)) {
        	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_discover, this.logo);
        } else if ("AMERICAN EXPRESS GIFT".equalsIgnoreCase(this.card.brandName)) {
        	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_american_express, this.logo);
        } else if (this.productLine != null && this.productLine.getLogoURL() != null) {
        	BitmapLRUCache.loadBitmapFromURL(getContext(), this.productLine.getEntityId(),
        			this.productLine.getLogoURL(), this);
        } else {
        	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_generic, this.logo);
        }
	}
	
	public void populateCardInfo() {
        // Set card name and number
		this.cardName.set(card.brandName);
        this.cardNumber.set(card.lastDigits);
        
        // The expiry is shown only when both parts are present, and hidden otherwise. Month 3 with
        // a four-digit year yyyy shows as "03/yy".
        if (card.expirationMonth != null && card.expirationYear != null) {
        	
        	String expMonth = card.expirationMonth;
        	
        	// Only a one-character month is padded. A year longer than two characters drops its
        	// first two, so a four-character year keeps its last two.
        	if ( expMonth.length() < 2 ) {
        		expMonth = "0" + expMonth;
        	} 
        	
        	String expYear = card.expirationYear;
        	
        	if ( expYear.length() > 2 ) {
        		expYear = expYear.substring(2);
        	} 
        	
        	// Shows the string resource label, a space and then month/year.
        	expDateTextView.setText(getResources().getString(R.string.wallet_exp_date_label) + 
        			" " + expMonth + "/" + expYear);
        	expDateTextView.setVisibility(View.VISIBLE);        	
        } else {
        	expDateTextView.setVisibility(View.GONE);
        }
        
        this.populateCardLogo();
	}

	public void setBalanceRefreshIcon() {
		// Hidden first, so only the MAYBE case shows the info image.
		ImageView editInfoImageView = (ImageView) this.findViewById(R.id.manualEditInfoImageView);
		editInfoImageView.setVisibility(View.INVISIBLE);
    	
		// ALWAYS gets the green icon, MAYBE the maybe icon plus the info image, NEVER the
		// manual-edit icon, and any other type stays grey. For NEVER, refreshCommand opens manual
		// entry.
		switch (this.card.getBalanceType(this.getContext())) {
			case ALWAYS:
				refreshIcon.set(R.drawable.refresh_green_selector);
            break;
			case MAYBE:
				refreshIcon.set(R.drawable.refresh_maybe_selector);
				editInfoImageView.setVisibility(View.VISIBLE);
            break;
			case NEVER:
				refreshIcon.set(R.drawable.manual_edit_balane_btn_selector);
            break;
			default:
				refreshIcon.set(R.drawable.refresh_grey_selector);
            break;
        }
	}
	
	public void setCardExchanged() {
        // No icon, because refreshCommand ignores exchanged cards.
        refreshIcon.set(null);
        
        balance.set("");
		balanceLabel.set("");
		
		TextView exchangedCardDate = (TextView) this.findViewById(R.id.exchanged_card_date);
		
		// The text is set to blank when there is no exchange date, so a repopulated row does not
		// keep an earlier date.
		if(card.exchangedOnDateTime() != null){
			exchangedCardDate.setText(card.exchangedOnDateTime());
		} else {
			exchangedCardDate.setText("");
		}
	}
	
	public void setCardLostStolenRetired() {
        refreshIcon.set(R.drawable.balance_disable);
        
        balance.set("");
		balanceLabel.set("");
	}

	public void setCardBalanceLabel() {
        // Cleared first, so a balance that fails to parse leaves no "$" showing.
        this.balanceLabel.set("");
        
        DecimalFormat df = new DecimalFormat("#0.00");
        
        try  {
        	// A balance string of "12.5" shows as "12.50" with a "$" label; an unparseable string
        	// leaves the balance blank.
        	double balanceValue = Double.valueOf(card.getStringBalance());
        	this.balance.set(df.format(balanceValue));      
        	this.balanceLabel.set("$");
        } catch (NumberFormatException dopFormatEx) {
        	this.balance.set("");
        }
	}


	public void setupBalanceEditTextButton() {
		balanceEditText = (WalletCustomEditText) this.findViewById(R.id.balance); 
		// Routes the back key during editing to onEditTextImeBack.
		balanceEditText.setOnEditTextImeBackListener(this);
		balanceEditText.setFilters(new InputFilter[] {
			new DecimalDigitsInputFilter()
		});

		balanceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only Done saves the edit. Any other editor action still dismisses the overlay,
				// hides the keyboard and clears focus without saving.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handleManualEditBalanceKeyboardDismissed();
		        }
				
				// getContext() must be an Activity, or this cast throws.
				Activity activity = (Activity) getContext();
				if (refreshBalanceListener != null) {
					refreshBalanceListener.dismissEditBalanceOverlayView();
				}
				hideKeyboard(activity);
				
				if (activity.getCurrentFocus() != null) {
	        		activity.getCurrentFocus().clearFocus();
	        	}
				
	            // Returning false lets the field's default editor-action handling run as well.
	            return false;
			}
		});
	}
	
	private void handleManualEditBalanceKeyboardDismissed() {
		// The field is locked again so it cannot be retyped until the refresh command reopens it.
		balanceEditText.setFocusable(false);
		balanceEditText.setClickable(false);
		balanceEditText.setFocusableInTouchMode(false);
		balanceEditText.setCursorVisible(false);
		
		// An empty field counts as 0.00.
		double valueChanged = 0.00;
		
		if (this.balanceEditText.getText() != null 
				&& this.balanceEditText.getText().toString().length() > 0) {
			valueChanged = Double.valueOf(this.balanceEditText.getText().toString());
		}
				
	    DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
	    
		final String balance = mDecimalFormat.format(valueChanged);
		
		double originalBalance;
		
		// When the stored balance parses, the field is rewritten with the formatted entry. When it
		// does not parse, an empty field makes the original equal to the entry, so nothing is
		// reported. Otherwise -100.00 makes the entry count as a change unless it equals that
		// value.
		try {
			originalBalance = Double.valueOf(card.getStringBalance());
			this.balanceEditText.setText(balance);
		} catch (NumberFormatException ex) {
			// This is when there was no original balance from manual edit. Price is empty
			if (this.balanceEditText.getText().toString().length() == 0) {
				originalBalance = valueChanged;
			} else {
				originalBalance = -100.00;
			}
		}
		
		// With a stored "10", an entry of "10.0" equals it and the row just repopulates. An entry
		// of "12" saves the old string, writes "12.00" to the card, shows the glow, notifies the
		// listener and spins.
		if (this.refreshBalanceListener != null && originalBalance != valueChanged) {
			// Store the old balance
			this.oldBalance = this.card.getStringBalance();
			this.card.setBalance(this.balanceEditText.getText().toString());
			// Show the glow
			manualEditGlowImageView.setVisibility(View.VISIBLE);
			
			this.refreshBalanceListener.refresh(this.card, this.productLine, this);
			this.startBalanceRefreshAnimation();
		} else {
			refreshBalanceImageView.setEnabled(true);
			this.populateCard(card);
		}
	}

	private static void hideKeyboard(Activity activity) {
	    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);         
	    View view = activity.getCurrentFocus(); 
	    if (view != null) {  
	        // Nothing is hidden when no view has focus, because the window token comes from the
	        // focused view.
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	public void handleBalanceRefreshAnimation(Card card, CardViewItem cardViewItem) {		
		// With no map, animations are only cleared. No entry clears them and enables the button.
		// "Completed" also removes the entry. "Progress" spins and disables the button. Any other
		// value changes nothing.
		if (BalanceRefreshManager.getManager().balanceInquiryRequestedCards != null) {
			String refreshState = null;
			
			if (BalanceRefreshManager.getManager().balanceInquiryRequestedCards.get(card.cardNumber) != null) {
				refreshState = BalanceRefreshManager.getManager().balanceInquiryRequestedCards.get(card.cardNumber);
			}
			
			if (refreshState == null || (refreshState != null && refreshState.equals("Completed"))) {
				if (refreshState != null) {
					BalanceRefreshManager.getManager().balanceInquiryRequestedCards.remove(card.cardNumber);
				}
				cardViewItem.manualEditGlowImageView.clearAnimation();
				cardViewItem.refreshBalanceImageView.clearAnimation();	
				cardViewItem.refreshBalanceImageView.setEnabled(true);
			} else if (refreshState.equals("Progress")) {
				this.startBalanceRefreshAnimation();
				cardViewItem.refreshBalanceImageView.setEnabled(false);
			} else if (refreshState != null && refreshState.equals("Completed")) {
				BalanceRefreshManager.getManager().balanceInquiryRequestedCards.remove(card.cardNumber);
			}
		} else {
			cardViewItem.manualEditGlowImageView.clearAnimation();
			cardViewItem.refreshBalanceImageView.clearAnimation();
		}
	}

	private void startBalanceRefreshAnimation() {
		Animation rotation = AnimationUtils.loadAnimation(this.getContext(), R.anim.refresh_balance_rotation);

		// NEVER cards spin the glow image, because their refresh was a manual edit. Other cards
		// spin the refresh button.
		if (this.card.getBalanceType(this.getContext()) == Card.RetrieveBalanceType.NEVER) {
			manualEditGlowImageView.startAnimation(rotation);
		} else {
			refreshBalanceImageView.startAnimation(rotation);
		}
	}

	/**
	 * Handles the balance inquiry call.
	 */
	private void handleBalanceInquiryCall() {
		// Lost, stolen or retired cards get no spin, but the listener is still asked to refresh.
		if (!this.card.isCardLostOrStolen() && !this.card.isCardRetired()) {
			this.startBalanceRefreshAnimation();
		}
		
		if (this.refreshBalanceListener != null) {
			this.refreshBalanceListener.refresh(this.card, this.productLine, this);
		}
	}

	/**
	 * Allows the user to manually edit the balance.
	 */
	private void editBalanceManually() {
		// The field is non-focusable outside editing; it must become focusable first or
		// requestFocus below fails.
		balanceEditText.setFocusable(true);
		balanceEditText.setClickable(true);
		balanceEditText.setFocusableInTouchMode(true);
		balanceEditText.setCursorVisible(true);
		
		Activity activity = (Activity) this.getContext();
		
		// Focus held elsewhere is cleared first, so the balance field can take it.
		if (activity.getCurrentFocus() != null) {
    		activity.getCurrentFocus().clearFocus();
    	}
		
		balanceEditText.requestFocus();
		
		InputMethodManager iMethodMgr = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		iMethodMgr.showSoftInput(balanceEditText, InputMethodManager.SHOW_IMPLICIT);
		
		// The cursor goes to the end of any existing text, or to 0 when the field is empty.
		if (balanceEditText.getText().length() != 0 && balanceEditText.getText() != null) {
			balanceEditText.setSelection(balanceEditText.getText().length());
		} else {
			balanceEditText.setSelection(0);
		}
		
		if (refreshBalanceListener != null) {
			refreshBalanceListener.showEditBalanceOverlayView();
		}
	}

	@Override
	public synchronized void onImageLoaded(Bitmap image, String url) {
		// An image whose URL no longer matches the current product line's logo URL is dropped.
		if (this.card != null && this.productLine != null 
				&& url.equals(this.productLine.getLogoURL())) {
			this.logo.set(image);
		}
	}

	@Override
	public void onError(String errorMessage, String rul) {
		// no-op
	}

	@Override
	public synchronized void onImageLoading(String url) {
		// The generic logo is a placeholder while the URL load is pending.
		BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_generic, logo);
	}

	@Override
	public void onEditTextImeBack(WalletCustomEditText ctrl, String text) {
		// The back key cancels the edit: the typed text is not saved, and populateCard below
		// restores the displayed balance from the card.
		this.balanceEditText.setFocusable(false);
		this.balanceEditText.setClickable(false);
		this.balanceEditText.setFocusableInTouchMode(false);
		this.balanceEditText.setCursorVisible(false);

		this.refreshBalanceImageView.setEnabled(true);
		
		Activity activity = (Activity) this.getContext();
		if (this.refreshBalanceListener != null) {
			this.refreshBalanceListener.dismissEditBalanceOverlayView();
		}
		hideKeyboard(activity);
		
		if (activity.getCurrentFocus() != null) {
    		activity.getCurrentFocus().clearFocus();
    	}
	        
		this.populateCard(this.card);
	}
}
