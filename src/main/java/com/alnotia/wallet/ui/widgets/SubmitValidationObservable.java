package com.alnotia.wallet.ui.widgets;

import gueei.binding.DependentObservable;
import gueei.binding.IObservable;

/**
 * Computes a boolean value from a list of validation states and booleans. All of them must be valid
 * for this observable to return true.
 * 
 */
public class SubmitValidationObservable extends DependentObservable<Boolean> {
	
	public SubmitValidationObservable(IObservable<?>... dependents) {
		super(Boolean.class, dependents);
	}
	
	/**
	 * An empty list yields true. ValidationState.NULL counts as not valid. Values of any other
	 * type are skipped and do not change the result.
	 */
	@Override
	public Boolean calculateValue(Object... values) throws Exception {
		boolean result = true;
		for (Object value : values) {
			if (value instanceof ValidationState) {
				result = value.equals(ValidationState.VALID);
			} else if (value instanceof Boolean) {
				result = Boolean.TRUE.equals(value);
			}
			// Stops at the first failing value.
			if (!result) break;
		}
		return result;
	}

}
