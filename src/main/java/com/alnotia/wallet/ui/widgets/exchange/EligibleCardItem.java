/*
 * Shows one card as a list row whose text and logo come from public observables that the binding
 * library pushes into the inflated layout. setCard fills those observables and starts a logo load
 * through BitmapLRUCache with the row as listener, and the load callbacks set the logo or fall
 * back to the generic drawable. A tap on the quote button hands the current card to the hosting
 * activity, so setCard must run before the row can be tapped.
 */
package com.alnotia.wallet.ui.widgets.exchange;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;
import com.alnotia.wallet.activities.EligibleCardsActivity;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;

import gueei.binding.Binder;
import gueei.binding.Observable;
import gueei.binding.observables.StringObservable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class EligibleCardItem extends LinearLayout implements
		ImageResourceListener, View.OnClickListener {
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"MMM d, yyyy h:mm a, z");

	/**
	 * Set by setCard and read by onImageLoaded and onClick; null until the first setCard.
	 */
	private Card card;

	/**
	 * Product line of the current card, replaced on each setCard; onImageLoaded compares its logo
	 * URL to drop bitmaps from earlier loads.
	 */
	private ProductLine productLine = null;
	
	/**
	 * Must be an EligibleCardsActivity, because onClick casts it to one.
	 */
	Context mContext;

	/**
	 * Public so the binding library can reach them from the layout by name.
	 */
	public Observable<Bitmap> logo;
	public StringObservable brandName, cardNumber, cardBalance,
			balanceUpdateTime;

	public EligibleCardItem(Context context) {
		super(context);
		logo = new Observable<Bitmap>(Bitmap.class);
		brandName = new StringObservable("");
		cardNumber = new StringObservable("");
		cardBalance = new StringObservable("");
		balanceUpdateTime = new StringObservable("");

		mContext = context;
		Binder.InflateResult inflateResult = Binder.inflateView(context,
				R.layout.eligible_card_item, this, false);
		addView(inflateResult.rootView);
		Binder.bindView(context, inflateResult, this);

		Button getQuote = (Button) findViewById(R.id.getQuote);
		getQuote.setOnClickListener(this);
	}

	public void setCard(Card card) {
		// Holds the row's lock while the card and everything derived from it are replaced
		// together.
		synchronized (this) {
			this.card = card;
			brandName.set(card.brandName);
			setBrandLogo();
			cardNumber.set("Card#: " + card.lastDigits);
			cardBalance.set("$" + card.getStringBalance());
			String dateString = card.getCustomBalanceUpdateDate(card
					.getBalanceUpdatedDate());
			// With no date string, balanceUpdateTime is cleared.
			if (dateString != null) {
				balanceUpdateTime.set("Last updated " + dateString);
			} else {
				balanceUpdateTime.set("");
			}
		}
	}

	private void setBrandLogo() {
		String productLineId = card.getProductLineId();

		// Cleared first so a card without a product line id does not keep the previous card's
		// product line.
		productLine = null;
		if (productLineId != null) {
			productLine = ProductLineManager.getManager().getProductLine(
					mContext, productLineId);
		}

		if (productLine != null && productLine.getLogoURL() != null) {
			BitmapLRUCache.loadBitmapFromURL(getContext(),
					productLine.getEntityId(), productLine.getLogoURL(), this);
		} else {
			BitmapLRUCache.loadBitmapFromResource(getContext(),
					R.drawable.logo_generic, logo);
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		if (card != null && productLine != null) {
			// A reused row can get a bitmap for an earlier card's URL; only the current product
			// line's logo URL is applied.
			if (url.equals(productLine.getLogoURL())) {
				logo.set(bitmap);
			}
		}
	}

	@Override
	public void onError(String message, String url) {
		BitmapLRUCache.loadBitmapFromResource(getContext(),
				R.drawable.logo_generic, logo);
	}

	@Override
	public void onImageLoading(String url) {
		// The generic logo is the placeholder until onImageLoaded supplies the real bitmap.
		BitmapLRUCache.loadBitmapFromResource(getContext(),
				R.drawable.logo_generic, logo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getQuote:
			((EligibleCardsActivity) mContext).getQuoteTapped(card);
			break;
		default:
			break;
		}
	}

}
