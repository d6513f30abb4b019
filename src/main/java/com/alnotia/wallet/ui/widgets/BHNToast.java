/*
 * Shows a short message in a full-screen, transparent PopupWindow centred over the activity's
 * content view, and any touch on it closes it. The constructor builds the window once, sets this
 * object as its touch interceptor and inflates the layout. After that, each show call swaps in new
 * text and a new dismiss listener on the same window and text view before showing it.
 */
package com.alnotia.wallet.ui.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alnotia.wallet.R;

public class BHNToast implements View.OnTouchListener {

	private Activity activity;
	private PopupWindow popupWindow;
	private View container;
	private TextView textView;

	public BHNToast(Activity activity) {
		this.activity = activity;
		popupWindow = new PopupWindow(activity);
		// With this object as interceptor, onTouch runs for every touch the popup receives, and
		// outside touches are allowed too (see initUI).
		popupWindow.setTouchInterceptor(this);
		initUI();
	}

	private void initUI() {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		container = layoutInflater.inflate(R.layout.bhn_toast, null);
		popupWindow.setContentView(container);
		textView = (TextView) container.findViewById(R.id.textView);

		// Filling the parent makes the popup cover the screen, so any tap lands on it and
		// dismisses it.
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);

		popupWindow.setOutsideTouchable(true);
		// The background is transparent, so only the inflated layout's own content is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		dismiss();
		// Returning false leaves the event unconsumed, so the popup's normal handling still runs
		// after dismissal.
		return false;
	}

	public void show(int stringId) {
		show(stringId, null);
	}

	public void show(CharSequence text) {
		show(text, null);
	}

	public void show(int stringId, OnDismissListener onDismissListener) {
		textView.setText(stringId);
		// The one-argument overloads pass null here, which clears any listener left over from an
		// earlier show.
		popupWindow.setOnDismissListener(onDismissListener);
		// The activity's content root is the anchor view, and the popup is centred with zero
		// offsets.
		popupWindow.showAtLocation((View)activity.findViewById(android.R.id.content),
				Gravity.CENTER, 0, 0);
	}

	public void show(CharSequence text, OnDismissListener onDismissListener) {
		textView.setText(text);
		popupWindow.setOnDismissListener(onDismissListener);
		popupWindow.showAtLocation((View)activity.findViewById(android.R.id.content),
				Gravity.CENTER, 0, 0);
	}

}
