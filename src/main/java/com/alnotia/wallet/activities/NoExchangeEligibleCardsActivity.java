/*
 * Screen shown when no cards qualify for exchange, offering two ways out. The add-cards button
 * opens the card setup screen and finishes this one. The learn-more button logs an analytics event
 * and opens the exchange explanation, leaving this screen on the back stack to return to.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alnotia.wallet.R;

public class NoExchangeEligibleCardsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.no_exchange_eligible_cards);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		Button addCards = (Button)findViewById(R.id.add_cards_to_wallet);
		addCards.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAddCard();
			}
		});
		
		Button learnMoreBtn = (Button)findViewById(R.id.exchangeLearnMore);
		learnMoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				learnMoreTapped ();
			}
		});

	}	
	
	private void gotoAddCard() {
		Intent i = new Intent(this, AddCardSetupActivity.class);
		// NO_HISTORY drops the setup screen from the stack once the user leaves it, and finish()
		// removes this one, so Back skips both.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		finish();
	}
	
	private void learnMoreTapped (){
		// Event label and screen name identify this button tap; the third argument is left null.
		addGoogleAnalytics("Learn More Button Tapped", "Exchange No Eligible Cards Screen", null);
		Intent i = new Intent(this, ExchangeLearnMore.class);
		startActivity(i);
	}
	
	/**
	 * Left empty, so this screen registers no API feedback listeners.
	 */
	@Override
	protected void loadFeedbackListeners() {
	}
}
