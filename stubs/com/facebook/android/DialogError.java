/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.DialogError), not the real
 * library: the error the stand-in sign-in dialog reports.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
