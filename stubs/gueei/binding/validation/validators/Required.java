// Stand-in for Android-Binding, written for this project (not the real library): marks a field that must have a value:
// null, false and empty text are invalid.
package gueei.binding.validation.validators;

import gueei.binding.Binder;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
	int ErrorMessagRes() default 0;

	String ErrorMessage() default "%fieldname% is required";

	Class<?> Validator() default Validator.class;

	class Validator extends ValidatorBase<Required> {
		@Override
		public Class<?> getAcceptedAnnotation() {
			return Required.class;
		}

		@Override
		protected boolean doValidate(Object value, Required parameters, Object model) {
			if (value == null || Boolean.FALSE.equals(value)) return false;
			return !(value instanceof CharSequence) || ((CharSequence) value).length() > 0;
		}

		@Override
		protected String doFormatErrorMessage(Required parameters, String fieldName) {
			return parameters.ErrorMessagRes() != 0 ? Binder.getApplication().getString(parameters.ErrorMessagRes())
					: parameters.ErrorMessage().replace("%fieldname%", fieldName);
		}
	}
}
