package com.alnotia.wallet.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.util.ConfigController;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;

import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;

/**
 * This activity shall indicate the user that there was an error while attempting to get an
 * exchange quote.
 * Usually this happens because if
 * 1.) The Card Details Are Entered Incorrectly
 * 2.) The Card Value Is Less Than The Minimum Eligible amount
 * 3.) The Card Value Is Greater Than The Maximum Eligible  amount  
 * */

public class ExchangeQuoteErrorActivity extends BaseActivity
{
	
	//We don't care about waiting for anything
	@Override
	protected void loadFeedbackListeners()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry EXTRA_CARD; a missing QUOTE_ERROR_CODE reads as 0 and lands in the
		// final else branch.
		Card card = (Card) bundle.get("EXTRA_CARD");
		int errorCode = (bundle.getInt("QUOTE_ERROR_CODE"));	
		
		setAndBindRootView(R.layout.exchange_quote_error, new ExchangeQuoteErrorViewModel(this,card,errorCode));
		
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}
	

	private class ExchangeQuoteErrorViewModel implements ImageResourceListener
	{
		private int errorCode;
		private Card card;
		private Context mContext;
		private ProductLine productLine = null;

		public Observable<Bitmap> logo = new Observable<Bitmap>(Bitmap.class);
		
		public StringObservable brandName = new StringObservable("");
		public StringObservable cardBalance =  new StringObservable("");
		public StringObservable errorMessage = new StringObservable("");

		public BooleanObservable invalidCardDetailsVisibility = new BooleanObservable(true);

		

	
		public ExchangeQuoteErrorViewModel(Context context, Card quoteCard, int errorCode) {
			mContext = context;
			this.errorCode = errorCode;		
			this.card = quoteCard;
			// The logo load starts first; balance and name are then set, and setErrorMessage may
			// overwrite the balance.
			setBrandLogo();
			this.cardBalance.set(card.getStringBalance());
			this.brandName.set(card.brandName);
			setErrorMessage();
		}

		
		private void setBrandLogo() {
			String productLineId = this.card.getProductLineId();
			// With no product line id, productLine stays null and the generic logo is used.
			if (productLineId != null) {
				// search cache
				this.productLine = ProductLineManager.getManager().getProductLine(mContext, productLineId);
			}
		

			if (this.productLine != null) {
				// The load is asynchronous; the result arrives through onImageLoaded, onError or
				// onImageLoading on this listener.
				BitmapLRUCache.loadBitmapFromURL(mContext, this.productLine.getEntityId(), this.productLine.getLogoURL(),
						this);
			} else {
				BitmapLRUCache.loadBitmapFromResource(mContext, R.drawable.logo_generic, this.logo);
			}
		}
		
		private void setErrorMessage()
		{
			// Both out-of-bounds codes are treated the same way.
			if ((this.errorCode==ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_VALUE_OUT_OF_BOUNDS.getValue()) || (this.errorCode==ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_GW_VALUE_OUT_OF_BOUNDS.getValue()))
			{
					// Card Value Out of Bounds
			
				//Get the Card Value and the Minimum/Maximum values
				String minimumValue = ConfigController.exchangeMinimumValue;
				String maximumValue = ConfigController.exchangeMaximumValue;
				
				// With no known value, the message quotes both bounds, since neither comparison
				// can be made.
				if(this.card.cardValue==null)
				{

				this.invalidCardDetailsVisibility.set(false);
				this.errorMessage.set(getString(R.string.exchange_quote_error_no_value,minimumValue,maximumValue));
				
				}
				//For Value Less Than Minimum
				else if(Float.parseFloat(card.cardValue)<Float.parseFloat(minimumValue))
				{
					
					//Show the balance with less than minimum error
					
					this.invalidCardDetailsVisibility.set(false);
					this.errorMessage.set(getString(R.string.exchange_quote_error_min_value,minimumValue));
				}
								
				//For Value Greater than maximum
				else if(Float.parseFloat(card.cardValue)>Float.parseFloat(maximumValue))
				{
					this.invalidCardDetailsVisibility.set(false);
					this.errorMessage.set(getString(R.string.exchange_quote_error_max_value));
				}
				// A value held here within the bounds (the server's differs): both bounds are quoted.
				else
				{
					this.invalidCardDetailsVisibility.set(false);
					this.errorMessage.set(getString(R.string.exchange_quote_error_no_value,minimumValue,maximumValue));
				}
			}
			else if ((this.errorCode==ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_QUOTE_CARD_INVALID.getValue()) || (this.errorCode==ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_QUOTE_INVALID.getValue()) ||(this.errorCode==ExchangeAPIErrorCodes.APIErrorCodes.INVALID_PIN.getValue()))
			{
				// For invalid card or PIN codes, the balance is masked because no value was
				// confirmed.
				this.invalidCardDetailsVisibility.set(true);
				this.errorMessage.set(getString(R.string.exchange_quote_error_invalid_pin));
				this.cardBalance.set("$--.--");
			}
			else
			{
				// Any other code gets the same invalid-details display.
				this.invalidCardDetailsVisibility.set(true);
				this.errorMessage.set(getString(R.string.exchange_quote_error_invalid_pin));
				this.cardBalance.set("$--.--");
			}
			
			
		}
		
		///ImageResourceListener
		@Override
		public void onImageLoaded(Bitmap bitmap, String url) {
			// A bitmap for any other URL is ignored, so a late or unrelated callback cannot
			// replace this logo.
			if ((this.card != null) && (this.productLine != null) && (url.equals(this.productLine.getLogoURL()))) {
				this.logo.set(bitmap);
			}
		}

		@Override
		public void onError(String e, String url) {
			// On a failed load the generic logo stays in place.
			BitmapLRUCache.loadBitmapFromResource(mContext, R.drawable.logo_generic, this.logo);
		}

		@Override
		public void onImageLoading(String url) {
			// The generic logo shows while loading until onImageLoaded replaces it.
			BitmapLRUCache.loadBitmapFromResource(mContext, R.drawable.logo_generic, this.logo);
		}
	}


}
