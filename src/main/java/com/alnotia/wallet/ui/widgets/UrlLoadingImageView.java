/*
 * Shows an image fetched by URL, with a progress spinner while it loads. loadUrlImage records the
 * latest URL and asks the bitmap cache to fetch it with this view as the listener. Each callback
 * acts only when its url equals the last one requested, so replies for an earlier request are
 * ignored.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alnotia.wallet.R;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.alnotia.wallet.util.cache.ImageResourceListener;

public class UrlLoadingImageView extends LinearLayout implements ImageResourceListener {

	private String url = "";
	private ImageView imageView;
	private ProgressBar progressBar;
	private int defaultImageResId = R.drawable.sample_card;

	public UrlLoadingImageView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.card_gallery_item, this);
		imageView = (ImageView) findViewById(R.id.imageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	public void loadUrlImage(String url, final String productLineId) {
		synchronized (UrlLoadingImageView.this) {
			// The URL is stored before the request starts, so a callback made during
			// loadBitmapFromURL already matches it.
			this.url = url;
			progressBar.setVisibility(VISIBLE);
			BitmapLRUCache.loadBitmapFromURL(getContext(), productLineId, url, this);
		}
	}

	@Override
	public void onImageLoaded(Bitmap image, String url) {
		synchronized (UrlLoadingImageView.this) {
			// On a mismatch nothing changes and the spinner stays as it is.
			if (url.equals(this.url)) {
				imageView.setImageBitmap(image);
				progressBar.setVisibility(INVISIBLE);
			}
		}
	}

	@Override
	public void onError(String message, String url) {
		if (url.equals(this.url)) {
			// A failed load replaces the image with the unavailable picture.
			imageView.setImageResource(R.drawable.sample_card_unavailable);
			progressBar.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void onImageLoading(String url) {
		if (url.equals(this.url)) {
			// The placeholder is shown while loading; the spinner is left visible.
			imageView.setImageResource(defaultImageResId);
		}
	}

}
