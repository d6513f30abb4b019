/*
 * Stand-in for HoloEverywhere (org.holoeverywhere.app.AlertDialog), not the real library: Android's
 * own AlertDialog, which this app's code assigns to android.app.Dialog.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	/** Android's own builder; create() gives an android.app.AlertDialog, a Dialog. */
	public static class Builder extends android.app.AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
