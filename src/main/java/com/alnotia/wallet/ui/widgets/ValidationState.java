package com.alnotia.wallet.ui.widgets;

/**
 * Validation state for a view.
 * 
 * 
 */
public enum ValidationState {
	/**
	 * NULL gives no color, icon or message in the converters, and SubmitValidationObservable
	 * treats it as not valid.
	 */
	VALID, INVALID, NULL
}
