package com.alnotia.wallet.activities;

import android.os.Bundle;

import com.alnotia.wallet.R;

import gueei.binding.observables.StringObservable;

/**
 * Plain screen showing the address given in EXTRA_URL_STRING (an eGift card's redemption page),
 * opened for a result from the card details' redeem button.
 */
public class GoWalletWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAndBindRootView(R.layout.go_wallet_web, new WebViewModel(getIntent().getStringExtra("EXTRA_URL_STRING")));
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void loadFeedbackListeners() {
	}

	private class WebViewModel {
		public StringObservable url;

		public WebViewModel(String url) {
			this.url = new StringObservable(url);
		}
	}
}
