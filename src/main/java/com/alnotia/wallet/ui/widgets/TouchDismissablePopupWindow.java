package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup window that wraps its content, has a transparent background and
 * can be dismissed by touches outside of it.
 * 
 */
public class TouchDismissablePopupWindow extends PopupWindow {
	/**
	 * Outside touches are only handled by PopupWindow when it has a background. The transparent
	 * drawable gives it one without showing anything.
	 */
	public TouchDismissablePopupWindow(Context context) {
		super(context);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
