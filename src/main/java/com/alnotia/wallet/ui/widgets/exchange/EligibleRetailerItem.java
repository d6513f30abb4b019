/*
 * Shows one retailer as a display-only row: setRetailer sets the bound brand name and uses the
 * retailer's entityId as a product line id to start a logo load. The image callbacks then set the
 * bound logo observable, or fall back to the generic drawable while loading and on failure.
 */
package com.alnotia.wallet.ui.widgets.exchange;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.EligibleRetailersDetails;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;

import gueei.binding.Binder;
import gueei.binding.Observable;
import gueei.binding.observables.StringObservable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class EligibleRetailerItem extends LinearLayout implements
		ImageResourceListener {
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"MMM d, yyyy h:mm a, z");

	private Card card;
	/**
	 * Set by setRetailer; onImageLoaded ignores bitmaps until it is set.
	 */
	private EligibleRetailersDetails retailer;

	/**
	 * Replaced on every setRetailer, so onImageLoaded matches incoming URLs only against the
	 * current logo URL.
	 */
	private ProductLine productLine = null;
	
	Context mContext;

	public Observable<Bitmap> logo;
	public StringObservable brandName;

	public EligibleRetailerItem(Context context) {
		super(context);
		logo = new Observable<Bitmap>(Bitmap.class);
		brandName = new StringObservable("");

		mContext = context;
		Binder.InflateResult inflateResult = Binder.inflateView(context,
				R.layout.eligible_retailer_item, this, false);
		addView(inflateResult.rootView);
		Binder.bindView(context, inflateResult, this);

	}

	public void setRetailer(EligibleRetailersDetails retailer) {
		// Holds the row's lock while the retailer, name and product line change together.
		synchronized (this) {
			this.retailer = retailer;
			brandName.set(retailer.brandName);
			setBrandLogo();
		}
	}

	private void setBrandLogo() {
		String productLineId = retailer.entityId;

		// With a null entityId there is no product line, so the generic logo is shown.
		productLine = null;
		if (productLineId != null) {
			productLine = ProductLineManager.getManager().getProductLine(
					mContext, productLineId);
		}

		// Needs both a product line and a logo URL; any other case loads the generic logo from
		// resources.
		if (productLine != null && productLine.getLogoURL() != null) {
			BitmapLRUCache.loadBitmapFromURL(getContext(),
					productLine.getEntityId(), productLine.getLogoURL(),
					this);
		} else {
			BitmapLRUCache.loadBitmapFromResource(getContext(),
					R.drawable.logo_generic, logo);
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		if (retailer != null && productLine != null) {
			// Drops bitmaps whose URL is not the current logo URL, such as a late load for a
			// retailer this row showed before.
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
		// Shows the generic logo while the URL load is pending; onError loads the same fallback.
		BitmapLRUCache.loadBitmapFromResource(getContext(),
				R.drawable.logo_generic, logo);
	}

}
