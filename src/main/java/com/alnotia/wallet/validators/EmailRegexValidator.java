/*
 * Declares a runtime-retained annotation whose nested Validator checks a text value as an e-mail
 * address; the Pattern attribute only fills the %pattern% placeholder of the error text and plays
 * no part in matching. Validation splits the text at a single @ and checks the local part and the
 * domain (an IPv4 address or a host name) separately. Only when both pass is the whole string
 * matched once more against a combined pattern.
 */
package com.alnotia.wallet.validators;

import gueei.binding.Binder;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@Retention(RetentionPolicy.RUNTIME)
public @interface EmailRegexValidator {
	int ErrorMessagRes() default 0;
	String ErrorMessage() default "%fieldname% does not match the regext pattern: %pattern%";
	Class<?> Validator() default Validator.class;
	String Pattern();
	
	static class Validator extends ValidatorBase<EmailRegexValidator>
	{
		@Override
		public Class<?> getAcceptedAnnotation() {
			return EmailRegexValidator.class;
		}
		
		@Override
		protected String doFormatErrorMessage(EmailRegexValidator parameters,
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
				EmailRegexValidator parameters, Object model) {
	        // A null value fails, while a value that is not a CharSequence passes without any
	        // check.
	        if (value==null) return false;
	        if (value instanceof CharSequence)
	        {
	            final String val = ((CharSequence)value).toString();
	            
	            // split drops trailing empty strings, so "a@b@" yields two components; the
	            // countMatches test below catches that case.
	            final String[] emailComponents = val.split("@");
	            
	            // Checking if we have the correct number of @ inside the string
	            if ((emailComponents.length > 2) || (StringUtils.countMatches(val, "@") > 1)) {
	            	return false;
	            }
	            
	            // A lone "@" splits into no components at all
	            if (emailComponents.length == 0) {
	            	return false;
	            }
	            
	            // We get the username and the pattern
	            final String username = emailComponents[0];
	            String usernamePattern;
	            
	            // Setting the right pattern to avoid the + / - / . ending pattern
	            if (emailComponents.length == 2) {
	            	// Letters, digits or underscores, with a single +, - or . allowed only between
	            	// them: "john.doe" passes, "john." and "john..doe" fail. CASE_INSENSITIVE
	            	// below lets A-Z also cover lower case.
	            	usernamePattern = "^[A-Z0-9_]+([\\+\\-\\.]{0,1}[A-Z0-9_])*$";
	            }
	            else {
	            	// With one component (no @, or only a trailing @ as in "abc@"), the domain
	            	// check below is skipped, so the result is false whatever this pattern
	            	// matches.
	            	usernamePattern = "(^([A-Z0-9_][\\+\\-\\.]{0,1})*[A-Z0-9_]+[\\+\\-\\.]{0,1}$)|(^[A-Z0-9_]+([\\+\\-\\.]{0,1}[A-Z0-9_])*$)";
	            }
	            
	            Pattern pattern = Pattern.compile(usernamePattern, Pattern.CASE_INSENSITIVE);
	            Matcher matcher = pattern.matcher(username);
	            
	            final boolean isValidUsername =  matcher.find();
	            
	            // We check if the domain is formatted correctly (Domain name or IP address)
	            boolean isValidDomain = false;
	            if (emailComponents.length == 2) {
	            	final String domain = emailComponents[1];
	            	
	            	if (!domain.isEmpty()) {
	            		// Check for IP Address pattern
	            		String domainIPPattern = "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	            		
	            		pattern = Pattern.compile(domainIPPattern, Pattern.CASE_INSENSITIVE);
	            		matcher = pattern.matcher(domain);
	            		isValidDomain = matcher.find();
	            		
	            		if (!isValidDomain) {
	            			// Check for domain name
		            		String domainNamePattern =    "(^([A-Z0-9_][\\-]{0,1})*[A-Z0-9_]+[\\-]{0,1}$)"
														+ "|(^[A-Z0-9_]+([\\-]{0,1}[A-Z0-9_])*\\.$)"
														+ "|(^[A-Z0-9_]+([\\-]{0,1}[A-Z0-9_])*\\.(([A-Z][0-9]+)?|(([A-Z][0-9]+)?[A-Z])[\\.\\-]{0,1})*$)";
		            		
		            		// A bare label such as "localhost" satisfies the first alternative and
		            		// "example." the second, so both count as a valid domain at this
		            		// stage.
		            		pattern = Pattern.compile(domainNamePattern, Pattern.CASE_INSENSITIVE);
		            		matcher = pattern.matcher(domain);
		            		isValidDomain = matcher.find();
	            		}
	            	}
	            }
	            
	            if (isValidUsername && isValidDomain) {
	            	// We check now the whole string against the full e-mail address pattern
	            	
	            	final String emailAdressPattern =    "^[A-Z0-9_]+([\\+\\-\\.]{0,1}[A-Z0-9_])*@"
								            			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$"
								            			+ "|([A-Z0-9_]+([-]{0,1}[A-Z0-9_])*\\.((([A-Z][0-9]+)?[A-Z])[\\.\\-]{0,1})*(([A-Z][0-9]+)?[A-Z])+$)";
	            	
	            	// Once both parts have passed, only this final find() on the whole string
	            	// decides the result.
	            	pattern = Pattern.compile(emailAdressPattern, Pattern.CASE_INSENSITIVE);
	            	matcher = pattern.matcher(val);
	            	return matcher.find();
	            }
	            
	            // Reached only when one of the two checks failed, so this always returns false.
	            return isValidUsername && isValidDomain;
	        }
	        else return true;
		}
	}
}
