/*
 * Shows a card for redemption: the Card comes from the launching intent, and a bound view model
 * fills a barcode, an expiration or PIN slot, an extra-field slot and a CVV2 slot, and closes on
 * command. The barcode format comes from the card's product line, and the image is drawn through
 * the ZXing encoder. When isBHNVisa() holds, the left slot first shows a loading text. If the card
 * has registered attributes, a CVV2 request is sent and its feedback either fills the value or
 * marks it unavailable with an info popup. viewModel must exist before that feedback arrives,
 * since both callbacks write through it.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.activities.viewmodels.CardViewModel;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.BarCodeCharacteristics;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.rest.bliss.dao.CardCvv2Response;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.quickactions.PopupInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;

import java.util.HashMap;
import java.util.Map;

public class RedeemCardActivity extends BaseActivity {
	private Card card;
	private RedeemCardViewModel viewModel;
	
	@Override
	protected boolean useActionBar() {
		return false;
    }
	
	@Override
	protected void loadFeedbackListeners() {
		// Keys the CVV2 feedback by its getApiKey() value in apiFeedbackListeners, the same key
		// the listener returns below.
		apiFeedbackListeners.put(getCVV2CallFeedback.getApiKey(), getCVV2CallFeedback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getCvv2 reads this activity field, so it is set before populate can start the request.
		card = (Card) getIntent().getSerializableExtra("EXTRA_CARD");
		viewModel = new RedeemCardViewModel();
		viewModel.populate(card);
		// The model is populated before setAndBindRootView, so the layout binds to values that are
		// already set.
		setAndBindRootView(R.layout.redeem_card, viewModel);
	}
	
	/**
	 * Puts format and data into an encode intent for QRCodeEncoder and renders a width by height
	 * bitmap; any exception is printed and null is returned, and the barCode observable then holds
	 * that null.
	 */
	public Bitmap createBarCode(String barCodeNumber, int width, int height, BarcodeFormat barCodeFormat) {
		Bitmap bmp;
		
		try {
			Intent myIntent = new Intent();
			myIntent.putExtra("ENCODE_FORMAT", barCodeFormat.toString());
			myIntent.putExtra("ENCODE_DATA", barCodeNumber);
			myIntent.setAction("com.google.zxing.client.android.ENCODE");
			
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(this, myIntent, 0, false);
			bmp = qrCodeEncoder.encodeAsBitmap(width, height);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			bmp = null;
		}
		
		return bmp;
	}
	
	/* View Model with Data Binding */
	
	private class RedeemCardViewModel extends CardViewModel {
		public Observable<Bitmap> barCode = new Observable<Bitmap>(Bitmap.class);
		public BooleanObservable barCodeVisibility = new BooleanObservable(false);
		/**
		 * Left and right are generic label/value slots that populate fills from whichever card
		 * fields are visible; every visibility flag starts false.
		 */
		public StringObservable leftLabel = new LabelObservable();
		public StringObservable leftValue = new StringObservable();
		public BooleanObservable leftVisibility = new BooleanObservable(false);
		public StringObservable rightLabel = new LabelObservable();
		public StringObservable rightValue = new StringObservable();
		public BooleanObservable rightVisibility = new BooleanObservable(false);
		public BooleanObservable infoVisibility = new BooleanObservable(false);
		public Command closeCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				finish();
			}
		};
		public Command showInfoCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				pinInfoPopup.show(view);
			}
		};
		
		/**
		 * Starts with the not-registered text; setUnavailableCvv2 swaps it for the registered text
		 * when getBlissSource() is non-null.
		 */
		private PopupInfo pinInfoPopup = new PopupInfo(RedeemCardActivity.this, PopupInfo.BELOW, R.string.cvv2_info_not_registered);
		
		public RedeemCardViewModel() {
			super(RedeemCardActivity.this);
		}
		
		public void setUnavailableCvv2() {
			// if the cvv is not available populate with unavailable and make the info button visible
			leftValue.set(getString(R.string.cvv2_unavailable));
			infoVisibility.set(true);
			// Otherwise the popup keeps its initial not-registered text.
			if(card.getBlissSource() != null) {
				pinInfoPopup.setText(R.string.cvv2_info_registered);
			}
		}
		
		public void loadCvv2(String cvv2){
			leftValue.set(cvv2);
		}
		
		/**
		 * Takes the first barcode characteristics entry of the card's product line:
		 * ONE_DIMENSIONAL becomes CODE_128, TWO_DIMENSIONAL becomes PDF_417, and any other type
		 * gives null. Any exception along the chain, such as a null product or an empty set, is
		 * swallowed and also yields null, which leaves the barcode hidden.
		 */
		private BarcodeFormat getBarCodeFormatFromCard() {
			BarcodeFormat barCodeFormat = null;
			
			ProductLine product = ProductLineManager.getManager().getProductLine(context, card.getProductLineId());
			
			try {
				BarCodeCharacteristics barCodeChars = product.details.defaultRedemptionCharacteristics.barCodeCharacteristics.iterator().next();
				switch (barCodeChars.barCodeType) {
					case ONE_DIMENSIONAL:
						barCodeFormat = BarcodeFormat.CODE_128;
						break;
					case TWO_DIMENSIONAL:
						barCodeFormat = BarcodeFormat.PDF_417;
						break;
					default:
						break;
				}
			}
			catch (Exception ex) { }
			
			return barCodeFormat;
		}
		
		@Override
		public void populate(Card card) {
			// Reset on every populate; setUnavailableCvv2 is the only place that turns it back on.
			infoVisibility.set(false);
			super.populate(card);
			
			Resources resources = context.getResources();
			int barCodeWidth = resources.getDimensionPixelSize(R.dimen.redeem_card_barcode_width);
			int barCodeHeight = resources.getDimensionPixelSize(R.dimen.redeem_card_barcode_height);
				
			BarcodeFormat barCodeFormat = getBarCodeFormatFromCard();
			// With a null format barCodeVisibility is not set and no bitmap is created.
			if(barCodeFormat != null) {
				barCodeVisibility.set(true);
				barCode.set(createBarCode(card.cardNumber, barCodeWidth, barCodeHeight, barCodeFormat));
			}
			
			// The expiration date wins the right slot; only without it does the PIN go there, and
			// then the slot's visibility follows pinReadVisibility.
			if(expDateVisibility.get()) {
				rightVisibility.set(true);
				rightLabel.set(expDateLabel.get());
				rightValue.set(expDateValue.get());
			} else {
				rightVisibility.set(pinReadVisibility.get());
				rightLabel.set(pinLabel.get());
				rightValue.set(pinValue.get());
			}
			
			// Without an extra field, leftVisibility and leftValue keep whatever they held before.
			if (extraReadVisibility.get()){
				leftVisibility.set(true);
				leftLabel.set(extraLabel.get());
				leftValue.set(extraValue.get());
			}
			
			// Runs after the extra-field step, so for these cards the CVV2 label and value
			// overwrite any extra field placed in the left slot.
			if(card.isBHNVisa()){
				leftVisibility.set(true);
				leftLabel.set(getString(R.string.cvv2));
				leftValue.set(getString(R.string.loading));
				
				if(card.cardHasRegisteredAttributes()){ // if the card has been registered for authentication, we can get the cvv
					// The value stays on the loading text until getCVV2CallFeedback answers.
					getCvv2();
				} else {
					setUnavailableCvv2(); // if the card is not registered, the cvv is unavailable
				}
			}
		}
	}
	
	/* Card CVV */
	private void getCvv2() {
		// The card number, stored ZIP and last four phone digits are sent as the call's
		// authentication attributes.
		Map<String, String> authAtts = new HashMap<String, String>();
		
		authAtts.put("card.number", card.cardNumber);
		authAtts.put("card.profile.address.postalcode", card.getBlissZip());
		authAtts.put("card.profile.phonelastfour", card.getBlissLast4Phone());
		
		//get the bliss api call
		ApiCall<?> getcvv2Call = getApiCallFactory().getCardCvv2Call(authAtts);
		// The result comes back on getCVV2CallFeedback, not as a return value.
		ApiCallManager.getManager().execute(this, getcvv2Call, getCVV2CallFeedback);
	}
	
	private SimpleApiCallFeedback getCVV2CallFeedback = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackData) {
			CardCvv2Response cvv2Response = (CardCvv2Response) feedbackData.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			// A response that is not a success shows unavailable, just as an error does; on this
			// path the loading dialog is dismissed here after the slot is updated.
			if(cvv2Response.isSuccess()){
				viewModel.loadCvv2(cvv2Response.cvv2);
			} else {
				viewModel.setUnavailableCvv2();
			}
			dismissLoadingDialog();
		}
		
		@Override
		protected void onError(Bundle feedbackData) {
			// The slot is switched before super.onError runs the base error handling.
			viewModel.setUnavailableCvv2();
			super.onError(feedbackData);
		}
		
		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
		
		@Override
		public String getApiKey() {
			return "BLISS_TR_CVV2";
		}
	};
}
