/*
 * Dependent observable that recomputes a field's ValidationState when any of the given dependents
 * changes. A blank field gives NULL. Otherwise InternalModelValidator checks the named field on
 * the model, and the result maps to VALID or INVALID.
 */
package com.alnotia.wallet.ui.widgets;

import com.alnotia.wallet.validators.InternalModelValidator;

import gueei.binding.DependentObservable;
import gueei.binding.IObservable;
import gueei.binding.observables.StringObservable;
import gueei.binding.validation.ValidationResult;

public class FieldValidationObservable extends
		DependentObservable<ValidationState> {

	private Object model;
	private String fieldName;
	private StringObservable field;

	public FieldValidationObservable(Object model, String fieldName,
			StringObservable field, IObservable<?>... dependents) {
		super(ValidationState.class, dependents);
		this.model = model;
		this.fieldName = fieldName;
		this.field = field;
	}

	@Override
	public ValidationState calculateValue(Object... arg0) throws Exception {
		// The dependents' values passed in are not used; the field is read directly instead.
		ValidationState value = ValidationState.NULL;
		// A whitespace-only value such as "   " stays NULL without running validation, while " 5 "
		// is validated.
		if (field.get() != null && !field.get().equals("")
				&& field.get().trim().length() > 0) {
			ValidationResult result = InternalModelValidator
					.ValidateModelField(model, fieldName);
			value = result.isValid() ? ValidationState.VALID
					: ValidationState.INVALID;
		}

		return value;
	}
}
