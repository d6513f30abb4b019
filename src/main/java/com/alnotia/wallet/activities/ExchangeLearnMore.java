package com.alnotia.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.util.ConfigController;

/**
 * This activity has the additional terms and Conditions under which a User can exchange his/her card
 * */

public class ExchangeLearnMore extends BaseActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_learn_more_details);
		
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		// The layout's exchangeLearnMore button is reused and relabelled here; onClick switches on
		// that same id.
		Button viewSupportedBrands = (Button) findViewById(R.id.exchangeLearnMore);
		viewSupportedBrands.setText("View Supported Brands");
		viewSupportedBrands.setOnClickListener(this);
		
		populateExchangeConfigText();
		
	}

	@Override
	protected void loadFeedbackListeners()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.exchangeLearnMore:
				viewSupportedBrands();
				break;
			
			default:
		}
	}
	
	private void viewSupportedBrands()
	{
		//Take him to the list of Supported Brands
		Intent intent = new Intent(this, EligibleRetailersActivity.class);
		startActivity(intent);
	}
	
	/** Dynamically change the texts for the Hyperlinks as well as the specific information about a brand*/
	private void populateExchangeConfigText()
	{
		//first Change text for Exchange Gift Cards
		
		//Replace the URL and eGiftName placeholders with the configured values
		TextView exchangeGiftCardTextView = (TextView) findViewById(R.id.exchangegiftscards);
		String exchangeGiftCardString = exchangeGiftCardTextView.getText().toString();
		
		// Placeholders are replaced before any index is taken, so the span positions refer to the
		// final text.
		exchangeGiftCardString = exchangeGiftCardString.replace("#shortUrl", ConfigController.exchangeShortUrl);
		exchangeGiftCardString = exchangeGiftCardString.replace("#eGiftName", ConfigController.exchangeproductName);
		
		//Find the exact indexes where the short URL occurs in the string
		int firstIndexOfUrl = exchangeGiftCardString.indexOf(ConfigController.exchangeShortUrl);
		int lastIndexOfUrl = exchangeGiftCardString.lastIndexOf(ConfigController.exchangeShortUrl);
		
		SpannableString ss1 =  new SpannableString(exchangeGiftCardString);
		
		// The visible text is the short URL, but tapping it opens exchangeBrandUrl.
		ss1.setSpan(new URLSpan(ConfigController.exchangeBrandUrl), firstIndexOfUrl, firstIndexOfUrl+ConfigController.exchangeShortUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);              
		ss1.setSpan(new URLSpan(ConfigController.exchangeBrandUrl), lastIndexOfUrl, lastIndexOfUrl+ConfigController.exchangeShortUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		exchangeGiftCardTextView.setText(ss1);           
		// Without LinkMovementMethod the URLSpans are drawn but do not respond to taps.
		exchangeGiftCardTextView.setMovementMethod(LinkMovementMethod.getInstance());

		
		
		//Change text for Eligible Cards
		//Get Values for Minimum and Maximum amounts and insert them in #minAmount and #maxAmount respectively in string id eligiblecards
		
		TextView exchangeEligibleCardTextView = (TextView) findViewById(R.id.eligiblecards);
		String exchangeEligibleCardString = exchangeEligibleCardTextView.getText().toString();
		// These values are inserted as plain text with no spans, so the order of the replacements
		// does not matter.
		exchangeEligibleCardString = exchangeEligibleCardString.replace("#minAmount", ConfigController.exchangeMinimumValue);
		exchangeEligibleCardString = exchangeEligibleCardString.replace("#maxAmount", ConfigController.exchangeMaximumValue);
		exchangeEligibleCardString = exchangeEligibleCardString.replace("#exchangeLimit", ConfigController.exchangeLimit);
		exchangeEligibleCardTextView.setText(exchangeEligibleCardString);
		
		
	}
}
