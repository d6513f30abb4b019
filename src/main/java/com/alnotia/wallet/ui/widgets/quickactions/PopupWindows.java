package com.alnotia.wallet.ui.widgets.quickactions;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a PopupWindow around a root view that wraps its content and is
 * dismissed by a touch outside it.
 */
public class PopupWindows {
	protected PopupWindow mWindow;
	protected View mRootView;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Must be called before the window is shown; the content view must be set.
	 */
	protected void preShow() {
		if (mRootView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		// Outside touches reach the window only when it has a background.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
