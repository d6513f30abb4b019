// Stand-in for Android-Binding, written for this project (not the real library): the base of the validators that
// validation annotations name in their Validator() member.
package gueei.binding.validation;

import java.lang.annotation.Annotation;

public abstract class ValidatorBase<Ta extends Annotation> {
	public abstract Class<?> getAcceptedAnnotation();

	protected abstract boolean doValidate(Object value, Ta parameters, Object model);

	protected abstract String doFormatErrorMessage(Ta parameters, String fieldName);

	@SuppressWarnings("unchecked")
	public final boolean validate(Object value, Annotation parameters, Object model) {
		return doValidate(value, (Ta) parameters, model);
	}

	@SuppressWarnings("unchecked")
	public final String formatErrorMessage(Annotation parameters, String fieldName) {
		return doFormatErrorMessage((Ta) parameters, fieldName);
	}
}
