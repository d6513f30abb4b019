/*
 * Looks up a public field of a view model by name and reads its value, unwrapping an IObservable
 * to its current content. It runs that value through the validator of each annotation on the field
 * and gathers every failure into one ValidationResult, keyed by the field's name.
 */
package com.alnotia.wallet.validators;

import gueei.binding.IObservable;
import gueei.binding.validation.ModelValidator;
import gueei.binding.validation.ValidationResult;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * Validates one public field of a view model against its validation annotations.
 */
public class InternalModelValidator {

	/**
	 * A name that is no public field of the model is an error (IllegalArgumentException).
	 */
	public static ValidationResult ValidateModelField(Object model, String fieldName) {
		ValidationResult result = new ValidationResult();
		Field field;
		try {
			field = model.getClass().getField(fieldName);
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("No public field " + fieldName + " in " + model.getClass().getName(), e);
		}
		// Annotations that get no validator are skipped. Each failing annotation adds its own
		// message, so one field can carry several errors, and an empty result means every check
		// passed.
		for (Annotation annotation : field.getAnnotations()) {
			ValidatorBase<?> validator = ModelValidator.validatorFor(annotation);
			if (validator == null) continue;
			try {
				Object value = field.get(model);
				if (value instanceof IObservable) value = ((IObservable<?>) value).get();
				if (!validator.validate(value, annotation, model)) {
					result.putValidationError(fieldName, validator.formatErrorMessage(annotation, fieldName));
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}
}
