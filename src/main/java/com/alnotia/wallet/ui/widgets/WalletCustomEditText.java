/*
 * onKeyPreIme sees the BACK key before the input method uses it to close the keyboard, so the
 * listener learns of the dismissal together with the current text. The event still goes on to the
 * default handling afterwards.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the BACK key that closes the soft keyboard, with the current text.
 */
public class WalletCustomEditText extends EditText {

	public interface EditTextImeBackListener {
		public abstract void onEditTextImeBack(WalletCustomEditText ctrl, String text);
	}

	private EditTextImeBackListener mOnImeBack;

	public WalletCustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key release is reported, so each press calls the listener once rather than on
		// both down and up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mOnImeBack != null) {
				mOnImeBack.onEditTextImeBack(this, this.getText().toString());
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}
}
