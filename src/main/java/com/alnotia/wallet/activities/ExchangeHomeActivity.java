/*
 * Landing screen for card exchange with two buttons. Learn More opens the terms screen. Exchange
 * Now sends the eligible-cards request, and its feedback, registered under the same key, dismisses
 * the loading dialog. It then opens either the eligible-cards list or the no-eligible-cards
 * screen, depending on how many cards BHNStorage now holds.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.util.BHNStorage;

public class ExchangeHomeActivity extends BaseActivity implements View.OnClickListener
{
	private SimpleApiCallFeedback getEligibleCardsCallFeedback = new SimpleApiCallFeedback()
	{
		@Override
		public String getApiKey()
		{
			// Must match the key used when registering in loadFeedbackListeners, since the
			// listener map is keyed by it.
			return "GET_ELIGIBLE_CARDS";
		}

		@Override
		public boolean isApiCallBackgroundService()
		{
			return false;
		}

		@Override
		protected void onSuccess(Bundle feedbackData)
		{
			// The dialog is dismissed first; the card count is then read from BHNStorage, so zero
			// cards routes to the no-eligible-cards screen.
			dismissLoadingDialog();
			//Show List Of Eligible Cards
			if(BHNStorage.getEligibleCards().items.size()>0)
			{
				startEligibleCardsActivity();
			}
			else
			{
				startNoEligibleCardsActivity();	
			}
			
		}
	};
	@Override
	protected void loadFeedbackListeners()
	{
		apiFeedbackListeners.put(getEligibleCardsCallFeedback.getApiKey(), getEligibleCardsCallFeedback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exchange_home);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		Button learnMore = (Button) findViewById(R.id.exchangeLearnMore);
		learnMore.setOnClickListener(this);
		
		Button exchangeNow = (Button) findViewById(R.id.exchangeNow);
		exchangeNow.setOnClickListener(this);
		
		addGoogleAnalytics("Exchange Screen Home", "Exchange Screen Home", null);
	}	
	
	@Override
	public void onClick(View v)
	{
		// Both buttons share this listener, so the view id picks the action; other ids are
		// ignored.
		switch (v.getId())
		{
			case R.id.exchangeNow:
				exchangeNowTapped();
				break;
			
			case R.id.exchangeLearnMore:
				learnMoreTapped();
				break;
				
			default:
		}
	}
	
	private void learnMoreTapped()
	{
		addGoogleAnalytics("Learn More Button Tapped", "Exchange Screen Home", null);
		Intent intent = new Intent(this, ExchangeLearnMore.class);
		startActivity(intent);
	}
	
	private void exchangeNowTapped()
	{
		addGoogleAnalytics("Exchange Now Button Tapped", "Exchange Screen Home", null);
	
		//Call Eligible Cards Call
		ApiCall<?> getEligibleCardsCall = getApiCallFactory().getEligibleCardsForExchangeCall();
		// Success is delivered to getEligibleCardsCallFeedback, which starts the next screen;
		// nothing else happens here after execute returns.
		ApiCallManager.getManager().execute(this, getEligibleCardsCall, getEligibleCardsCallFeedback, false);
	}

	/**
	 * A handler for two scenarios we might have with eligible cards.
	 * 1. We got zero back - Show No Available Cards Screen
	 * 2. We got a set of cards */

	
	private void startEligibleCardsActivity()
	{
		Intent intent = new Intent(this, EligibleCardsActivity.class);
		startActivity(intent);
	}

	private void startNoEligibleCardsActivity()
	{
		Intent intent = new Intent(this, NoExchangeEligibleCardsActivity.class);
		startActivity(intent);
	}
}
