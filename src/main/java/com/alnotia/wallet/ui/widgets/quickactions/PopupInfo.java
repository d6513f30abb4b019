/*
 * Shows a text bubble pinned above or below an anchor view that dismisses itself when tapped. The
 * first show has no size yet, so measureSize opens the window at the origin, waits for one layout
 * pass to read its width and height, dismisses it and calls show again, which then positions it.
 * Placement keeps the bubble inside the right screen edge, and the enter animation is picked from
 * where the anchor's centre falls across the screen.
 */
package com.alnotia.wallet.ui.widgets.quickactions;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alnotia.wallet.R;

public class PopupInfo extends PopupWindows {
	public static final int BELOW = 1;
	public static final int ABOVE = 0;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	private View mRootView;
	private TextView mText;

	private LayoutInflater mInflater;
	/**
	 * ABOVE or BELOW; any other value leaves the y position at 0.
	 */
	private int mPosition;
	private int mAnimStyle;
	/**
	 * Measured size of the content; a height of 0 means not measured yet and sends show through
	 * measureSize first.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * Gap in pixels between anchor and bubble, truncated from the dimension resource.
	 */
	private int margin;

	/**
	 * text is a string resource id, as is the argument of setText.
	 */
	public PopupInfo(Context context, int position, int text) {
		super(context);

		mPosition = position;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRootView = ((ViewGroup) mInflater
				.inflate(R.layout.popup_text, null));

		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mText = (TextView) mRootView.findViewById(R.id.popup_text);
		mText.setText(text);

		setContentView(mRootView);

		mAnimStyle = ANIM_AUTO;
		margin = (int) context.getResources().getDimension(
				R.dimen.popup_info_margin);
	}

	public void setText(int text) {
		mText.setText(text);
	}
	
	public void measureSize(final View anchor) {
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mHeight = mRootView.getHeight();
						mWidth = mRootView.getWidth();
						// Removed before show is called again so each measurement runs once and
						// does not repeat on later layouts.
						mRootView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						dismiss();
						show(anchor);
					}
				});
	}

	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	/**
	 * Show popup mWindow
	 * 
	 * @param anchor
	 *            the view on which to pin the popup window
	 */
	public void show(View anchor) {
		preShow();
		if (mHeight == 0)
			measureSize(anchor);
		else {
			int xPos, yPos = 0;

			int[] location = new int[2];
			anchor.getLocationOnScreen(location);

			Rect anchorRect = new Rect(location[0], location[1], location[0]
					+ anchor.getWidth(), location[1] + anchor.getHeight());

			int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

			// Right-aligns with the anchor when a left-aligned bubble would pass the right edge,
			// clamped at 0. Example: screen 1080, anchor 900 to 1000, width 300: 900 + 300 exceeds
			// 1080, so xPos is 1000 - 300 = 700.
			if (anchorRect.left + mWidth > screenWidth) {
				xPos = anchorRect.right - mWidth;

				if (xPos < 0)
					xPos = 0;

			} else {
				// Centres the bubble on an anchor wider than itself, e.g. anchor 100 to 500 with
				// width 300 gives 300 - 150 = 150; otherwise its left edge meets the anchor's.
				if (anchor.getWidth() > mWidth)
					xPos = anchorRect.centerX() - (mWidth / 2);
				else
					xPos = anchorRect.left;
			}

			switch (mPosition) {
			case ABOVE:
				// The bubble's bottom sits margin pixels above the anchor's top; BELOW puts its
				// top margin pixels under the anchor's bottom.
				yPos = anchorRect.top - mHeight - margin;
				setAnimationStyle(screenWidth, anchorRect.centerX(), true);
				break;

			case BELOW:
				yPos = anchorRect.bottom + margin;
				setAnimationStyle(screenWidth, anchorRect.centerX(), false);
				break;

			default:
				break;
			}

			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		}
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth
	 *            screen width
	 * @param requestedX
	 *            distance from left edge
	 * @param onTop
	 *            flag to indicate where the popup should be displayed. Set TRUE
	 *            if displayed on top of anchor view and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		int arrowPos = requestedX;

		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_REFLECT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;

		case ANIM_AUTO:
			// Splits the screen by integer quarters: with width 1080, centres up to 270 grow from
			// the left, 271 to 809 from the centre, and 810 or more from the right.
			if (arrowPos <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
						: R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);
			}
			break;
		}
	}
}
