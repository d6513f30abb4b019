/*
 * Base for wallet screens that load the user's card bag, refresh card balances and open card
 * details behind a PIN check. Subclasses supply populateBag, onLoadingBagFinished and the two
 * balance-refresh callbacks. onResume sets up a touch-blocking overlay and then loads the bag,
 * from the session store or from the network. Each request goes through ApiCallManager with a
 * feedback object, and the card travels in an EXTRA_CARD bundle so the feedback can reload it from
 * the session bag by card number. Balance outcomes go to every activity in a static registry
 * shared by all instances, which onDestroy prunes.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatus;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatusResponse;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.wallet.CardViewItem;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BalanceRefreshManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWalletActivity extends BaseActivity {
    /**
     * Shared by all instances and keyed by class name, so registering a second activity under the
     * same name replaces the first. Each balance outcome is delivered to every value here.
     */
    private static Map<String, BaseWalletActivity> balanceRefreshRequestedObjects = new HashMap<String,BaseWalletActivity>();

	/**
	 * Activities must opt in here to receive balance refresh callbacks. Nothing in this class
	 * calls it, so an activity that never registers gets none of them.
	 */
	public void addBalanceRefreshRequestedActivity(String className, BaseWalletActivity object) {
		balanceRefreshRequestedObjects.put(className, object);
	}

    /**
     * Handles the PIN status answer. A true result opens ValidatePinActivity, carrying the card
     * details intent to launch afterward; otherwise createPin gets that same intent.
     */
    private SimpleApiCallFeedback getGWPinCallFeedback = new SimpleApiCallFeedback() {
    	
		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			
			Boolean isPinSet = (Boolean)feedbackData.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			// This is the card that goToCardDetails put in the request bundle.
			Card card = (Card)feedbackData.getSerializable("EXTRA_CARD");
			
			if (isPinSet) {
	            // open page to validate pin
	            Intent i = new Intent(BaseWalletActivity.this, ValidatePinActivity.class);
	            i.putExtra("INTENT_COMMAND", getCardDetailsIntent(card));
	            startActivity(i);
			} else {
				// If no PIN then create one
				createPin(getCardDetailsIntent(card));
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

    /**
     * Outcome of an automated balance inquiry started by refreshBalanceListener for any card whose
     * balance type is not NEVER.
     */
    private SimpleApiCallFeedback updateBalanceFeedback = new SimpleApiCallFeedback() {

		@Override
		public String getApiKey() {
			return "UPDATE_CARD_BALANCE";
		}

		@Override
		protected void onSuccess(Bundle feedbackData) {
		    dismissLoadingDialog();
		    Card card = (Card)feedbackData.getSerializable("EXTRA_CARD");
		    Bag bag = BHNStorage.getSessionBag();
		    // Swaps the request's card for the copy held in the session bag, so the balance type
		    // check and the listeners see the stored card rather than the one sent with the
		    // request.
		    card = bag.getCard(card.cardNumber);

		    // Only ALWAYS counts as a successful refresh. MAYBE and every other type are reported
		    // to listeners as errors: MAYBE with a system error message, and the rest with a
		    // customer service phone prompt.
		    if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.ALWAYS) {
		    	for (BaseWalletActivity activity : balanceRefreshRequestedObjects.values()) {
					activity.onSuccessBalanceRefersh(card);
		    	}
		    } else {
                if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.MAYBE) {
			    	for (BaseWalletActivity activity : balanceRefreshRequestedObjects.values()) {
						activity.onErrorBalanceRefersh(card);
				    }
			    	
                    showMessage(R.string.existing_card_balance_inquiry_system_error_message);
                } else {
                    for (BaseWalletActivity activity : balanceRefreshRequestedObjects.values()) {
						activity.onErrorBalanceRefersh(card);
				    }

                    // The phone prompt needs both a product line and its service number; without
                    // either, the plain no-balance message is shown.
                    ProductLine productLine =  ProductLineManager.getManager().getProductLine(BaseWalletActivity.this, card.getProductLineId());
                    if (productLine != null && productLine.details.customerServicePhoneNumber != null) {
                        showMessageAndCallPhone(getString(R.string.no_balance_phone_message, productLine.details.customerServicePhoneNumber),
                                productLine.details.customerServicePhoneNumber,
                                null,
                                null);
                    } else {
                        showMessage(R.string.no_balance_message);
                    }
                }
		    }
		}

        @Override
        protected void onError(Bundle feedbackData) {
        	 dismissLoadingDialog();
        	 Card card = (Card)feedbackData.getSerializable("EXTRA_CARD");
        	    
    		    Bag bag = BHNStorage.getSessionBag();
    		    card = bag.getCard(card.cardNumber);

        	 // Logs the failure to analytics, labelled with the card's brand name, before
        	 // notifying listeners.
        	 String actionName = String.format("Updated %s", card.brandName);
        	 
        	 BaseWalletActivity.this.addGoogleAnalytics(actionName, "Update card balance status", "Fail");
        	 
             for(BaseWalletActivity activity : balanceRefreshRequestedObjects.values()) {
 				activity.onErrorBalanceRefersh(card);
 		    }
             
             ProductLine productLine =  ProductLineManager.getManager().getProductLine(BaseWalletActivity.this, card.getProductLineId());
        	 // MAYBE cards get the system error text. Otherwise the message depends on whether a
        	 // service number exists and whether the card's balance is stale. The stale texts are
        	 // filled in by replacing the #retailername# and #displayphonenumber# placeholders
        	 // with the brand name and phone number.
        	 if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.MAYBE) {
        		 showMessage(R.string.existing_card_balance_inquiry_system_error_message);
             } else if (card.getBalanceType(getApplicationContext()) != Card.RetrieveBalanceType.MAYBE) {
                 if (productLine != null && productLine.details.customerServicePhoneNumber != null) {
                    if (card.isStaleBalance()) {
                        String noBalanceWithPhoneMessage = getString(R.string.card_stale_balance_wtih_phone_message);
                        noBalanceWithPhoneMessage = noBalanceWithPhoneMessage.replace("#retailername#", card.brandName);
                        noBalanceWithPhoneMessage = noBalanceWithPhoneMessage.replace("#displayphonenumber#", productLine.details.customerServicePhoneNumber);
                        showMessageAndCallPhone(noBalanceWithPhoneMessage,
                                productLine.details.customerServicePhoneNumber,
                                getString(R.string.balance_unavailable),
                                null);
                    } else {
                        // A card whose balance is not stale gets the without-automated-balance
                        // text, which takes no placeholders.
                        showMessageAndCallPhone(getString(R.string.card_without_automated_balance_with_phone_message),
                                productLine.details.customerServicePhoneNumber,
                                getString(R.string.balance_unavailable),
                                null);
                    }
                 } else {
                    if (card.isStaleBalance()) {
                        String noBalanceNoPhoneMessage = getString(R.string.card_stale_balance_no_phone_message);
                        noBalanceNoPhoneMessage = noBalanceNoPhoneMessage.replace("#retailername#", card.brandName);
                        showMessageWithTitle(noBalanceNoPhoneMessage,
                                getString(R.string.balance_unavailable),
                                null);
                    } else {
                        showMessage(R.string.no_balance_message);
                    }
                 }
	         } else {
                 if (productLine != null && productLine.details.customerServicePhoneNumber != null) {
                     showMessageAndCallPhone(getString(R.string.no_balance_phone_message, productLine.details.customerServicePhoneNumber),
                             productLine.details.customerServicePhoneNumber,
                             getString(R.string.balance_unavailable),
                             null);
                 } else {
                     showMessage(R.string.no_balance_message);
                 }
	         }
        }

		@Override
		public boolean isApiCallBackgroundService() {
			return true;
		}
    };
    
    /**
     * Outcome of the update-card call that refreshBalanceListener makes for NEVER-type cards. No
     * loading dialog is dismissed here, and only a failure shows a message.
     */
    private SimpleApiCallFeedback updateManualBalanceFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			Card card = (Card)feedbackData.getSerializable("EXTRA_CARD");
		    Bag bag = BHNStorage.getSessionBag();
		    card = bag.getCard(card.cardNumber);
		    
		    for (BaseWalletActivity activity : balanceRefreshRequestedObjects.values()) {
					activity.onSuccessBalanceRefersh(card);
	    	}
		}
		
		@Override
		protected void onError(Bundle feedbackData) {
			Card card = (Card)feedbackData.getSerializable("EXTRA_CARD");
		    Bag bag = BHNStorage.getSessionBag();
		    card = bag.getCard(card.cardNumber);
			
            for(BaseWalletActivity activity : balanceRefreshRequestedObjects.values()) {
				activity.onErrorBalanceRefersh(card);
		    }
			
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
    
    /**
     * Outcome of fetching the bag from the network. Success hands the result to populateBag and
     * then calls onLoadingBagFinished; failure calls only onLoadingBagFinished, so subclasses can
     * end any loading state either way. Both handlers are synchronized on this feedback object.
     */
    private SimpleApiCallFeedback getBagFeedback = new SimpleApiCallFeedback() {
		
    	@Override
		protected synchronized void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			
			Bag bag = (Bag)feedbackData.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			        
	        populateBag(bag);
	
	        onLoadingBagFinished();
		}
		
		@Override
		protected synchronized void onError(Bundle feedbackData) {
			super.onError(feedbackData);
			
			onLoadingBagFinished();
		}
		
        @Override
        public String getApiKey() {
            return "GET_BAG";
        }

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
    };

	/**
	 * Given to card views, so a refresh request picks its call by card state and balance type.
	 */
	protected CardViewItem.OnRefreshBalanceListener refreshBalanceListener = new CardViewItem.OnRefreshBalanceListener() {

		@Override
		public void refresh(Card card, ProductLine productLine, CardViewItem cardViewItem) {
			// Lost, stolen and retired cards get a message instead of a balance request. A lost or
			// stolen card also has its status checked remotely, which can lead to an update-card
			// call and a new bag.
			if (!card.isCardLostOrStolen() && !card.isCardRetired()) {
				
		    	// Set balance being requested in the instance of the balance manager
		    	BalanceRefreshManager.getManager().balanceInquiryRequestedCards.put(card.cardNumber, "Progress");
				
                // NEVER-type cards go through the update-card call with
                // updateManualBalanceFeedback; every other type asks for a balance with
                // updateBalanceFeedback. Both send the card as EXTRA_CARD so the feedback can find
                // it again.
                if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.NEVER) {
                    ApiCall<?> call = getApiCallFactory().getUpdateCardCall(card);
                    
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_CARD", card);
                    
                    ApiCallManager.getManager().execute(BaseWalletActivity.this, call, updateManualBalanceFeedback, true, bundle);
                }
                else {
                    ApiCall<?> updateBalanceApiCall = getApiCallFactory().getUpdateBalanceCall(card, productLine);
                    
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_CARD", card);
                    
                    ApiCallManager.getManager().execute(BaseWalletActivity.this, updateBalanceApiCall, updateBalanceFeedback, false, bundle);
                }
				
			} else {
				if (card.isCardLostOrStolen()) {
					showMessage(R.string.card_blocked);
					checkBlissCardStatus(card);
				} else {
					showMessage(R.string.card_retired);
				}
			}
		}

		@Override
		public void showEditBalanceOverlayView() {
			// Finds the overlay added by setupEditBalanceOverlayView by its tag, so onResume must
			// have run first for the view to exist.
			ViewGroup decorView = (ViewGroup)getWindow().getDecorView();
			decorView.findViewWithTag(R.string.edit_balance_overlay_view).setVisibility(View.VISIBLE);
		}

		@Override
		public void dismissEditBalanceOverlayView() {
			ViewGroup decorView = (ViewGroup)getWindow().getDecorView();
			decorView.findViewWithTag(R.string.edit_balance_overlay_view).setVisibility(View.GONE);
			// getCurrentFocus returns null when no view has focus, so it is checked before
			// clearing.
			if (getCurrentFocus() != null ) {
				getCurrentFocus().clearFocus();
			}
		}
	};

    /**
     * Skips the PIN step when the last validation was at most 15 minutes ago; a negative stored
     * time counts as never validated. Example: a validation 1000 seconds ago exceeds the
     * 900-second limit, so the PIN status call runs and getGWPinCallFeedback decides what opens
     * next.
     */
    protected void goToCardDetails(Card card) {
    	long lastValidationTime = BHNStorage.getLastValidationPinTime(this);
        long currentTime = System.currentTimeMillis();
        long diffInSeconds = (currentTime - lastValidationTime) / 1000;
        
        if (lastValidationTime < 0 || diffInSeconds > 15 * 60) {
            ApiCall<?> call = getApiCallFactory().getGetGWPinCall();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_CARD", card);
            ApiCallManager.getManager().execute(this, call, getGWPinCallFeedback, false, bundle);
        } else {
        	startActivity(getCardDetailsIntent(card));
        }
    }
    
    protected Intent getCardDetailsIntent(Card card) {
        // Implicit intent by action string: the target is whichever activity declares that action,
        // and it receives the card as EXTRA_CARD.
        Intent i = new Intent("com.alnotia.wallet.CARD_DETAILS");
        i.putExtra("EXTRA_CARD", card);

        return i;
    }

    /**
     * Always goes to the network; the result reaches subclasses through getBagFeedback.
     */
    protected void refreshBag() {
        ApiCall<?> getBagApiCall = getApiCallFactory().getGetBagCall();
        ApiCallManager.getManager().execute(BaseWalletActivity.this, getBagApiCall, getBagFeedback);
    }

    /**
     * Prefers the bag cached in the session and fetches one only when none is stored. With a
     * cached bag, populateBag runs at once and onLoadingBagFinished is not called from here.
     */
    protected void loadBag() {
        Bag bag = BHNStorage.getSessionBag();
        if (bag == null) {
            refreshBag();
        } else {
            populateBag(bag);
        }
    }

    /**
     * Called with the cached session bag and with bags returned by GET_BAG and by the update-card
     * call after a retired status.
     */
    protected abstract void populateBag(Bag bag);
    protected abstract void onLoadingBagFinished();
    /**
     * Called on every registered activity, not only this one, with the card as stored in the
     * session bag.
     */
    protected abstract void onSuccessBalanceRefersh(Card card);
    protected abstract void onErrorBalanceRefersh(Card card);

    /**
     * Adds one hidden, transparent, full-size overlay to the decor view, found again later by its
     * tag. When it already exists, as on a later onResume, it is only hidden, so a leftover
     * overlay cannot keep blocking touches.
     */
    private void setupEditBalanceOverlayView() {
    	ViewGroup decorView = (ViewGroup)getWindow().getDecorView();
    	
    	if (decorView.findViewWithTag(R.string.edit_balance_overlay_view) == null)
    	{
			View overlayView = new View(getApplicationContext());
			overlayView.setTag(R.string.edit_balance_overlay_view);
			overlayView.setBackgroundColor(Color.TRANSPARENT);
			overlayView.setVisibility(View.GONE);
    		
    		// Swallow touches while the overlay is shown
    		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the event, so views beneath the overlay get no
					// touches while it is visible.
					if (v.getVisibility() == View.VISIBLE) { 
    					return true;
    				}
    				return false;
    			}
    		};
    		
    		overlayView.setOnTouchListener(onTouchListener);
    		
    		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		overlayView.setLayoutParams(layoutParam);
    		decorView.addView(overlayView);
    	}
    	else {
    		decorView.findViewWithTag(R.string.edit_balance_overlay_view).setVisibility(View.GONE);
    	}
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Runs on every resume, so the overlay is reset and the bag reloaded each time the screen
    	// returns.
    	setupEditBalanceOverlayView();
		loadBag();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// A destroyed activity gets no more balance refresh outcomes.
    	balanceRefreshRequestedObjects.values().remove(this);
    }

    @Override
    protected void loadFeedbackListeners() {
		// Registers four feedback objects under their API key strings.
		// getEligibleCardsCallFeedback and the two card status listeners are not put in this map.
		apiFeedbackListeners.put(getBagFeedback.getApiKey(), getBagFeedback);
		apiFeedbackListeners.put(getGWPinCallFeedback.getApiKey(), getGWPinCallFeedback);
		apiFeedbackListeners.put(updateBalanceFeedback.getApiKey(), updateBalanceFeedback);
		apiFeedbackListeners.put(updateManualBalanceFeedback.getApiKey(), updateManualBalanceFeedback);
    }
    
    /*
     * Card status check
     */

	private ApiCallManager.OnApiCallFeedbackListener getCardStatusFeedback = new ApiCallManager.OnApiCallFeedbackListener() {
		// Set by ApiCallManager through setCallId and acknowledged on both success and error.
		private int callId;
		
		@Override
			public void onApiCallFeedback(int eventType, Bundle data) {
			switch (eventType) {
			case ApiCallService.STATUS_ERROR: 
				ApiCallManager.getManager().ackCall(this.callId);
				break;
			case ApiCallService.STATUS_SUCCESS:
				ApiCallManager.getManager().ackCall(this.callId);
				
				CardStatusResponse response = (CardStatusResponse)data.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
				
	            Log.d("GetCardStatusCall Success", "Call was successful");

	            // Only a RETIRED status leads to more work: an update-card call whose returned bag
	            // goes to populateBag through getUpdateCardCallFeedback.
	            if (response.cardStatus == CardStatus.RETIRED) {
	            	// Uses the card that this check was made for, sent along as EXTRA_CARD.
	            	ApiCall<?> updateCardCall = getApiCallFactory().getUpdateCardCall((Card) data.getSerializable("EXTRA_CARD"));
	            	ApiCallManager.getManager().execute(BaseWalletActivity.this, updateCardCall, getUpdateCardCallFeedback, true);
				}
	            
				break;
			default:
	    		break;
			}
		}

		@Override
		public void setCallId(int callId) {
			this.callId = callId;
		}
    };
    
	private ApiCallManager.OnApiCallFeedbackListener getUpdateCardCallFeedback = new ApiCallManager.OnApiCallFeedbackListener() {
		private int callId;
		
		@Override
			public void onApiCallFeedback(int eventType, Bundle data) {
			switch (eventType) {
			case ApiCallService.STATUS_ERROR: 
				ApiCallManager.getManager().ackCall(this.callId);
				break;
			case ApiCallService.STATUS_SUCCESS:
				ApiCallManager.getManager().ackCall(this.callId);
				
				// The update-card result is read as a whole bag and rendered straight away.
				Bag bag = (Bag)data.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
				populateBag(bag);
	            break;
			default:
	    		break;
			}
		}

		@Override
		public void setCallId(int callId) {
			this.callId = callId;
		}
    };
    
    protected void checkBlissCardStatus(Card card) {
    	// Joins the month and the year. A one-digit month with a four-digit year gives five
    	// characters; for example, month 3 gives "3" followed by the year, and the padding below
    	// turns this into six characters starting with "03".
    	String expiration =  String.valueOf(card.expirationMonth) + card.expirationYear;
    	
        // pad a single-digit month with a leading zero
        if (expiration.length() == 5) {
            expiration = "0" + expiration;
        }
        
    	ApiCall<?> getCardStatusCall = getApiCallFactory().getGetBlissCardStatusCall(card.cardNumber, expiration);
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("EXTRA_CARD", card);
    	// The card rides along as EXTRA_CARD so getCardStatusFeedback can build the update-card
    	// call for it.
    	ApiCallManager.getManager().execute(this, getCardStatusCall, getCardStatusFeedback, true, bundle);
    }
    
    /**
     * Only dismisses the loading dialog; the eligible cards result itself is not read here.
     */
    private SimpleApiCallFeedback getEligibleCardsCallFeedback = new SimpleApiCallFeedback() {

        @Override
        protected void onSuccess(Bundle feedbackData) {
            dismissLoadingDialog();
        }

        @Override
        protected void onError(Bundle feedbackData) {
            dismissLoadingDialog();
        }

        @Override
        public String getApiKey() {
            return "GET_ELIGIBLE_CARDS";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return true;
        }
    };

    protected void populateEligibleCards() {
        ApiCall<?> getEligibleCardsCall = getApiCallFactory().getEligibleCardsForExchangeCall();
        ApiCallManager.getManager().execute(this, getEligibleCardsCall, getEligibleCardsCallFeedback, true);
    }

}
