/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.FacebookError), not the real
 * library: the unchecked error the stand-in Facebook reports.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
