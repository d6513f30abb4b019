package com.alnotia.wallet.activities;

import android.os.Bundle;

import com.alnotia.wallet.R;

/**
 * Plain screen telling how to redeem a card, opened from the card details' info button.
 */
public class CardInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_info);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void loadFeedbackListeners() {
	}
}
