/*
 * Drives a four-step welcome bar in which tapping one of four buttons slides a selector image next
 * to it and scrolls a strip of description images to the matching entry. onLayout records the
 * selector's target y for each button and the height of one description step, then snaps to the
 * first button. animateToView runs two animations of equal duration, and the listener on the
 * description animation blocks clicks while it runs and, when it ends, marks the chosen button
 * selected and leaves only its description visible.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alnotia.wallet.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerticalAnimatedBar extends FrameLayout implements View.OnClickListener, Animator.AnimatorListener {

	/**
	 * Animation length in milliseconds for a click.
	 */
	private static final int ANIMATION_DURATION = 800;

	/**
	 * buttons and descs are index-aligned: entry i of each belongs together, and currentPosition
	 * indexes both lists.
	 */
	private final List<ImageView> buttons = new ArrayList<ImageView>(4);
	private final List<ImageView> descs = new ArrayList<ImageView>(4);
	private final ImageView buttonSelector;
	private final View descriptionsLayout;
	private int currentPosition = 0;

	private float centerSelectorY;
	private boolean onAnimation = false;
	private int descriptionSize;

	/**
	 * Selector y for each button, filled in onLayout and read by animateToView.
	 */
	private final Map<View, Integer> itemPositions = new HashMap<View, Integer>(4);

	public VerticalAnimatedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.vertical_animated_bar, this);
		buttonSelector = (ImageView) findViewById(R.id.buttonSelector);
		buttons.add((ImageView) findViewById(R.id.addCardsButton));
		buttons.add((ImageView) findViewById(R.id.trackBalanceButton));
		buttons.add((ImageView) findViewById(R.id.seeDealsButton));
		buttons.add((ImageView) findViewById(R.id.sendGiftsButton));
		buttons.get(0).setSelected(true);

		for (View v : buttons) {
			v.setOnClickListener(this);
		}
		descriptionsLayout = findViewById(R.id.welcome_descriptions);
		descs.add((ImageView)findViewById(R.id.welcome_description_1));
		descs.add((ImageView)findViewById(R.id.welcome_description_2));
		descs.add((ImageView)findViewById(R.id.welcome_description_3));
		descs.add((ImageView)findViewById(R.id.welcome_description_4));
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.welcome_scroll);
		// Returning true consumes every touch, so the user cannot scroll the descriptions; they
		// only move by animation.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// getTop and getHeight report the layout pass just made. For example, top 100, height 60
		// and selector 40 give 100 + 30 - 20 = 110.
		for (ImageView view : buttons) {
			itemPositions.put(view, view.getTop() + view.getHeight() / 2 - buttonSelector.getHeight() / 2);
		}
		ImageView desc = (ImageView) findViewById(R.id.welcome_description_1);
		ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) desc.getLayoutParams();
		// One step is the first description's height plus its bottom margin, and the same step is
		// used for every position.
		descriptionSize = desc.getHeight() + vlp.bottomMargin;
		// Every layout pass snaps back to the first button without animation.
		animateToView(buttons.get(0), 0);
	}

	@Override
	public void onClick(View view) {
		// Clicks during a running animation are ignored; the flag is set and cleared by the
		// description animator's listener.
		if (!onAnimation) {
			animateToView(view, ANIMATION_DURATION);
		}
	}

	private void animateToView(View view, long duration) { 
		centerSelectorY = itemPositions.get(view);
		ObjectAnimator btnAnimator = ObjectAnimator.ofFloat(buttonSelector, "y", centerSelectorY);
		btnAnimator.setDuration(duration);
		btnAnimator.start();
		currentPosition = buttons.indexOf(view);
		// The strip moves up by one step per position; for example position 2 with a step of 150
		// gives y = -300.
		ObjectAnimator descAnimator = ObjectAnimator.ofFloat(descriptionsLayout, "y", (float) currentPosition
				* (-descriptionSize));
		descAnimator.setDuration(duration);
		// Only the description animator has the listener; both animators share the duration, so
		// its end marks the end of the move.
		descAnimator.addListener(this);
		descAnimator.start();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// All descriptions are shown while the strip moves, so none appear blank as they pass by.
		onAnimation = true;
		for (ImageView view : descs) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		onAnimation = false;
		for (ImageView b : buttons) {
			b.setSelected(false);
		}
		// Selection and visibility are settled only at the end, for the position stored by
		// animateToView.
		buttons.get(currentPosition).setSelected(true);
		for (ImageView view : descs) {
			view.setVisibility(View.INVISIBLE);
		}
		descs.get(currentPosition).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

}
