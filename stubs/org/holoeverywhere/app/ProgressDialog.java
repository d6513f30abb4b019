/*
 * Stand-in for HoloEverywhere (org.holoeverywhere.app.ProgressDialog), not the real library:
 * Android's own ProgressDialog.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
