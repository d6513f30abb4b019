/*
 * Lists retailers through a bound adapter, narrows the list as the user types in the action bar
 * search field, and opens AddCardActivity for the tapped row. The view model is created in
 * onCreate before binding. The query listener reaches the adapter through vM, so it depends on
 * onCreate having run first.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.ui.actionbar.IQueryTextListener;
import com.alnotia.wallet.ui.adapters.RetailerRow;
import com.alnotia.wallet.ui.adapters.RetailersAdapter;

import gueei.binding.Command;
import gueei.binding.Observable;

public class SelectRetailerActivity extends BaseActivity
{
	/**
	 * Assigned in onCreate; queryListener reads it only when text changes.
	 */
	private SelectRetailerViewModel vM;
	private IQueryTextListener queryListener = new IQueryTextListener()
	{
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Each change passes the whole current text to the adapter's updateList.
			vM.retailersAdapter.get().updateList(newText);
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		vM = new SelectRetailerViewModel(this);
		setAndBindRootView(R.layout.select_retailer, vM);

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.select_retailer, menu);
	    getActionBarHelper().setSearchActionItemListener(queryListener, R.id.actionbar_search);
	    return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.actionbar_search:
	            // The search item's click is consumed here, so the base handler never sees it.
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public static final String SELECTED_RETAILER = "sRetailer";
	private class SelectRetailerViewModel
	{
		private Context mContext;
		/**
		 * Wrapped in an Observable so the layout binds to the adapter instance set in the
		 * constructor.
		 */
		public Observable<RetailersAdapter> retailersAdapter;
		
		public Command onItemClickedCommand = new Command()
		{
			@Override
			public void Invoke(View view, Object... params)
			{
				// params[1] is the clicked position as an Integer. The row's item goes to
				// AddCardActivity under "EXTRA_PRODUCT_LINE_SUMMARY".
				RetailerRow rRow = retailersAdapter.get().getItem((Integer) params[1]);
				Intent i = new Intent(mContext, AddCardActivity.class);
                i.putExtra("EXTRA_PRODUCT_LINE_SUMMARY", rRow.item);
				startActivity(i);
			}
		};
		
		@SuppressWarnings("unchecked")
		public SelectRetailerViewModel(Context context)
		{
			mContext = context;
			retailersAdapter = new Observable<RetailersAdapter>(RetailersAdapter.class);
			retailersAdapter.set(new RetailersAdapter(context));
		}
	}

	/**
	 * Registers no API feedback listeners.
	 */
	@Override
	protected void loadFeedbackListeners()
	{
	}


}
