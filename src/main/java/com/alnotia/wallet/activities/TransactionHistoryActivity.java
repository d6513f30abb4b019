package com.alnotia.wallet.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.activities.viewmodels.CardViewModel;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bliss.dao.BlissTransaction;
import com.alnotia.wallet.api.rest.bliss.dao.TransactionSetResponse;
import com.alnotia.wallet.ui.adapters.TransactionAdapter;

import gueei.binding.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.DatePicker;

/**
 * The Class TransactionHistoryActivity.
 */
public class TransactionHistoryActivity extends BaseActivity {

	/** Selected card */
	private Card card;
	
	/** BlissTransactions */
	public List<BlissTransaction> transactionList;
	
	/** the earliest date that the current transaction list covers */
	private Date earliestDate;

	/** start date of the transaction search */
	private Date startDate;
	
	/** end date of the transaction search */
	private Date endDate;
	
	/** formatting object for android client side dates */
	private SimpleDateFormat dateFormat;
	
	/** formatting object for server side dates */
	private SimpleDateFormat serverDateFormat;
	
	/** date picker button that is clicked */
	private Button currentDateButton;
	
	/** end date picker button */
	private Button endDateButton;
	
	/** start date picker button */
	private Button startDateButton;
	
	/** view model */
	private TransactionHistoryViewModel viewModel;
	
	/**
	 * Feedback for getting transactions
	 */
	private SimpleApiCallFeedback getTransactionsCallFeedback = new SimpleApiCallFeedback() {
		
		@Override
		protected void onSuccess(Bundle feedbackData) {
			// cast to transaction set response DAO and get results
			TransactionSetResponse transactions = (TransactionSetResponse) feedbackData.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
				
			// handle success
			if (transactions.isSuccess()) {
				viewModel.populateTransactions(transactions);
			}
			// show a generic message for unsuccessful responses
			else {
				showMessage(R.string.unhandled_error_message);
			}
			
			// dismiss dialog no matter what
			dismissLoadingDialog();
		}
		
		@Override
		public String getApiKey() {
			return "BLISS_TR_LOAD_TRANSACTIONS";
		}
		
		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(getTransactionsCallFeedback.getApiKey(), getTransactionsCallFeedback);
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		viewModel = new TransactionHistoryViewModel(this);
		
		// load card info from the card selected in view card activity
		card = (Card) getIntent().getSerializableExtra("EXTRA_CARD");		
		// The card must be set before loadTransactions, which reads it to choose the call.
		viewModel.populate(card);
		
		// bind the model to the view
		setAndBindRootView(R.layout.transaction_history, viewModel);
		
		// Must run after setAndBindRootView, since it looks up the date buttons in the bound
		// layout. It must also run before loadTransactions, which needs startDate.
		viewModel.populateView();
		
		// enable back button
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		// show loading screen and run transaction call for the last 6 months
		loadTransactions();
	}
	
	
	/**
	 * Retrieves a list of use on a card
	 */
	private void loadTransactions() {

		// The list is loaded up to now, so a later end date can be filtered from it.
		Date now = new Date(System.currentTimeMillis());

		// generate authentication attributes
		Map<String, String> authAtts = new HashMap<String, String>();

		// choose the call depending on type of card and authentication methods
		if (card.isCardLostOrStolen() || card.isCardRetired()) {
			authAtts.put("card.number", card.cardNumber);

			// pad month for proper request
			if (card.expirationMonth.length() == 1) {
				// A single-digit month is padded, e.g. "7" becomes "07".
				authAtts.put("card.expirymonth", "0" + card.expirationMonth);
			}
			else {
				authAtts.put("card.expirymonth", card.expirationMonth);
			}
			authAtts.put("card.expiryyear", card.expirationYear);

			authAtts.put("person.address.zip", card.getBlissZip());

			ApiCall<?> apiCall = getApiCallFactory().getGetBlissTransactionsWithLoginVersionOneCall(authAtts, startDate, now);

			// execute the api call
			ApiCallManager.getManager().execute(this, apiCall, getTransactionsCallFeedback);
		}
		else {
			// check if card has registered attributes
			if (card.cardHasRegisteredAttributes()){
				authAtts.put("card.number", card.cardNumber);
				authAtts.put("card.profile.address.postalcode", card.getBlissZip());
				authAtts.put("card.profile.phonelastfour", card.getBlissLast4Phone());

				ApiCall<?> apiCall = getApiCallFactory().getGetBlissTransactionsCall(authAtts, startDate, now);

				// execute the api call
				ApiCallManager.getManager().execute(this, apiCall, getTransactionsCallFeedback);
			}
			else {
				authAtts.put("card.number", card.cardNumber);

				// construct expiration parameter
				String expiration;

				// pad month for proper request
				if (card.expirationMonth.length() == 1) {
					// Month and year are concatenated, e.g. month "3" and year "2015" give
					// "032015".
					expiration = "0" + card.expirationMonth + card.expirationYear;
				}
				else {
					expiration = card.expirationMonth + card.expirationYear;
				}

				authAtts.put("card.expiration", expiration);
				ApiCall<?> apiCall = getApiCallFactory().getGetBlissTransactionsWithLoginCall(authAtts, startDate, now);

				// execute the api call
				ApiCallManager.getManager().execute(this, apiCall, getTransactionsCallFeedback);
			}
		}
	}
	
