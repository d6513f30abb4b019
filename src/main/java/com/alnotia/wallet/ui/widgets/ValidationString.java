package com.alnotia.wallet.ui.widgets;

import android.content.Context;

import com.alnotia.wallet.R;

import gueei.binding.DependentObservable;

/**
 * Converts a field validation state to a string.
 * 
 */
public class ValidationString extends DependentObservable<String> {

	private Context context;
	private int invalidMessage;
	private int validMessage;

	/**
	 * Argument order is valid message first, then invalid.
	 */
	public ValidationString(Context context, FieldValidationObservable... dependents) {
		this(context, R.string.validation_valid, R.string.validation_invalid, dependents);
	}

	public ValidationString(Context context, int validMessage, int invalidMessage, FieldValidationObservable... dependents) {
		super(String.class, dependents);
		this.context = context;
		this.validMessage = validMessage;
		this.invalidMessage = invalidMessage;
	}

	@Override
	public String calculateValue(Object... values) throws Exception {
		// Only the first dependent is used. NULL yields a null string.
		ValidationState validationState = (ValidationState) values[0];
		String string;
		switch (validationState) {
		case VALID:
			string = context.getString(validMessage);
			break;
		case INVALID:
			string = context.getString(invalidMessage);
			break;
		default:
			string = null;
			break;
		}
		return string;
	}

}
