/*
 * The right drawable set in the layout is saved at construction so it can be put back after being
 * hidden. createViewAttribute gives the binding library the two attribute objects by name. A touch
 * released over the drawable's area invokes the bound command and consumes the event, so the
 * EditText does not receive it. A visibility change swaps that drawable in or out and keeps the
 * left, top and bottom drawables.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import gueei.binding.BindingType;
import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;
import gueei.binding.viewAttributes.ViewEventAttribute;

/**
 * An EditText whose right compound drawable can be tapped: "onDrawableClick" invokes its Command
 * with the tapped DrawablePosition; "drawableRightVisibility" shows or hides that drawable.
 */
public class CustomBindableEditText extends EditText implements
		IBindableView<CustomBindableEditText> {

	public enum DrawablePosition {
		RIGHT
	}

	private Drawable drawableRight;

	public CustomBindableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable; getCompoundDrawables returns them in the order left, top,
		// right, bottom.
		drawableRight = getCompoundDrawables()[2];
	}

	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attribute) {
		if (attribute.equals("onDrawableClick")) {
			return drawableClickEvent;
		}
		if (attribute.equals("drawableRightVisibility")) {
			return drawableRightVisibility;
		}
		// Any other attribute name gets null.
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable[] drawables = getCompoundDrawables();
			// The hit area runs from the drawable's left edge to the view's right edge. For
			// example, with a width of 400, a right padding of 10 and a drawable 40 wide, any x of
			// 350 or more counts. Only ACTION_UP is tested, so down and move events still go to
			// the EditText.
			if (drawables[2] != null
					&& event.getX() >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
				drawableClickEvent.invokeCommand(this, DrawablePosition.RIGHT);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private ViewEventAttribute<CustomBindableEditText> drawableClickEvent = new ViewEventAttribute<CustomBindableEditText>(
			this, "onDrawableClick") {
		@Override
		protected void registerToListener(CustomBindableEditText view) {
			// onTouchEvent invokes the command itself.
		}
	};

	private ViewAttribute<CustomBindableEditText, Boolean> drawableRightVisibility = new ViewAttribute<CustomBindableEditText, Boolean>(
			Boolean.class, this, "drawableRightVisibility") {
		@Override
		protected void doSetAttributeValue(Object visible) {
			Drawable[] drawables = getCompoundDrawables();
			// Null or false hides the drawable; the saved drawable keeps its earlier bounds when
			// it is put back.
			setCompoundDrawables(drawables[0], drawables[1],
					Boolean.TRUE.equals(visible) ? drawableRight : null, drawables[3]);
		}

		@Override
		protected BindingType AcceptThisTypeAs(Class<?> type) {
			// The model drives visibility one way; the view never pushes changes back.
			return BindingType.OneWay;
		}

		@Override
		public Boolean get() {
			// Reports whether a right drawable is currently shown.
			return getCompoundDrawables()[2] != null;
		}
	};
}