	/**
	 * When a button is pressed this opens a date picker so a date can be selected
	 * 
	 * @param v the button that is clicked, used to know what date to adjust
	 */
	public void pickDate(View v) {
		Calendar calendar = Calendar.getInstance();
		
		currentDateButton = (Button) v;
		
		// The picker opens on the date of the clicked button. Any other view opens on today.
		if (currentDateButton == startDateButton) {
			calendar.setTime(startDate);
		}
		else if (currentDateButton == endDateButton) {
			calendar.setTime(endDate);
		}
		
		DatePickerDialog dPDialog = new DatePickerDialog(this,
					dPDialogListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		// The dialog cannot be dismissed by an outside touch or Back, only by its own buttons.
		dPDialog.setCanceledOnTouchOutside(false);
		dPDialog.setCancelable(false);
		dPDialog.setTitle(R.string.add_card_datetime_dialog_title);
		dPDialog.setUpdateTitleOnChange(false);
		dPDialog.changeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		dPDialog.show();
	}
	
	/** date picker listener for the pickers */
	private DatePickerDialog.OnDateSetListener dPDialogListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picked date is midnight, local time, of the chosen day.
			GregorianCalendar currentDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
			
			Date currentTime = new Date(System.currentTimeMillis());
			
			Date selectedDate = new Date(currentDate.getTimeInMillis());
			
			// start date
			if (currentDateButton == startDateButton) {
				if (selectedDate.after(endDate)) {
					showMessage(R.string.start_date_invalid);
				}
				else {
					currentDateButton.setText(dateFormat.format(selectedDate));
					startDate = selectedDate;
					
					// Only a start earlier than anything loaded so far needs the service.
					// earliestDate only ever moves back, and a later start just filters the cached
					// list.
					if (selectedDate.before(earliestDate)) {
						earliestDate = selectedDate;
						loadTransactions();
					}
					// don't need to go to the service
					else {
						viewModel.filterTransactionsByDate(startDate, endDate);
					}
					
				}
			}
			// end date
			else if (currentDateButton == endDateButton) {
				// The end date must lie between the start date and now. Picking today is allowed
				// because today's midnight is before now.
				if (selectedDate.before(startDate)) {
					showMessage(R.string.end_date_invalid);
				}
				else if (selectedDate.after(currentTime)) {
					showMessage(R.string.end_date_invalid);
				}
				else {
					currentDateButton.setText(dateFormat.format(selectedDate));
					// The end bound is the last millisecond of the chosen day, so the whole day is listed.
					currentDate.add(Calendar.DAY_OF_MONTH, 1);
					endDate = new Date(currentDate.getTimeInMillis() - 1);
					viewModel.filterTransactionsByDate(startDate, endDate);
				}
			}
		}
	};
	
	
	
	/** the view model formats server responses for the UI */
	private class TransactionHistoryViewModel extends CardViewModel {
		
		public Observable<Adapter> transactionsAdapter = new Observable<Adapter>(Adapter.class);

		public TransactionHistoryViewModel(BaseActivity context) {
			super(context);
			
		}
		
		/** populates default views */
		public void populateView() {
			// instantiate
			Calendar calendar = Calendar.getInstance();
			
			startDateButton = (Button) context.findViewById(R.id.startDateButton);
			endDateButton = (Button) context.findViewById(R.id.endDateButton);
			dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			// 'Z' is matched as literal text; server timestamps are UTC, so they are read in UTC.
			serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			// instantiate dates
			endDate = new Date(System.currentTimeMillis());
			endDateButton.setText(dateFormat.format(endDate));
			
			// The default window is the six months ending now. earliestDate starts equal to
			// startDate.
			calendar.add(Calendar.MONTH, -6);
			startDate = new Date(calendar.getTimeInMillis());
			earliestDate = startDate;
			startDateButton.setText(dateFormat.format(startDate));
		}


		public void populateTransactions(TransactionSetResponse transactions) {
			// The loaded list is replaced wholesale, then the current bounds are reapplied.
			TransactionHistoryActivity.this.transactionList = transactions.transactions;
			filterTransactionsByDate(startDate, endDate);
		}
		
		public void filterTransactionsByDate(Date transactionStartDate, Date transactionEndDate) {
			List<BlissTransaction> filteredTransactions = new LinkedList<BlissTransaction>(); 
			// transactions may not have been loaded yet
			if (null != transactionList){
				for (BlissTransaction curTrans: transactionList) {
					try {
						Date transactionDate = serverDateFormat.parse(curTrans.date);
						
						// The start bound is exclusive and the end bound inclusive. Unparseable dates
						// are skipped.
						if (transactionDate.after(transactionStartDate) && !transactionDate.after(transactionEndDate)) {
							filteredTransactions.add(curTrans);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			
			transactionsAdapter.set(new TransactionAdapter(context, filteredTransactions));
						
			TextView transactionTitle = (TextView) TransactionHistoryActivity.this.findViewById(R.id.displayingTitle);
			
			// An empty result shows the displayingTitle view; any result hides it.
			if (filteredTransactions.size() == 0)
			{
				transactionTitle.setVisibility(View.VISIBLE);
			}
			else
			{
				transactionTitle.setVisibility(View.GONE);
			}
			
		}
	}
}
