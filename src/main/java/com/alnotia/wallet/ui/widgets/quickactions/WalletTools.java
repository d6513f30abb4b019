/*
 * Shows action items as a grid in a popup placed over an anchor view. addActionItem puts each item
 * both into a list used for lookups and into an adapter that builds one clickable view per item,
 * whose clicks report position and action id to the item listener. show opens the window at the
 * origin and, once the first layout gives its size, moves and resizes it to sit centred over the
 * anchor. The caller's dismiss listener is reached only through onDismiss, which
 * setOnDismissListener wires up.
 */
package com.alnotia.wallet.ui.widgets.quickactions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnotia.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window showing wallet tool actions in a grid.
 */
public class WalletTools extends PopupWindows implements PopupWindow.OnDismissListener {
	private GridView mTrack;
	private ToolsAdapter mAdapter;
	/**
	 * Kept in the same order as the adapter, so a clicked position indexes both.
	 */
	private List<ActionItem> mActionItemList = new ArrayList<ActionItem>();
	/**
	 * Reset to false on each show; onDismiss forwards the dismissal only while it is false.
	 */
	private boolean mDidAction;

	/**
	 * Margin plus padding in pixels; show adds it to the y position so the popup overlaps the
	 * anchor's top by this much.
	 */
	private int mButtonsMargin;

	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private LayoutInflater inflater;
	private int mAnimStyle;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public WalletTools(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must come before setAdapter, since this call is what assigns mTrack.
		setRootViewId(R.layout.quickaction);

		mAdapter = new ToolsAdapter(context);
		mTrack.setAdapter(mAdapter);

		mAnimStyle = ANIM_AUTO;

		Resources res = context.getResources();
		mButtonsMargin = res
				.getDimensionPixelSize(R.dimen.card_details_buttons_margin)
				+ res
						.getDimensionPixelSize(R.dimen.card_details_buttons_padding);
	}

	public ActionItem getActionItem(int index) {
		return mActionItemList.get(index);
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	public void setRootViewId(int id) {
		mRootView = inflater.inflate(id, null);
		mTrack = (GridView) mRootView.findViewById(R.id.tracks);

		setContentView(mRootView);
	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimStyle
	 *            animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		mActionItemList.add(action);
		mAdapter.add(action);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Set listener for action item clicks
	 * 
	 * @param listener
	 */
	public void setOnActionItemClickListener(
			OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Show popup mWindow
	 */
	public void show(final View anchor) {
		preShow();

		// Registered before showAtLocation so the shown window's first layout triggers placement;
		// it removes itself so later layouts keep the position.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mRootView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						int xPos, yPos;
						int[] location = new int[2];

						mDidAction = false;

						anchor.getLocationOnScreen(location);

						Rect anchorRect = new Rect(location[0], location[1],
								location[0] + anchor.getWidth(), location[1]
										+ anchor.getHeight());

						int rootWidth = mRootView.getWidth();
						int rootHeight = mRootView.getHeight();

						int screenWidth = mWindowManager.getDefaultDisplay()
								.getWidth();

						// With zero or one item the grid drops to one column and the width becomes
						// half plus 20 pixels, e.g. 600 becomes 320.
						if (mActionItemList.size() <= 1) {
							rootWidth = rootWidth / 2 + 20;
							mTrack.setNumColumns(1);
						}

						// Centres on the anchor: centre 540 and width 320 give xPos 380. The
						// popup's bottom lands mButtonsMargin pixels below the anchor's top.
						xPos = (anchorRect.centerX()) - (rootWidth / 2);
						yPos = anchorRect.top - rootHeight + mButtonsMargin;

						// show always passes onTop true, so only the pop-up styles are chosen.
						setAnimationStyle(screenWidth, anchorRect.centerX(),
								true);

						mWindow.update(xPos, yPos, rootWidth, ViewGroup.LayoutParams.MATCH_PARENT);
					}
				});

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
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

		// ANIM_AUTO picks the centre styles whatever the anchor's position.
		case ANIM_AUTO:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);

			break;
		}
	}

	/**
	 * Set listener on window dismissed
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(WalletTools.OnDismissListener listener) {
		// Registers this object through the overload taking a PopupWindow.OnDismissListener, then
		// keeps the caller's listener for onDismiss to call.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(WalletTools source, int pos,
				int actionId);
	}

	/**
	 * Listener for window dismiss
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	/**
	 * Check if popup list of buttons is not empty.
	 * 
	 * @return true if it has items, false otherwise
	 */
	public boolean hasActionItems() {
		return mActionItemList.size() != 0;
	}

	private class ToolsAdapter extends ArrayAdapter<ActionItem> {

		public ToolsAdapter(Context context) {
			// Layout resource 0 is passed because getView builds every row itself.
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ActionItem action = getItem(position);
			String title = action.getTitle();
			Drawable icon = action.getIcon();

			// A fresh view is inflated for each position; convertView is not reused.
			View container = inflater.inflate(R.layout.action_item, null);

			TextView text = (TextView) container.findViewById(R.id.tv_title);

			// The icon is drawn left of the title; a null title hides the text view entirely.
			if (icon != null) {
				text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
						null);
			}

			if (title != null) {
				text.setText(title);
			} else {
				text.setVisibility(View.GONE);
			}

			container.setFocusable(true);
			container.setClickable(true);
			// Items whose isEnabled is false become disabled views, which Android does not deliver
			// clicks to.
			container.setEnabled(action.isEnabled());

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(WalletTools.this,
								position, action.getActionId());
					}
				}
			});

			return container;
		}
	}

}
