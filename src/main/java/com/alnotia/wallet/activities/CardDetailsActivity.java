/*
 * Shows one card's details screen. A nested view model binds the card, its feature badges, a tools
 * menu and the balance controls, and the activity runs the server calls those controls start.
 * onCreate reads the card from the intent, binds the layout, populates the model, sets up the card
 * flip, and may start a balance refresh or an exchange quote. Tools that need a card check record
 * their target in nextScreen and call checkBlissCardStatus; the status callback then opens that
 * screen or shows a message. Balance refreshes all go through updateBalance, and their feedbacks
 * re-read the card from the session bag before repopulating; isInFront, kept by onResume and
 * onPause, decides whether callbacks may show messages.
 */
package com.alnotia.wallet.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.activities.viewmodels.CardViewModel;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.gson.product.SupportedFeature;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatus;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatusResponse;
import com.alnotia.wallet.decimal.input.filter.DecimalDigitsInputFilter;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.WalletCustomEditText;
import com.alnotia.wallet.ui.widgets.quickactions.ActionItem;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.ui.widgets.quickactions.WalletTools;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BlissScreen;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import gueei.binding.Command;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;

public class CardDetailsActivity extends BaseActivity {

    /**
     * The one BaseViewModel bound to the root layout. It is created in onCreate before any command
     * or feedback can read it.
     */
    private BaseViewModel viewModel;
    /**
     * The two card faces, looked up once in initCardFliping. flipit decides which one is showing
     * by whether frontCard is GONE.
     */
    private View backCard;
    private View frontCard;
    /**
     * Starts as the card from the launching intent and is replaced by the card carried in each
     * successful balance update. The quote call and the quote error screen read it.
     */
    private Card currentCard;
    /**
     * True only between onResume and onPause. Most callbacks check it before showing a dialog, so
     * replies that arrive while the screen is hidden stay silent.
     */
    private boolean isInFront;
    /**
     * Non-null only when the intent carried VALID_GW_PIN. It is passed on unchanged to the quote
     * screen.
     */
    private String goWalletPIN = null;
    /**
     * Written by the tools listener just before checkBlissCardStatus and read later by
     * getCardStatusFeedback, so the asynchronous status reply knows which screen was asked for.
     */
    private BlissScreen nextScreen;

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume so that messages are allowed again once the screen is showing.
        isInFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInFront = false;
    }

    /**
     * Adds badge observables, the tools popup, a flip guard and manual balance editing to
     * CardViewModel. As the IME back listener it locks the balance field again when back is
     * pressed during an edit.
     */
    private class BaseViewModel extends CardViewModel implements WalletCustomEditText.EditTextImeBackListener {
        private WalletTools walletTools;
        /**
         * The first badge shows the balance-inquiry icon. It stays hidden until setTopFeatures
         * finds a matching feature.
         */
        public IntegerObservable firstBadgeResId = new IntegerObservable();
        public BooleanObservable firstBadgeVisibility = new BooleanObservable(false);

        public IntegerObservable secondBadgeResId = new IntegerObservable();
        public BooleanObservable secondBadgeVisibility = new BooleanObservable(false);
        /**
         * Cleared while the first half of a flip runs, so a second tap cannot start a flip that
         * overlaps it.
         */
        public final BooleanObservable flipEnabled = new BooleanObservable(true);
        private WalletCustomEditText balanceEditText;

        public BaseViewModel() {
            super(CardDetailsActivity.this);
        }

        /**
         * A lost or stolen card is checked before a retired one, so a card flagged as both gets
         * the blocked message. A card that is neither gets nothing.
         */
        public Command selectedCardDisabledImageView = new Command() {
	    @Override
	    public void Invoke(View view, Object... args) {
	      if(card.isCardLostOrStolen()) {
		if(isInFront) {
                  showMessage(R.string.card_blocked);
		}
	      } else if(card.isCardRetired()) {
		if(isInFront) {
                  showMessage(R.string.card_retired);
		}
	      }
	    }
	};

        @Override
        public void populate(Card card) {
            super.populate(card);

            walletTools = new WalletTools(context);
            Resources res = context.getResources();
            // Bliss-editable cards get the full tool set, others at most lost/stolen
            if(isBlissEditable.get()) {
	        // For Bliss-editable cards the transaction history entry is added even when the card
	        // is blocked or retired.
	        ActionItem transHistory = new ActionItem(
			R.id.wallet_tools_trans_history,
			res.getString(R.string.card_details_tools_trans_history),
			res.getDrawable(R.drawable.wallet_tools_history));
	        transHistory.setEnabled(true);
	        walletTools.addActionItem(transHistory);
			
	        // Lost/stolen, card holder and set PIN are offered only while the card is neither
	        // lost, stolen nor retired.
	        if (!card.isCardLostOrStolen() && !card.isCardRetired()) {
                  ActionItem lostStolen = new ActionItem(
			  R.id.wallet_tools_lost_stolen,
			  res.getString(R.string.card_details_tools_lost_stolen),
			  res.getDrawable(R.drawable.wallet_tools_lost_stolen));
                  lostStolen.setEnabled(true);
                  walletTools.addActionItem(lostStolen);
				
                  ActionItem cardHolder = new ActionItem(
			  R.id.wallet_tools_card_holder,
			  res.getString(R.string.card_details_tools_card_holder),
			  res.getDrawable(R.drawable.wallet_tools_card_holder));
                  cardHolder.setEnabled(true);
                  walletTools.addActionItem(cardHolder);
				
                  ActionItem setPin = new ActionItem(
			  R.id.wallet_tools_set_pin,
			  res.getString(R.string.card_details_tools_set_pin),
			  res.getDrawable(R.drawable.wallet_tools_regift));
                  setPin.setEnabled(true);
                  walletTools.addActionItem(setPin);
                }
            }
            else if (productLine != null && productLine.details.lostStolenCharacteristics != null) {
	        // Cards that aren't Bliss-editable get a lost/stolen entry only when their product
	        // line defines lost/stolen characteristics. Otherwise the menu stays empty.
	        ActionItem lostStolen = new ActionItem(
		  R.id.wallet_tools_lost_stolen,
		  res.getString(R.string.card_details_tools_lost_stolen),
		  res.getDrawable(R.drawable.wallet_tools_lost_stolen));
	    	lostStolen.setEnabled(true);
	        walletTools.addActionItem(lostStolen);
            } 

            // Manual-balance cards (type NEVER) wire the balance field: a decimal-digits filter,
            // the back listener, and a Done handler that saves the entry.
            if(card.getBalanceType(getBaseContext()) == Card.RetrieveBalanceType.NEVER) {
              balanceEditText = (WalletCustomEditText) findViewById(R.id.balance_value);
	      balanceEditText.setOnEditTextImeBackListener(this);

	      balanceEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});

	      balanceEditText
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	             @Override
		     public boolean onEditorAction(TextView v, int actionId,KeyEvent event) 
		     {
                       if (actionId == EditorInfo.IME_ACTION_DONE) { 
                         hideKeyboard();
	                 handleManualEditBalanceKeyboardDismissed();
	               }
	              // Returning false leaves the Done action unconsumed, so the editor's default
	              // handling still runs after the balance is saved.
	              return false;
	              }
	      });

            }
 
            // An empty menu disables the tools button. Otherwise the shared toolsListener handles
            // every item.
            if (!walletTools.hasActionItems()) {
                Button button = (Button)findViewById(R.id.toolsButton);
                button.setEnabled(false);
            } else {
                walletTools.setOnActionItemClickListener(toolsListener);
            }
            
            setTopFeatures();
        }

	/**
	 * Hides the keyboard through the window token of the focused view, then clears that focus.
	 * With nothing focused, neither step runs.
	 */
	public void hideKeyboard() {
	  Activity activity = CardDetailsActivity.this;
          InputMethodManager inputMethodManager = 
            (InputMethodManager)  activity.getSystemService(
                                       Activity.INPUT_METHOD_SERVICE);
          View focus = activity.getCurrentFocus();
          if(focus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                               focus.getWindowToken(), 
                               InputMethodManager.HIDE_NOT_ALWAYS);
          }
          if(activity.getCurrentFocus() != null)
          activity.getCurrentFocus().clearFocus();
	}

	/**
	 * Locks the field again, then acts only if the entry differs from the stored unformatted
	 * balance. For example, stored "25.00" and entered "25.00" sends nothing, while entered "30"
	 * keeps "25.00" in oldBalance, sets the balance, spins the glow image and calls updateBalance.
	 */
	private void handleManualEditBalanceKeyboardDismissed() {
	  balanceEditText.setClickable(false);
	  balanceEditText.setFocusableInTouchMode(false);
	  balanceEditText.setCursorVisible(false);
	  balanceEditText.setFocusable(false);

          hideKeyboard();
       
	  try {
            String newBalance = balanceEditText.getText().toString();

            // Empty text counts as no balance. The field shows the "--.--" placeholder and null is
            // used for the comparison.
            if(newBalance.equals("")) {
              newBalance = null;
	      balanceEditText.setText("--.--");
            } else {
	      balanceEditText.setText(newBalance);
	    }

	    // TextUtils.equals treats two nulls as equal. Clearing a balance that is already absent
	    // therefore sends no update.
	    if(!TextUtils.equals(card.getStringBalanceUnformatted(), newBalance)) {
	      // Kept so that updateManualBalanceFeedback.onError can put the previous value back.
	      oldBalance = card.getStringBalanceUnformatted();
	      if(newBalance != null) {
                card.setBalance(balanceEditText.getText().toString());
	      } else {
                card.clearBalance(); 
	      }

	      Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.refresh_balance_rotation);

	      viewModel.cardDetailsManualEditGlowImageView.startAnimation(
                                                                     animation);

	      updateBalance();
	    }
          } catch(NumberFormatException numberFormatException) {
	    balanceEditText.setSelection(0);
            balanceEditText.setText(card.getStringBalance());
          }
	}

	public void selectedCardDisabledImageView(View v) {
	  // Shows a fixed lost/stolen text, and only while the screen is in front.
	  if(isInFront) {
            showMessage("This card has been reported as lost or stolen and is now blocked from use. For security reasons, balances and other features may not be available at this time.");
	  }
	}

        public Command firstBadgeClick = new Command() {

            @Override
            public void Invoke(View v, Object... args) {
                // The popup exists only after setTopFeatures found a balance-inquiry feature. That
                // is also the only case in which this badge is made visible.
                firstBadgePopup.show(v);
            }
        };
        public Command secondBadgeClick = new Command() {

            @Override
            public void Invoke(View v, Object... args) {
                secondBadgePopup .show(v);
            }
        };

        public Command flipCommand = new Command() {

            @Override
            public void Invoke(View v, Object... args) {
                flipit();
            }
        };

        public Command showInfoCommand = new Command() {

            @Override
            public void Invoke(View v, Object... args) {
                Intent intent = new Intent(context, CardInfoActivity.class);
                context.startActivity(intent);
            }
        };

        public Command deleteCommand = new Command() {

            @Override
            public void Invoke(View v, Object... args) {
                // The listener handed to the dialog sends the remove call through deleteFeedback,
                // which returns to the wallet once the call succeeds.
                context.showYesNoDialog(context.getString(R.string.card_delete_message),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiCall<?> removeCardCall = getApiCallFactory().getRemoveCardCall(card);
                        ApiCallManager.getManager().execute(context, removeCardCall, deleteFeedback);
                    }
                });
            }
        };

        public Command showToolsCommand = new Command() {

            @Override
            public void Invoke(View v, Object... args) {
                // Shows the menu that the latest populate call built.
                walletTools.show(v);
            }
        };

        // Manual-balance cards open the balance for editing, others refresh it from the server
        public Command refreshCommand = new Command() {

            @Override
            public void Invoke(View v, Object... args) {
                // For a manual card, the field is made editable, any other focus is cleared, and
                // the keyboard is shown for the field.
                if (card.getBalanceType(context) == Card.RetrieveBalanceType.NEVER) {
                    balanceEditText.setFocusable(true);
                    balanceEditText.setClickable(true);
                    balanceEditText.setCursorVisible(true);
                    balanceEditText.setFocusableInTouchMode(true);

                    Activity activity = CardDetailsActivity.this;
                    if (activity.getCurrentFocus() != null)
                        activity.getCurrentFocus().clearFocus();

                    balanceEditText.requestFocus();
                    InputMethodManager inputMethodMgr =
                        (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodMgr.showSoftInput(balanceEditText, InputMethodManager.SHOW_IMPLICIT);

                    // A real number keeps its text and the cursor moves to the end. An empty field
                    // or the "--.--" placeholder is blanked, so typing starts from nothing.
                    if (balanceEditText.getText() != null
                            && balanceEditText.getText().length() != 0
                            && !balanceEditText.getText().toString().equals("--.--")) {
                        balanceEditText.setSelection(balanceEditText.getText().length());
                    } else {
                        balanceEditText.setText("");
                        balanceEditText.setSelection(0);
                    }
                } else {
                    // For other cards, the refresh icon spins until one of the balance feedbacks
                    // calls stopBalanceRefeshAnimation.
                    Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.refresh_balance_rotation);
                    viewModel.balanceRefreshIcon.startAnimation(animation);

                    updateBalance();
                }
            }
        };

        /**
         * Both popups are created only inside setTopFeatures or setFeatures, next to the badge
         * they describe.
         */
        protected PopupInfo firstBadgePopup;
        protected PopupInfo secondBadgePopup;

        /**
         * The checks run in order. A non-BHN Visa card returns first, then a card with no product
         * line. Disabled cards get the disabled layout; only active cards get feature badges.
         */
        private void setTopFeatures() {
	  // no new features for visa cards (except bhn cards!)
	  if (card.isVisa() && !card.isBHNVisa()) {
		return;
	  }

	  // if this product line didn't exist we can't really set
	  // any special features ...
	  if(productLine == null)
	    return;

          if(card.isCardLostOrStolen() || card.isCardRetired() || card.isCardExchanged()) {
		// Exchanged is checked before lost/stolen and retired. It shows the exchange layout and
		// date, hides the plain label, and hides both redeem buttons.
		if(card.isCardExchanged()) {
            RelativeLayout exchangeLayout = (RelativeLayout) 
              findViewById(R.id.exchangedCardLayout);
            exchangeLayout.setVisibility(View.VISIBLE);

			TextView exchangedDateTime = (TextView) findViewById(R.id.exchanged_card_date);
			// A missing exchange date leaves the date label empty rather than keeping text from
			// the layout.
			if(card.exchangedOnDateTime() != null) 
              exchangedDateTime.setText(card.exchangedOnDateTime());
			else
              exchangedDateTime.setText("");


		    ImageView disabledView = (ImageView) findViewById(R.id.exchangedCardDisabled);
			disabledView.setVisibility(View.VISIBLE);

		    TextView disabledLabel = (TextView) findViewById(R.id.TextView1);
		    disabledLabel.setVisibility(View.GONE);

            Button redeemButton = (Button) findViewById(R.id.redeemButton);
            redeemButton.setVisibility(View.INVISIBLE);

            Button howToRedeemButton = (Button) findViewById(R.id.howToRedeemButton);
            howToRedeemButton.setVisibility(View.INVISIBLE);

	  	} else {
		    ImageView disabledView = (ImageView) findViewById(R.id.cardDisabledImageView);
			disabledView.setVisibility(View.VISIBLE);

			TextView disabledLabel = (TextView) findViewById(R.id.cardBlockedTextLabel);
          	if(card.isCardLostOrStolen()) {
	  			disabledLabel.setText("This card is blocked");
			}
			else {
			  	disabledLabel.setText("This card is retired");
			}
		    disabledLabel.setVisibility(View.VISIBLE);
		}		
	  } else {
            // Pull out the features for this product line and set the UI 

            if(productLine.details.supportedFeatures.contains(SupportedFeature.
                                              UNIVERSAL_BALANCE_INQUIRY)) {
                firstBadgeResId.set(R.drawable.dollar_icon_green);
                firstBadgePopup = new PopupInfo(context, PopupInfo.BELOW,
                                                  R.string.add_card_green_dollar_info);
                firstBadgeVisibility.set(true);
            } else if(productLine.details.supportedFeatures.contains(SupportedFeature.
                                                     PARTIAL_BALANCE_INQUIRY)) {
                firstBadgeResId.set(R.drawable.dollar_icon_yellow);
                firstBadgePopup = new PopupInfo(context, PopupInfo.BELOW,
                                                R.string.add_card_yellow_dollar_info);
                firstBadgeVisibility.set(true);
            }

            if(productLine.details.supportedFeatures.contains(SupportedFeature.
                                                  HAS_PHONE_SUPPORT_AT_POS)) {
                secondBadgeResId.set(R.drawable.mobile_icon);
                secondBadgeVisibility.set(true);
                secondBadgePopup = new PopupInfo(context, PopupInfo.BELOW,
                                            R.string.add_card_mobile_display_info);
            }
	  }
        }

        protected void setFeatures() {
            // Sets the phone-support badge whatever features the product line lists.
            secondBadgeResId.set(R.drawable.mobile_icon);
                secondBadgeVisibility.set(true);
                secondBadgePopup = new PopupInfo(context, PopupInfo.BELOW,
                                            R.string.add_card_mobile_display_info);
        }

	// back pressed while editing the balance: lock the field again
	@Override
	public void onEditTextImeBack(final WalletCustomEditText ctrl, 
                                      final String text) {
	  // Unlike Done, back neither compares nor sends the entry. It locks the field, re-enables the
	  // refresh icon and calls loadBalance.
	  balanceEditText.setClickable(false);
	  balanceEditText.setFocusableInTouchMode(false);
	  balanceEditText.setCursorVisible(false);
	  balanceEditText.setFocusable(false);

	  balanceRefreshIcon.setEnabled(true);
			
	  loadBalance();
	}
    /**
     * Gets a Boolean result entity. A set PIN leads to ValidatePinActivity, carrying an intent
     * that reopens this card's details. Otherwise that same kind of intent is handed to createPin.
     */
    private BaseActivity.SimpleApiCallFeedback getGWPinCallFeedback = new BaseActivity.SimpleApiCallFeedback() {
		
        @Override
        protected void onSuccess(final Bundle data) {
            super.onSuccess(data);

            Boolean isPinSet = (Boolean) data.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
            if (isPinSet) {
				Intent i = new Intent(CardDetailsActivity.this, ValidatePinActivity.class);
				Intent destinationIntent = new Intent("com.alnotia.wallet.CARD_DETAILS");
				destinationIntent.putExtra("EXTRA_CARD", card);
				i.putExtra("INTENT_COMMAND", destinationIntent);
				i.putExtra("ACTIVITY_FOR_RESULT", true);
				startActivity(i);
            } else {
				Intent i = new Intent("com.alnotia.wallet.CARD_DETAILS");
				i.putExtra("EXTRA_CARD", card);
				createPin(i);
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

	public void getPinStatus()
	{
		// Started only by the wallet_tools_exchange menu entry.
		ApiCall<?> GWPinCall = getApiCallFactory().getGetGWPinCall();
        ApiCallManager.getManager().execute(context, GWPinCall, getGWPinCallFeedback, false);
	}

	/**
	 * Screens that need no status check are opened at the end through i. The Bliss-backed entries
	 * set nextScreen and call checkBlissCardStatus, and their screen opens later from the status
	 * reply.
	 */
	protected WalletTools.OnActionItemClickListener toolsListener =
		new WalletTools.OnActionItemClickListener() {

		@Override
		public void onItemClick(WalletTools source, int pos, int actionId) {

		    Intent i = null;
		    switch (actionId) {
				case R.id.wallet_tools_trans_history:
					// Blocked or retired BHN Visa cards open the history 
					// without checking with Bliss
					if (card.isBHNVisa() && (card.isCardLostOrStolen() || card.isCardRetired())) {
						i = new Intent(CardDetailsActivity.this, TransactionHistoryActivity.class);
						i.putExtra("EXTRA_CARD", viewModel.card);
					} else {
						nextScreen = BlissScreen.TRANSACTION_HISTORY; 
						checkBlissCardStatus(card);
					}
						
					break;
			
				case R.id.wallet_tools_lost_stolen:
					// An active BHN Visa card goes through the status check to
					// ReportLostStolenActivity. Any other card opens the replacement screen
					// directly.
					if (card.isBHNVisa() && !card.isCardLostOrStolen() && !card.isCardRetired()) {
						nextScreen = BlissScreen.REPORT_LOST_STOLEN;
						checkBlissCardStatus(card);
					} else {
						i = new Intent(context, CardLostStolenReplacementActivity.class);
						i.putExtra("EXTRA_CARD", card);
					}
					break;
			
				case R.id.wallet_tools_card_holder:
					nextScreen = BlissScreen.CARDHOLDER_PROFILE; 
					checkBlissCardStatus(card);
					break;
					
				case R.id.wallet_tools_exchange:
					//send request to get pinStatus
					getPinStatus();
					break;
					
				case R.id.wallet_tools_set_pin:
					// For a card that isn't an active BHN Visa, this entry does nothing.
					if (card.isBHNVisa() && !card.isCardLostOrStolen() && !card.isCardRetired()) {
						nextScreen = BlissScreen.SET_PIN; 
						checkBlissCardStatus(card);
					}
						
					break;
		    }

		    // i stays null on every branch that waits for a server reply, so nothing starts here
		    // in those cases.
		    if(i != null) {
			startActivity(i);
		    }
		}
    };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The card is required: the populate call, the balance-type check and
        // loadDisabledViewFromCard all read it without a null check.
        Card card = (Card) getIntent().getSerializableExtra("EXTRA_CARD");
        currentCard = card;
        activityName = "card_details_activity";

        viewModel = new BaseViewModel();
        // The layout must be bound before populate, because populate and the flip setup look up
        // views in it.
        setAndBindRootView(R.layout.card_details, viewModel);
        viewModel.populate(card);
        loadDisabledViewFromCard(card);
        getActionBarHelper().setDisplayHomeAsUpEnabled(true);
        
        initCardFliping();

        // Only MAYBE cards refresh their balance automatically when the screen opens.
        if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.MAYBE) {
          Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.refresh_balance_rotation);
          viewModel.balanceRefreshIcon.startAnimation(animation);

          updateBalance();
        }
		
        Bundle extras = getIntent().getExtras();
        // Returning with both a card and a validated PIN starts the exchange quote at once, with
        // no further input.
        if (extras != null && extras.get("EXTRA_CARD") != null && extras.get("VALID_GW_PIN") != null) {	        
	        goWalletPIN = (String) getIntent().getExtras().get("VALID_GW_PIN"); 
	        //automatically send request for quote
	        getQuoteForCard();
		}
    }

    /**
     * Shows the gesture overlay for lost/stolen or retired cards. Other cards leave it as the
     * layout set it.
     */
    public void loadDisabledViewFromCard(Card card) {
      if(card.isCardLostOrStolen() || card.isCardRetired()) {
	GestureOverlayView gestureOverlayView = 
                (GestureOverlayView) findViewById(R.id.gestureOverlayView);
	gestureOverlayView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.card, menu);
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
	
        switch (item.getItemId()) {
            case R.id.actionbar_edit:
                    // The edit screen gets viewModel.card, which populate keeps current after
                    // balance updates.
                    Intent intent = new Intent(CardDetailsActivity.this, EditCardActivity.class);
                    intent.putExtra("EXTRA_CARD", viewModel.card);
                    startActivity(intent);
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
	
        return(val);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the redeem screen returns, the balance refreshes unless the card is manual
        // (NEVER), whose balance comes only from the user.
        if ((requestCode == REQUEST_REEDEM_CARD)
        		&& viewModel.card.getBalanceType(getApplicationContext()) != Card.RetrieveBalanceType.NEVER) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.refresh_balance_rotation);
            viewModel.balanceRefreshIcon.startAnimation(animation);
				
            updateBalance();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    
    @Override
    protected void loadFeedbackListeners() {
        apiFeedbackListeners.put(updateBalanceFeedback.getApiKey(), updateBalanceFeedback);
        apiFeedbackListeners.put(updateManualBalanceFeedback.getApiKey(), updateManualBalanceFeedback);
        apiFeedbackListeners.put(deleteFeedback.getApiKey(), deleteFeedback);
        apiFeedbackListeners.put(getQuoteCallFeedback.getApiKey(), getQuoteCallFeedback);
    }

    /**
     * Set only when a manual edit changes the balance, and used only to roll back after a failed
     * manual update.
     */
    private String oldBalance;

    /**
     * Undoes what updateBalance and the balance commands started: it re-enables the refresh icon
     * and stops both the spin and the glow.
     */
    private void stopBalanceRefeshAnimation() {
      viewModel.balanceRefreshIcon.setEnabled(true);
      viewModel.balanceRefreshIcon.clearAnimation();
      viewModel.cardDetailsManualEditGlowImageView.clearAnimation();
    }

    private void handleBalanceSuccess(Card card) {
      viewModel.populate(card);
    }

    // Used to get the balance for the card
    private SimpleApiCallFeedback updateBalanceFeedback = new SimpleApiCallFeedback() {

        @Override
        protected void onSuccess(final Bundle data) {
            dismissLoadingDialog();

	    // The card comes from the extras updateBalance attached, and becomes currentCard before
	    // the session bag copy is looked up.
	    Card card = (Card) data.getSerializable("EXTRA_CARD");
	    currentCard = card;
               
	    // Make sure we have the latest version of the card
	    // in case it was changed out from under us
	    Bag bag = BHNStorage.getSessionBag();
	    card = bag.getCard(card.cardNumber);

        stopBalanceRefeshAnimation();
	    // ALWAYS cards are repopulated. MAYBE cards get a system error, and any other type gets a
	    // message, with a call offer when the product line has a service number.
	    if(card.getBalanceType(getBaseContext()) == Card.RetrieveBalanceType.ALWAYS) {
	      handleBalanceSuccess(card);
	    } else if(card.getBalanceType(getBaseContext()) != Card.RetrieveBalanceType.MAYBE) {

                ProductLine productLine = ProductLineManager.getManager().
                             getProductLine(CardDetailsActivity.this, 
                                            card.getProductLineId());

		if(productLine != null && productLine.details.customerServicePhoneNumber != null) {
                    if(isInFront) {
	              showMessageAndCallPhone(
                        getString(R.string.no_balance_phone_message,
                                  productLine.details.customerServicePhoneNumber),
                        productLine.details.customerServicePhoneNumber,
                        null, null);
                    }
		} else {
		    if(isInFront) {
	              showMessage(R.string.no_balance_message);
		    }
	        }
	    } else if(card.getBalanceType(getBaseContext()) == Card.RetrieveBalanceType.MAYBE) {
	      if(isInFront) {
	        showMessage(R.string.existing_card_balance_inquiry_system_error_message);
	      }
	    } 
        }

        @Override
        protected void onError(final Bundle data) {
            dismissLoadingDialog();
	    stopBalanceRefeshAnimation();

            Card card = (Card) data.getSerializable("EXTRA_CARD");

	    // Make sure we have the latest version of the card
	    // in case it was changed out from under us
	    Bag bag = BHNStorage.getSessionBag();
	    card = bag.getCard(card.cardNumber);

	    String action = String.format("Updated %s", card.brandName);
	    addGoogleAnalytics(action, "Update card balance status", "Fail");
	    ProductLine productLine = ProductLineManager.getManager().
	           getProductLine(CardDetailsActivity.this, 
                                  card.getProductLineId());

	    if(card.getBalanceType(getBaseContext()) == 
               Card.RetrieveBalanceType.MAYBE) {
              if(isInFront) {
                showMessage(R.string.existing_card_balance_inquiry_system_error_message);
	      }
	    } else if(productLine != null && productLine.details.customerServicePhoneNumber != null) {
		if(card.isStaleBalance()) {
		    String message = getString(R.string.card_stale_balance_wtih_phone_message);
		    // The #retailername# and #displayphonenumber# placeholders in the template are
		    // replaced with the card's brand name and the service number.
		    message = message.replace("#retailername#", card.brandName);
		    message = message.replace("#displayphonenumber#", productLine.details.customerServicePhoneNumber);
		    showMessageAndCallPhone(message,productLine.details.customerServicePhoneNumber,getString(R.string.balance_unavailable),null);
		} else {
		    showMessageAndCallPhone(getString(R.string.card_without_automated_balance_with_phone_message),					    productLine.details.customerServicePhoneNumber, 
					getString(R.string.balance_unavailable),
					null);
	        }
	    } else if(isInFront){
		if(card.isStaleBalance()) {
		    String message = getString(R.string.card_stale_balance_no_phone_message);
		    message = message.replace("#retailername#", card.brandName);
		    showMessageWithTitle(message,getString(R.string.balance_unavailable),null);
		} else {
                    showMessage(R.string.no_balance_message);
	        }
	    } 
        }

        @Override
        public String getApiKey() {
            return "UPDATE_CARD_BALANCE";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return true;
        }
    };

    // Used to change the balance manually
    private SimpleApiCallFeedback updateManualBalanceFeedback = new SimpleApiCallFeedback() {

        @Override
        protected void onSuccess(final Bundle data) {
	    // The success path does not read oldBalance. It repopulates from the session bag's copy of
	    // the card.
	    Card card = (Card) data.getSerializable("EXTRA_CARD");
	      
	    // Make sure we have the latest version of the card
	    // in case it was changed out from under us
	    Bag bag = BHNStorage.getSessionBag();
	    card = bag.getCard(card.cardNumber);


            dismissLoadingDialog();

            stopBalanceRefeshAnimation();

	    handleBalanceSuccess(card); 
        }

        @Override
        protected void onError(final Bundle data) {
            dismissLoadingDialog();

            stopBalanceRefeshAnimation();

            Card card = (Card) data.getSerializable("EXTRA_CARD");
	      
	    // Make sure we have the latest version of the card
	    // in case it was changed out from under us
	    Bag bag = BHNStorage.getSessionBag();
	    card = bag.getCard(card.cardNumber);

	    // With a stored previous balance, it is put back on the card and the view repopulated, so
	    // the rejected entry doesn't stay on screen.
	    if(oldBalance != null)
	    {
	      card.setBalance(oldBalance);
	      viewModel.populate(card);
	    }

            if(isInFront)
	      showMessage(R.string.edit_balance_error_message);
        }

        @Override
        public String getApiKey() {
            return "UPDATE_CARD";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return true;
        }
    };


    // Used to remove the card from the wallet
    private SimpleApiCallFeedback deleteFeedback = new SimpleApiCallFeedback() {

        @Override
        protected void onSuccess(final Bundle data) {
            dismissLoadingDialog();

            goToWallet();
        }

        @Override
        public String getApiKey() {
            return "REMOVE_CARD";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return false;
        }
    };

    /**
     * Opens the card-holder profile screen for the given card directly, without a status check.
     */
    protected void editCardHolderProfile(Card card)
    {
          Intent i = new Intent(CardDetailsActivity.this, CardHolderProfileActivity.class);
          i.putExtra("EXTRA_CARD", card);
          startActivity(i);
    }

       
    protected void checkBlissCardStatus(Card card)
    {
        // Joins month and year as text and pads a five-character result with a leading zero. For
        // example, month 3 and year 2016 give "32016", which becomes "032016".
        String expDate = card.expirationMonth + "" + card.expirationYear;
        if (expDate.length() == 5)
        	expDate = "0" +  expDate;
        
		ApiCall<?> getCardStatusCall = getApiCallFactory().getGetBlissCardStatusCall(card.cardNumber, expDate);
        // The feedback is registered under its key before the call runs, so its reply can find a
        // listener.
        apiFeedbackListeners.put(getCardStatusFeedback.getApiKey(), getCardStatusFeedback);
        ApiCallManager.getManager().execute(this, getCardStatusCall, getCardStatusFeedback);
    }
	
	/**
     * Handles the card status returned by Bliss.
	 * If the status is ACTIVE, opens the next screen, or card authentication when a profile exists.
	 * If the status is BLOCKED, will notify user
	 * If the status is RETIRED, opens the transaction history or notifies the user
	 * If the status is INACTIVE, will notify user
     */
	private SimpleApiCallFeedback getCardStatusFeedback = new SimpleApiCallFeedback() {

        @Override
        protected synchronized void onSuccess(final Bundle data) {
            super.onSuccess(data);

			CardStatusResponse response = (CardStatusResponse) data.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			Intent i = null;
			Log.d("GetCardStatusCall Success", "Call was successful");
			
			if (response.cardStatus == CardStatus.ACTIVE) {				
				// Cards with registered attributes go straight to the screen named by nextScreen.
				if (viewModel.card.cardHasRegisteredAttributes()) {
					if (nextScreen == BlissScreen.CARDHOLDER_PROFILE) {
						i = new Intent(CardDetailsActivity.this, CardHolderProfileActivity.class);
					} else if (nextScreen == BlissScreen.REPORT_LOST_STOLEN) {
						i = new Intent(CardDetailsActivity.this, ReportLostStolenActivity.class);
					}  else if (nextScreen == BlissScreen.SET_PIN) {
						i = new Intent(CardDetailsActivity.this, SetPinVisaActivity.class);
					}  else if (nextScreen == BlissScreen.TRANSACTION_HISTORY) {
						i = new Intent(CardDetailsActivity.this, TransactionHistoryActivity.class);
					} 
					i.putExtra("EXTRA_CARD", viewModel.card);
					startActivity(i);
				} else if (response.profileExists) {
					i = new Intent(CardDetailsActivity.this, AuthenticateCardActivity.class);
					if (nextScreen == BlissScreen.CARDHOLDER_PROFILE) {
						i.putExtra("EXTRA_NEXT_SCREEN", BlissScreen.CARDHOLDER_PROFILE);
					} else if (nextScreen == BlissScreen.REPORT_LOST_STOLEN) {
						i.putExtra("EXTRA_NEXT_SCREEN", BlissScreen.REPORT_LOST_STOLEN);
					}  else if (nextScreen == BlissScreen.SET_PIN) {
						i.putExtra("EXTRA_NEXT_SCREEN", BlissScreen.SET_PIN);
					}  else if (nextScreen == BlissScreen.TRANSACTION_HISTORY) {
						i.putExtra("EXTRA_NEXT_SCREEN", BlissScreen.TRANSACTION_HISTORY);
					}
					 
					i.putExtra("EXTRA_CARD", viewModel.card);
					startActivity(i);	
				} else {
					// With no profile to authenticate against, the other tools first register one.
					if (nextScreen == BlissScreen.TRANSACTION_HISTORY) {
						i = new Intent(CardDetailsActivity.this, TransactionHistoryActivity.class);
					} else {
						i = new Intent(CardDetailsActivity.this, CardHolderProfileActivity.class);
					}
					
					i.putExtra("EXTRA_CARD", viewModel.card);
					startActivity(i);		
				}
			} else if (response.cardStatus == CardStatus.BLOCKED){
				if(isInFront) {
					showMessageAndCallPhone(
						getString(R.string.card_status_is_blocked),
						getString(R.string.visa_customer_support_number), null, null);
				}
			} else if (response.cardStatus == CardStatus.RETIRED){
				if (nextScreen == BlissScreen.TRANSACTION_HISTORY) {
					i = new Intent(CardDetailsActivity.this, TransactionHistoryActivity.class);
					i.putExtra("EXTRA_CARD", viewModel.card);
					startActivity(i);	
				} else {
					showMessageAndCallPhone(
						getString(R.string.card_status_is_blocked),
						getString(R.string.visa_customer_support_number), null, null);
				}
			} else if (response.cardStatus == CardStatus.INACTIVE) {
				if(isInFront)
				showMessage(R.string.unhandled_error_message);
			} else {
				if(isInFront)
				showMessage(R.string.unhandled_error_message);
			}
        }

        @Override
        protected synchronized void onError(Bundle feedbackData) {
            super.onError(feedbackData);
			Log.d("GetCardStatusCall Error", "Call has failed");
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
    
    private void updateBalance() {
	    // Disabled here and re-enabled by stopBalanceRefeshAnimation in either balance feedback,
	    // so a second refresh can't start while one is running.
	    viewModel.balanceRefreshIcon.setEnabled(false);

	    // Manual cards send an update of the stored card; other cards request a balance for the
	    // card and its product line. Both calls attach the card as EXTRA_CARD, which the feedbacks
	    // read back.
	    if(viewModel.card.getBalanceType(getBaseContext()) == Card.RetrieveBalanceType.NEVER) {
		  com.alnotia.wallet.api.core.ApiCall<?> updateCardCall = getApiCallFactory().getUpdateCardCall(viewModel.card);  

		  Bundle extras = new Bundle();
		  extras.putSerializable("EXTRA_CARD", viewModel.card);

		  ApiCallManager.getManager().execute(CardDetailsActivity.this, updateCardCall, updateManualBalanceFeedback, true, extras);      
	    } else {
	      ApiCall<?> updateApiCall = getApiCallFactory().getUpdateBalanceCall(viewModel.card, viewModel.productLine);
	      Bundle extras = new Bundle();
              extras.putSerializable("EXTRA_CARD", viewModel.card);
              ApiCallManager.getManager().execute(CardDetailsActivity.this, 
                                      updateApiCall, updateBalanceFeedback,
                                      false, extras);
            }
    }
    
    private void initCardFliping() {
	    frontCard = findViewById(R.id.frontCard);
	    backCard = findViewById(R.id.backCard);
	    
	    // Turns the back face edge-on at once (-90 degrees, zero duration). That matches the angle
	    // flipit starts the hidden face from.
	    ObjectAnimator animator = ObjectAnimator.ofFloat(backCard, "rotationY", 0, -90);
	    animator.setDuration(0);
	    animator.start();
    }
    
    private Interpolator accelerator = new AccelerateInterpolator();
    /**
     * The front counts as showing unless it is GONE. The showing face turns from 0 to 90 degrees
     * in 250 ms, is hidden, and the other face turns from -90 to 0 in another 250 ms.
     */
    private void flipit() {
    	viewModel.flipEnabled.set(false);
    	final View visibleList;
        final View invisibleList;
        if (frontCard.getVisibility() == View.GONE) {
            visibleList = backCard;
            invisibleList = frontCard;
        } else {
            invisibleList = backCard;
            visibleList = frontCard;
        }

        ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleList, "rotationY", 0f, 90f);
        visToInvis.setDuration(250);
        visToInvis.setInterpolator(accelerator);
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleList, "rotationY", -90f, 0f);
        invisToVis.setDuration(250);
        invisToVis.setInterpolator(accelerator);
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                visibleList.setVisibility(View.GONE);
                invisToVis.start();
                // The flip guard is released at the midpoint, when the second half begins, not
                // when it ends.
                viewModel.flipEnabled.set(true);
                invisibleList.setVisibility(View.VISIBLE);
            }
        });
        invisToVis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                // Bringing the revealed face to the front once it has finished turning keeps it
                // above the hidden one.
                invisibleList.bringToFront();
            }
        });
        visToInvis.start();
    }
	
	 //send request for quote
    private void getQuoteForCard() {
    	// The quote uses currentCard and attaches that card as EXTRA_CARD, so the feedback can
    	// copy the quote fields onto it.
    	ApiCall<?> getQuoteCall = getApiCallFactory().getExchangeCardQuoteCall(currentCard);  

		Bundle extras = new Bundle();		
		extras.putSerializable("EXTRA_CARD", currentCard);
		ApiCallManager.getManager().execute(CardDetailsActivity.this, getQuoteCall, getQuoteCallFeedback, false, extras); 
    }
	
    private SimpleApiCallFeedback getQuoteCallFeedback = new SimpleApiCallFeedback() {
        @Override
        protected void onSuccess(final Bundle data) {
        	
            dismissLoadingDialog();
            // Copies the value, exchange value and quote id from the result onto the card in the
            // extras, then opens the quote screen with it.
            Card responseCard = (Card) data.get(ApiCallService.EXTRA_RESULT_ENTITY);
					Card card = (Card) data.get("EXTRA_CARD");
					
					card.cardValue = responseCard.cardValue;
					card.exchangeValue = responseCard.exchangeValue;
					card.quoteId = responseCard.quoteId;
					
					startQuoteDetailsActivity(card);
        }

        @Override
        protected void onError(final Bundle data) {
            dismissLoadingDialog();
				
			String errorCodeStr = data.getString(ApiCallService.EXTRA_ERROR_DATA);
			int errorCode = data.getInt(ApiCallService.EXTRA_ERROR);
				
			// Takes the text before the first space as the error code, so "1203 Quote expired"
			// yields "1203"; a text without a space is taken whole, and a missing one is kept null.
			String errorCodeNumber = errorCodeStr;
			if (errorCodeStr != null && errorCodeStr.indexOf(' ') >= 0)
				errorCodeNumber = errorCodeStr.substring(0, errorCodeStr.indexOf(' '));
			
			// When that text is not a number, the integer code from EXTRA_ERROR is kept.
			try {
   				errorCode = Integer.valueOf(errorCodeNumber);
			} 
			catch (NumberFormatException e) {
				// not a numeric code; keep the error code from the bundle
			}
				
			// For an APIErrorCodes size of n, a code above n goes to handleError, and any code up
			// to n goes to the quote error screen.
			if (errorCode > ExchangeAPIErrorCodes.APIErrorCodes.getSize()) {
				handleError(errorCode, null, null);
			} else {
				handleQuoteError(errorCode);
			}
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
	
	// starts quote details screen on success
    private void startQuoteDetailsActivity(Card card) {
    	// The quote screen also gets the validated PIN and this screen's activityName as
    	// fromActivity.
    	Intent intent = new Intent(CardDetailsActivity.this, ExchangeQuoteActivity.class);
		intent.putExtra("EXTRA_CARD", card);
		intent.putExtra("VALID_GW_PIN", goWalletPIN);
		intent.putExtra("fromActivity", activityName);
		startActivity(intent);
    }
	
	// shows the quote error screen, or a generic message for unknown error codes
    private void handleQuoteError(int errorCode) {

    	// Repeats the size check, so a code above the table size shows a generic message. Any
    	// other code opens the error screen with currentCard and that code.
    	if (errorCode > ExchangeAPIErrorCodes.APIErrorCodes.getSize()) {
    		showMessage(R.string.unhandled_error_message);
    	} else {
    		Intent intent = new Intent(CardDetailsActivity.this, ExchangeQuoteErrorActivity.class);
    		intent.putExtra("EXTRA_CARD", currentCard);
			intent.putExtra("QUOTE_ERROR_CODE", errorCode);
			startActivity(intent); 
		}   	
    }
}
