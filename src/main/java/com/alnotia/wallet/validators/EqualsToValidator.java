/*
 * Declares a runtime-retained annotation whose nested Validator passes when the field's value,
 * read as text, equals the current value of another public observable field of the same model, the
 * one named by Observable. The nested Validator supplies both the error message and the check.
 */
package com.alnotia.wallet.validators;

import gueei.binding.Binder;
import gueei.binding.IObservable;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

/**
 * Valid when the value equals, as text, the current value of the model's public observable named
 * by Observable (e.g. a confirmation field and the field it confirms).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EqualsToValidator {
	int ErrorMessagRes() default 0;
	String ErrorMessage() default "%fieldname% must be the same as %observable%";
	Class<?> Validator() default Validator.class;
	String Observable();
	
	public static class Validator extends ValidatorBase<EqualsToValidator> {
		@Override
		public Class<?> getAcceptedAnnotation() {
			return EqualsToValidator.class;
		}
		
		@Override
		protected String doFormatErrorMessage(EqualsToValidator parameters,
				String fieldName) {
			// A non-zero resource id wins, and its string is returned as it is; only the default
			// text has its %fieldname% and %observable% placeholders filled in.
			final int errorRes = parameters.ErrorMessagRes();
			return errorRes != 0
					? Binder.getApplication().getString(errorRes)
					: parameters.ErrorMessage()
							.replace("%fieldname%", fieldName)
							.replace("%observable%", parameters.Observable());
		}
		
		@Override
		protected boolean doValidate(Object value,
				EqualsToValidator parameters, Object model) {
			if (value == null) return false;
			try {
				// getField finds only public fields. A missing name, or a field that holds no
				// IObservable, throws and is caught below as a failed check. Null on either side
				// also fails, so two empty fields never match.
				Field field = model.getClass().getField(parameters.Observable());
				field.setAccessible(true);
				Object other = ((IObservable<?>) field.get(model)).get();
				return other != null && value.toString().equals(other.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
