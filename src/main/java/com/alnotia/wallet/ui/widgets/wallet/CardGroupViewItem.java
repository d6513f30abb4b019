/*
 * A list row for a group of cards. The constructor inflates the wallet_item_group layout and binds
 * its public observables to it. setCardGroup stores the group and fills those observables. The
 * logo is either a bundled drawable chosen by brand name or, for other brands that have a product
 * line logo URL, an asynchronous URL load that reports back through this view's
 * ImageResourceListener methods. setCardGroup and the callbacks that change the logo lock the same
 * monitor, so a callback sees the group that was stored last.
 */
package com.alnotia.wallet.ui.widgets.wallet;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;
import com.alnotia.wallet.ui.adapters.CardGroup;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;

import gueei.binding.Binder;
import gueei.binding.Observable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.text.DecimalFormat;

public class CardGroupViewItem extends LinearLayout implements ImageResourceListener {

    /**
     * Always two decimals and at least one integer digit, so a balance of 5 formats as "5.00" and
     * 0.5 as "0.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
    public Observable<Bitmap> logo = new Observable <Bitmap>(Bitmap.class);
    public StringObservable brandName = new StringObservable("");
    public StringObservable total = new StringObservable("");
    public IntegerObservable numberOfCards = new IntegerObservable(0);

    private CardGroup cardGroup;

    public CardGroupViewItem(Context context) {
        super(context);
        // The layout is inflated without attaching it and then added as a child, and bindView
        // connects its bindings to this object's public observables.
        Binder.InflateResult result = Binder.inflateView(context, R.layout.wallet_item_group, this, false);
        this.addView(result.rootView);
        Binder.bindView(context, result, this);
    }

    public void setCardGroup(CardGroup cardGroup){
        synchronized (this) {
            this.cardGroup = cardGroup;

            // setup the logo
            if ("VISA GIFT".equalsIgnoreCase(cardGroup.getCard().brandName)) {
            	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_visa, logo);
            } else if ("MASTERCARD GIFT".equalsIgnoreCase(cardGroup.getCard().brandName)) {
            	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_mastercard, logo);
            } else if ("DISCOVER GIFT".equalsIgnoreCase(cardGroup.getCard().brandName)) {
            	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_discover, logo);
            } else if ("AMERICAN EXPRESS GIFT".equalsIgnoreCase(cardGroup.getCard().brandName)) {
            	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_american_express, logo);
            } else if (cardGroup.productLine != null && cardGroup.productLine.getLogoURL() != null) {
            	// The loaded image arrives later through onImageLoaded, with this view passed as
            	// the listener.
            	BitmapLRUCache.loadBitmapFromURL(getContext(), cardGroup.productLine.getEntityId(),
            			cardGroup.productLine.getLogoURL(), this);
            } else {
            	// No brand match and no logo URL falls back to the generic logo.
            	BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_generic, logo);
            }

            this.brandName.set(cardGroup.getBrandName());
            this.total.set(mDecimalFormat.format(cardGroup.getBalance()));
            this.numberOfCards.set(cardGroup.size());
        }
    }

	@Override
	public synchronized void onImageLoaded(Bitmap image, String url) {
		// If setCardGroup has since stored a group with a different logo URL, the late image is
		// dropped instead of replacing the current logo.
		if (this.cardGroup.productLine != null 
				&& url.equals(this.cardGroup.productLine.getLogoURL())) {
			this.logo.set(image);
		}
	}

	/**
	 * On failure the logo keeps its current value, such as the generic placeholder.
	 */
	@Override
	public void onError(String errorMessage, String url) {
		// no-op
	}

	@Override
	public synchronized void onImageLoading(String url) {
        // While a URL load is pending, the generic logo fills the slot as a placeholder.
        BitmapLRUCache.loadBitmapFromResource(getContext(), R.drawable.logo_generic, logo);
	}
}
