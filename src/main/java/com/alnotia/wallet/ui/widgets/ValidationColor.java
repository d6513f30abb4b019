/*
 * Maps a field validation state to a color for binding.
 */
package com.alnotia.wallet.ui.widgets;

import android.graphics.Color;

import gueei.binding.DependentObservable;

/**
 * Converts a field validation state to a color.
 * 
 */
public class ValidationColor extends DependentObservable<Integer> {

	public ValidationColor(FieldValidationObservable... dependents) {
		super(Integer.class, dependents);
	}

	@Override
	public Integer calculateValue(Object... values) throws Exception {
		// Only the first dependent's value is read. VALID gives green, INVALID red, and NULL falls
		// to transparent.
		ValidationState validationState = (ValidationState) values[0];
		Integer color;
		switch (validationState) {
		case VALID:
			color = Color.GREEN;
			break;
		case INVALID:
			color = Color.RED;
			break;
		default:
			color = Color.TRANSPARENT;
			break;
		}
		return color;
	}

}
