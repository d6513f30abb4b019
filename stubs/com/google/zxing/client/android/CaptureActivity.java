/*
 * Stand-in for the ZXing Barcode Scanner's CaptureActivity (com.google.zxing.client.android, in the
 * fork this app used), not the real library: there is no camera here. It shows the subclass's
 * layout (getLayoutId()) and, once on screen, answers as if it had scanned the text held in the
 * Java system property "scanner.result": RESULT_OK with that text as the String extra "result",
 * or RESULT_CANCELED when the property is unset or empty. Then it finishes.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class CaptureActivity extends Activity {

	/** The system property that holds the text the "camera" sees. */
	public static final String RESULT_PROPERTY = "scanner.result";

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	/** The layout of the scanner screen. */
	protected abstract int getLayoutId();

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					deliverScan();
				}
			}
		});
	}

	private void deliverScan() {
		String text = System.getProperty(RESULT_PROPERTY);
		if (text == null || text.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent(getIntent().getAction());
			result.putExtra("result", text);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
