/*
 * Each bound Command either starts another screen or looks up a payment-network product line in
 * the local content provider by brand name. A matching row is built into a ProductLineSummary and
 * passed to AddCardActivity as an extra; no match shows a message instead. Subclasses change only
 * the layout through getLayoutId and keep the same view model, so their layouts bind the same
 * command names.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.providers.ProductLineProvider;
import com.alnotia.wallet.providers.ProductLineSummaryDB;
import com.alnotia.wallet.util.BHNStorage;

import gueei.binding.Command;

/**
 * Plain screen that starts adding a card: a retailer's gift card (SelectRetailerActivity) or one of
 * the payment-network gift cards, whose product line is found by brand name through
 * ProductLineProvider.OPEN_LOOP_NAME_URI and opened in AddCardActivity.
 */
public class AddCardSetupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAndBindRootView(getLayoutId(), new AddCardSetupViewModel());
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Overridden by the after-sign-up screen; whichever layout is returned must bind to the
	 * command fields of AddCardSetupViewModel.
	 */
	protected int getLayoutId() {
		return R.layout.add_card_setup;
	}

	@Override
	protected void loadFeedbackListeners() {
	}

	/**
	 * The brand name is appended to the provider URI, and only the first row the query returns is
	 * used.
	 */
	private void addOpenLoopCard(String brandName) {
		ProductLineSummary summary = null;
		Uri uri = Uri.withAppendedPath(ProductLineProvider.OPEN_LOOP_NAME_URI, brandName);
		Cursor c = getContentResolver().query(uri, ProductLineSummaryDB.PROJECTION, null, null, null);
		// The cursor is closed in finally, so it is released even if building the summary throws.
		try {
			if (c.moveToFirst()) {
				summary = ProductLineSummaryDB.buildProductLineSummary(c);
			}
		} finally {
			c.close();
		}
		// An empty cursor leaves summary null, so the user gets a message and no screen opens.
		if (summary == null) {
			showMessage(R.string.add_card_setup_not_available);
			return;
		}
		Intent i = new Intent(this, AddCardActivity.class);
		i.putExtra("EXTRA_PRODUCT_LINE_SUMMARY", summary);
		startActivity(i);
	}

	/**
	 * The binding library finds these public Command fields by name from the layout. The class is
	 * protected so subclasses can reuse it.
	 */
	protected class AddCardSetupViewModel {

		public Command retailerCardCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				startActivity(new Intent(AddCardSetupActivity.this, SelectRetailerActivity.class));
			}
		};

		public Command visaCardCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				addOpenLoopCard(BHNStorage.VISA_BRAND_NAME);
			}
		};

		public Command mastercardCardCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				addOpenLoopCard(BHNStorage.MASTERCARD_BRAND_NAME);
			}
		};

		public Command discoverCardCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				addOpenLoopCard(BHNStorage.DISCOVER_BRAND_NAME);
			}
		};

		public Command amexCardCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				addOpenLoopCard(BHNStorage.AMEX_BRAND_NAME);
			}
		};

		/**
		 * Lets a layout offer going on to the wallet without adding a card.
		 */
		public Command goToWalletCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				goToWallet();
			}
		};
	}
}
