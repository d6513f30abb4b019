/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase), not
 * the real library: a vertical layout holding a header line and the refreshable view. Pulling the
 * view down while it is at its top, further than PULL_DISTANCE_DP, and letting go calls the
 * OnRefreshListener; the header then shows that it is refreshing until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, which scrolls a loading layout with an image and text into view and back,
 * the header here is a plain TextView shown or hidden at once. Only a pull down from the top is
 * handled, not one from the bottom.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	static final int PULL_DISTANCE_DP = 60;

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final float pullDistance;
	private OnRefreshListener<T> onRefreshListener;
	private boolean disableScrollingWhileRefreshing = true;
	private boolean refreshing;
	private boolean beingDragged;
	private float initialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Ends the refreshing state: the header goes away and the view can be pulled again. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing && disableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && event.getY() - initialY > touchSlop && isReadyForPull()) {
				beingDragged = true;
			}
			break;
		default:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing && disableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			return !refreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged && !refreshing && event.getY() - initialY > touchSlop && isReadyForPull()) {
				beingDragged = true;
			}
			if (beingDragged) {
				header.setVisibility(VISIBLE);
				header.setText(event.getY() - initialY >= pullDistance ? "Release to refresh" : "Pull to refresh");
			}
			return beingDragged;
		case MotionEvent.ACTION_UP:
			if (beingDragged) {
				beingDragged = false;
				if (event.getY() - initialY >= pullDistance) {
					startRefreshing();
				} else {
					header.setVisibility(GONE);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				header.setVisibility(GONE);
				return true;
			}
			return false;
		}
		return false;
	}

	private void startRefreshing() {
		refreshing = true;
		header.setText("Refreshing\u2026");
		header.setVisibility(VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
