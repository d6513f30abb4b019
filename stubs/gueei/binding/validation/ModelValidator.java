// Stand-in for Android-Binding, written for this project (not the real library): validates a whole view model: for each
// public field (inherited too), each annotation whose Validator() names a ValidatorBase runs on the field's value
// (an observable's current get()).
package gueei.binding.validation;

import gueei.binding.IObservable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ModelValidator {
	public static ValidationResult ValidateModel(Object model) {
		ValidationResult result = new ValidationResult();
		for (Field field : model.getClass().getFields()) {
			for (Annotation annotation : field.getAnnotations()) {
				ValidatorBase<?> validator = validatorFor(annotation);
				if (validator == null) continue;
				try {
					field.setAccessible(true);
					Object value = field.get(model);
					if (value instanceof IObservable) value = ((IObservable<?>) value).get();
					if (!validator.validate(value, annotation, model)) {
						result.putValidationError(field.getName(), validator.formatErrorMessage(annotation, field.getName()));
					}
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return result;
	}

	/** A new instance of the validator the annotation names, or null when it names none. */
	public static ValidatorBase<?> validatorFor(Annotation annotation) {
		try {
			Method member = annotation.annotationType().getMethod("Validator");
			Object cls = member.invoke(annotation);
			if (!(cls instanceof Class) || !ValidatorBase.class.isAssignableFrom((Class<?>) cls)) return null;
			Constructor<?> ctor = ((Class<?>) cls).getDeclaredConstructor();
			ctor.setAccessible(true);
			return (ValidatorBase<?>) ctor.newInstance();
		} catch (NoSuchMethodException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
