/*
 * Declares a runtime-retained annotation that checks a text value against the regular expression
 * in Pattern, with a nested Validator as the default checker and an error text built from
 * ErrorMessagRes or from the placeholders in ErrorMessage.
 */
package com.alnotia.wallet.validators;

import gueei.binding.Binder;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

@Retention(RetentionPolicy.RUNTIME)
public @interface RegexValidator {
	int ErrorMessagRes() default 0;
	String ErrorMessage() default "%fieldname% does not match the regext pattern: %pattern%";
	Class<?> Validator() default Validator.class;
	String Pattern();
	
	static class Validator extends ValidatorBase<RegexValidator>
	{
		@Override
		public Class<?> getAcceptedAnnotation() {
			return RegexValidator.class;
		}
		
		@Override
		protected String doFormatErrorMessage(RegexValidator parameters,
				String fieldName) {
			final int errorRes = parameters.ErrorMessagRes();
			return errorRes != 0
					? Binder.getApplication().getString(errorRes)
					: parameters.ErrorMessage()
							.replace("%fieldname%", fieldName)
							.replace("%pattern%", parameters.Pattern());
		}
		
		@Override
		protected boolean doValidate(Object value,
				RegexValidator parameters, Object model) {
	        if (value==null) return false;
	        if (value instanceof CharSequence)
	        {
	            String val = ((CharSequence)value).toString();
	            // Pattern.matches needs the whole string to match, so with Pattern "[0-9]+" the
	            // text "12a" fails; the expression is compiled again on each call.
	            return Pattern.matches(parameters.Pattern(), val);
	        }
	        else return true;
		}
	}
}
