/*
 * Shows a searchable list of brands for exchange, read from a local content provider. onCreate
 * loads the full list with an empty query, and each change of the action-bar search text calls
 * queryData again with the typed text. queryData turns each cursor row into an
 * EligibleRetailersDetails, adds the logo URL from the product-line detail store, and hands the
 * finished list to setupAdapter, which builds a fresh adapter and binds it to the list view.
 */
package com.alnotia.wallet.activities;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;
import android.widget.SearchView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.EligibleRetailersDetails;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.providers.ProductLineDetailDB;
import com.alnotia.wallet.providers.ProductLineProvider;
import com.alnotia.wallet.providers.ProductLineSummaryDB;
import com.alnotia.wallet.ui.adapters.EligibleRetailersAdapter;

import gueei.binding.Observable;

import java.util.ArrayList;

/**
 * 
 * This activity shall be used to display the brands or eligible retailers
 * available for exchange
 * 
 */

public class EligibleRetailersActivity extends BaseActivity {

	/**
	 * Built in onCreate; it holds its own adapter observable, separate from the adapter that
	 * setupAdapter binds to the list.
	 */
	private EligibleRetailerViewModel vM;
	private Card quoteCard;
	private String goWalletPIN = "";
	/**
	 * Replaced on every query by setupAdapter, so it always holds the rows of the most recent
	 * search.
	 */
	private EligibleRetailersAdapter eligibleRetailerAdapter;

	@Override
	protected void loadFeedbackListeners() {
		// Do nothing
	}

	/**
	 * Standard Android onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eligible_retailers);

		vM = new EligibleRetailerViewModel(this);

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		// An empty name selects the unfiltered URI in queryData, so every brand is listed before
		// any search.
		queryData("");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.result_card_list, menu);
		SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.actionbar_search).getActionView();
		// Linking the searchable info to this component lets the SearchView use the activity's
		// search configuration.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView's default behaviour;
				// filtering already happens as the text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				// Each keystroke re-runs the provider query and rebuilds the adapter; clearing the
				// box passes an empty string and restores the full list.
				queryData(text);
				return true;
			}
		});

		return true;
	}

	private void setupAdapter(ArrayList<EligibleRetailersDetails> eligibleRetailersDetailsArray) {
		ListView listView = (ListView) findViewById(R.id.eligibleRetailerListView);
		eligibleRetailerAdapter = new EligibleRetailersAdapter(this);
		listView.setAdapter(eligibleRetailerAdapter);
		eligibleRetailerAdapter.populate(eligibleRetailersDetailsArray);
	}

	/**
	 * Query the local data cache
	 */
	public void queryData(String productName) {

		Uri uri;

		// Null and empty both fall back to the full list; for example "Cof" becomes the name URI
		// with "Cof" appended as its last path segment.
		if ((productName != null) && (!productName.equals(""))) {
			uri = Uri.withAppendedPath(ProductLineProvider.ELIGIBLE_RETAILERS_NAME_URI, productName);
		} else {
			uri = ProductLineProvider.ELIGIBLE_RETAILERS_URI;
		}

		// Rows come back ordered by the brandName column, and the list is built in that order.
		Cursor singleResultCursor = getContentResolver().query(uri, ProductLineSummaryDB.PROJECTION, null, null,
				"brandName");

		ArrayList<EligibleRetailersDetails> eligibleRetailersDetailsArray = new ArrayList<EligibleRetailersDetails>();
		// With a null cursor the empty list still reaches setupAdapter, so the screen shows no
		// rows rather than old ones.
		if (singleResultCursor != null) {
			try {
				if (singleResultCursor.moveToFirst()) {
					// Cycle through all of the elements in the database
					do {
						ProductLineSummary plSummary = ProductLineSummaryDB.buildProductLineSummary(singleResultCursor);
						EligibleRetailersDetails eligibleRetailersDetails = new EligibleRetailersDetails();
						eligibleRetailersDetails.brandName = plSummary.brandName;
						eligibleRetailersDetails.entityId = plSummary.getEntityId();
						// One detail lookup per row, keyed by the summary's entity id, supplies
						// the logo URL.
						ProductLine productLine = ProductLineDetailDB.getProductLine(getApplicationContext(),
								plSummary.getEntityId());
						eligibleRetailersDetails.productLineLogoURL = productLine.getLogoURL();
						eligibleRetailersDetailsArray.add(eligibleRetailersDetails);
					} while (singleResultCursor.moveToNext());
				}
			}

			finally {
				// Closing in finally releases the cursor even if building a row throws.
				singleResultCursor.close();
			}
		}
		setupAdapter(eligibleRetailersDetailsArray);
	}

	private class EligibleRetailerViewModel {
		private Context mContext;

		public Observable<EligibleRetailersAdapter> eligibleRetailerAdapter;

		public EligibleRetailerViewModel(Context context) {
			mContext = context;
			eligibleRetailerAdapter = new Observable<EligibleRetailersAdapter>(EligibleRetailersAdapter.class);
			eligibleRetailerAdapter.set(new EligibleRetailersAdapter(context));

		}
	}

}
