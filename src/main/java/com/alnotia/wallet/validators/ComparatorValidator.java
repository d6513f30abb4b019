/*
 * Declares a runtime-retained annotation that checks an integer field against a fixed Value using
 * one of five Comparator modes; its nested Validator is the default checker and reads the
 * annotation's attributes both when validating and when building the error text.
 */
package com.alnotia.wallet.validators;

import gueei.binding.Binder;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ComparatorValidator {
	
	public static enum Comparator {
		EqualsTo,
		GreaterThan,
		EqualsOrGreatherThan,
		LowerThan,
		EqualsOrLowerThan
	};
	
	int ErrorMessagRes() default 0;
	String ErrorMessage() default "%fieldname% must be %comparator% %value%";
	Class<?> Validator() default Validator.class;
	int Value();
	Comparator Comparator();
	
	public static class Validator extends ValidatorBase<ComparatorValidator> {
		@Override
		protected String doFormatErrorMessage(ComparatorValidator parameters,
				String fieldName) {
			final int errorRes = parameters.ErrorMessagRes();
			// A non-zero resource id wins over ErrorMessage; in the text %fieldname%, %comparator%
			// (the Comparator's name) and %value% are replaced.
			return errorRes != 0
					? Binder.getApplication().getString(errorRes)
					: parameters.ErrorMessage().replace("%fieldname%", fieldName)
							.replace("%comparator%", parameters.Comparator().name()).replace("%value%", String.valueOf(parameters.Value()));
		}
		
		@Override
		protected boolean doValidate(Object value,
				ComparatorValidator parameters, Object model) {
			// Starts false, so a null value, a non-Integer value and any caught exception all fail
			// validation.
			boolean valid = false;
			try {
				if (value instanceof Integer) {
					final Integer valueAsInt = (Integer) value;
					final int compareTo = parameters.Value();
					final Comparator comparator = parameters.Comparator();
					// The annotated value is on the left: with Value 18 and GreaterThan, 18 fails
					// and 19 passes, while EqualsOrGreatherThan accepts 18.
					switch (comparator) {
					case EqualsTo:
						// compareTo is an int, so valueAsInt is unboxed and the two are compared
						// numerically rather than by reference.
						valid = valueAsInt == compareTo;
						break;
					case GreaterThan:
						valid = valueAsInt > compareTo;
						break;
					case EqualsOrGreatherThan:
						valid = valueAsInt >= compareTo;
						break;
					case LowerThan:
						valid = valueAsInt < compareTo;
						break;
					case EqualsOrLowerThan:
						valid = valueAsInt <= compareTo;
						break;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return valid;
		}

		@Override
		public Class<?> getAcceptedAnnotation() {
			return ComparatorValidator.class;
		}
	}
}
