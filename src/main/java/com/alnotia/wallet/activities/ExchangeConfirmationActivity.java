/*
 * Shows the result of a card exchange from values in the starting intent: transaction id, amount,
 * email, a failure flag and the name of the launching screen. onCreate copies the extras into
 * fields, and populateUI fills the views and picks button labels for three cases: failure, a
 * return to the wallet, or exchanging more. firstActionButtonPressed repeats the same tests, so
 * the first button acts as its label says. The second button always goes to the wallet, and the
 * info button shows a pop-up built at the end of populateUI.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnotia.wallet.GoWalletApplication;
import com.alnotia.wallet.R;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.alnotia.wallet.util.BHNStorage;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ExchangeConfirmationActivity extends BaseActivity
{
	public String exchangeTransactionId;
	public String exchangeTransactionAmount;
	public String exchangeTransactionEmail;
	public String exchangeFromActivity;
	public boolean exchangeFailed;
	private PopupInfo pinInfoPopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exchange_confirmation_screen);
		
		Intent lastIntent = getIntent();
		
		//Get the fields from the intent
		String exchangeTransactionId = lastIntent.getStringExtra("transactionId");
		// These locals shadow the fields; each field is assigned only when its extra is present
		// and otherwise stays null.
		String exchangeTransactionAmount = lastIntent.getStringExtra("transactionAmount");
		String exchangeTransactionEmail = lastIntent.getStringExtra("transactionEmail");
		// A missing exchangeStatus extra defaults to true, so an intent without it shows the error
		// screen.
		exchangeFailed = lastIntent.getBooleanExtra("exchangeStatus",true);
		exchangeFromActivity = lastIntent.getStringExtra("fromActivity");
	
		if(exchangeTransactionId!=null)
		this.exchangeTransactionId = exchangeTransactionId;
		
		// A dollar sign is prefixed for display, so an extra of "25.00" shows as "$25.00".
		if(exchangeTransactionAmount!=null)
		this.exchangeTransactionAmount = "$"+exchangeTransactionAmount;
		
		if(exchangeTransactionEmail!=null)
		this.exchangeTransactionEmail = exchangeTransactionEmail;
		
		populateUI();
	}
	private void populateUI()
	{
		 TextView transactionIdTextView = (TextView) findViewById(R.id.transactionIdTextView);
		 transactionIdTextView.setText(exchangeTransactionId);
		 
		 ImageView productImageView = (ImageView) findViewById(R.id.productImageView);
		 
		 TextView eGiftNameTextView = (TextView) findViewById(R.id.eGiftNameTextView);
		 eGiftNameTextView.setText("Gift Card Mall eGift");
		 
		 TextView eGiftAmountTextView = (TextView) findViewById(R.id.eGiftAmountTextView);
		 eGiftAmountTextView.setText(exchangeTransactionAmount); 
		 
		 TextView eGiftStatusTextView = (TextView) findViewById(R.id.eGiftStatusTextView);
		 TextView emailStatusTextView = (TextView) findViewById(R.id.emailStatusTextView);
		 
		 Button firstActionButton = (Button) findViewById(R.id.firstActionButon);
		 Button secondActionButton = (Button) findViewById(R.id.secondActionButton);
		 
		 // In the error state only the first button's label is set here; the second keeps its
		 // layout text and still leads to the wallet.
		 if(exchangeFailed)
		{
			//Set error state texts
			eGiftStatusTextView.setText(R.string.exchange_status_error);
			eGiftStatusTextView.setTextColor(getResources().getColor(R.color.ExchangeErrorDarkRed));
			emailStatusTextView.setText(R.string.exchange_email_status_error);
			//Only the Send Email Button
			firstActionButton.setText(R.string.exchange_confirmation_button_send_email);
			
		}
		else
		{
			//Set Success State texts
			eGiftStatusTextView.setText(R.string.exchange_status_success);
			emailStatusTextView.setText(R.string.exchange_email_status_success);
			
			//Append The Email Address
			emailStatusTextView.setText(emailStatusTextView.getText()+" "+exchangeTransactionEmail);
			
			// Arriving from the card details screen, or having no eligible cards left, means there
			// is nothing more to exchange, so the only action offered is the wallet.
			if((exchangeFromActivity!=null && exchangeFromActivity.equals("card_details_activity")) || (BHNStorage.getEligibleCards().items.size()<=0))
			{
				//it means we came directly from the Exchange Now button on card details Screen.
				//Hence edit the action buttons
				firstActionButton.setText(R.string.exchange_confirmation_button_go_to_wallet);
				// INVISIBLE hides the button but keeps its layout space, so the first button does
				// not move.
				secondActionButton.setVisibility(View.INVISIBLE);
			}
			else
			{
			//	We Came in From Show List Of Cards Screen
			firstActionButton.setText(R.string.exchange_confirmation_button_exchange_more);
			
			}
			
			
		}

		//We may set up this dialog early
		pinInfoPopup = new PopupInfo(this, PopupInfo.ABOVE, R.string.exchange_egift_info_text);

	}

	@Override
	protected void loadFeedbackListeners() {
	}

	/**
	 * The branch tests here must match those in populateUI, since the button's label was chosen
	 * from the same conditions; changing one without the other makes label and action disagree.
	 */
	public void firstActionButtonPressed(View v)
	{
		//First Button Pressed
		if(exchangeFailed)
		{
			// Send Email
			Tracker tracker = ((GoWalletApplication) getApplicationContext()).getTracker(GoWalletApplication.TrackerName.APP_TRACKER);
			// Records the customer-service contact as an analytics event before opening the email
			// chooser.
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("Exchange Card Error")
			.setAction("Contact Customer Service")
			.setLabel("Send Email")
			.build());

			sendEmail(getString(R.string.customeremail), getString(R.string.exchange_email_subject_line));
		}
		else
		{
			//Go To Exchange More
			if((exchangeFromActivity!=null && exchangeFromActivity.equals("card_details_activity")) || (BHNStorage.getEligibleCards().items.size()<=0))
			{	
				//Go To My Wallet
				goToWallet();
			}
			else
			{
			Intent i = new Intent(this, EligibleCardsActivity.class);
			// CLEAR_TOP returns to an existing EligibleCardsActivity in the back stack and removes
			// the screens above it; finishing this one keeps the confirmation from reappearing on
			// back.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			}
		}
	}
	
	public void secondActionButtonPressed(View v)
	{
		//Go To Wallet
		goToWallet();
	}

	public void infoButtonPressed(View v)
	{		
		final Button infoButton = (Button) findViewById(R.id.eGiftInfoButton);
		// pinInfoPopup is created in populateUI, which onCreate runs before any button can be
		// pressed.
		pinInfoPopup.show(infoButton);
	}
	
	/**
	 * Opens a chooser over apps handling plain-text ACTION_SEND, prefilled with one recipient and
	 * a subject but no body.
	 */
	private void sendEmail(String address, String subject)
	{
		// Create the base intent
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		// Show the chooser
		startActivity(Intent.createChooser(emailIntent, getText(R.string.about_send_email)));
	}
}
