/*
 * Gson exclusion rule that keeps every class and drops exactly one field.
 */
package com.alnotia.wallet.api.gson.security;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.io.Serializable;

/**
 * Strategy to exclude the pinSet field of LoginAccountSummary from serialization
 */
public class LoginSerializerStrategy implements ExclusionStrategy, Serializable {

	private static final long serialVersionUID = -5235299484280795459L;

	private static final String PIN_SET = "pinSet";

	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}

	/**
	 * Matches on the declaring class, so a pinSet field declared in any other class is kept, while
	 * LoginAccountSummary subclasses still lose the inherited one.
	 */
	public boolean shouldSkipField(FieldAttributes f) {
		return f.getDeclaringClass().equals(LoginAccountSummary.class) && f.getName().equals(PIN_SET);
	}

}
