/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.AsyncFacebookRunner), not the
 * real library: runs the stand-in Facebook's Graph request on a worker thread named
 * "AsyncFacebookRunner" and reports to the listener on that thread, as the real one does.
 */
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread("AsyncFacebookRunner") {
			@Override
			public void run() {
				String response;
				try {
					response = facebook.request(graphPath);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
					return;
				}
				listener.onComplete(response, null);
			}
		}.start();
	}
}
