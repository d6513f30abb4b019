/*
 * Shows the card_lost_stolen layout, bound to a CardViewModel filled from the EXTRA_CARD intent
 * extra, with up navigation enabled in the action bar.
 */
package com.alnotia.wallet.activities;

import android.os.Bundle;

import com.alnotia.wallet.R;
import com.alnotia.wallet.activities.viewmodels.CardViewModel;
import com.alnotia.wallet.api.gson.bag.Card;

public class CardLostStolenReplacementActivity extends BaseActivity {

	private CardViewModel viewModel;
	private Card card;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		card = (Card)getIntent().getSerializableExtra("EXTRA_CARD");
		viewModel = new CardViewModel(this);
		viewModel.populate(card);
		
		setAndBindRootView(R.layout.card_lost_stolen, viewModel);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * No feedback listeners are registered for this screen.
	 */
	@Override
	protected void loadFeedbackListeners() {

	}
}
