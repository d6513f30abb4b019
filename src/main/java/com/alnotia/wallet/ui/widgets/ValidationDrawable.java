/*
 * Maps a field validation state to an icon drawable for binding. The context is kept so the
 * drawables can be loaded on each recalculation.
 */
package com.alnotia.wallet.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alnotia.wallet.R;

import gueei.binding.DependentObservable;

/**
 * Converts a field validation state to a drawable.
 * 
 */
public class ValidationDrawable extends DependentObservable<Drawable> {

	private Context context;

	public ValidationDrawable(Context context, FieldValidationObservable... dependents) {
		super(Drawable.class, dependents);
		this.context = context;
	}

	@Override
	public Drawable calculateValue(Object... values) throws Exception {
		// Only the first dependent's value is read. VALID gives the check drawable, INVALID the x
		// drawable, and NULL gives null, so no icon is shown.
		ValidationState validationState = (ValidationState) values[0];
		Drawable drawable;
		switch (validationState) {
		case VALID:
			drawable = context.getResources().getDrawable(R.drawable.check);
			break;
		case INVALID:
			drawable = context.getResources().getDrawable(R.drawable.x);
			break;
		default:
			drawable = null;
			break;
		}
		return drawable;
	}

}
