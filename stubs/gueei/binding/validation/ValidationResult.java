// Stand-in for Android-Binding, written for this project (not the real library): the outcome of a validation, with one
// error message per failing field.
package gueei.binding.validation;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationResult {
	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	public boolean isValid() {
		return errors.isEmpty();
	}

	public void putValidationError(String fieldName, String message) {
		errors.put(fieldName, message);
	}
}
