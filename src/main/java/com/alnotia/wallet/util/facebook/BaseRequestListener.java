package com.alnotia.wallet.util.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * Request listener that logs every failure; subclasses handle the response in onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

	private static final String TAG = "Facebook";

	@Override
	public void onFacebookError(FacebookError e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onIOException(IOException e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}
}
