/*
 * Gson deserializer that turns a JSON string into Gender, matching "male" or "female" in any
 * letter case to MALE or FEMALE.
 */
package com.alnotia.wallet.api.gson.facebook;

import com.alnotia.wallet.api.gson.person.Gender;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FacebookGenderDeserializer implements JsonDeserializer<Gender> {

	@Override
	public Gender deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String value = json.getAsJsonPrimitive().getAsString();
		
		if ("MALE".equalsIgnoreCase(value)){
			return Gender.MALE;
		}else if ("FEMALE".equalsIgnoreCase(value)){
			return Gender.FEMALE;
		}else{
			// Any other string, such as "other", yields null rather than Gender.NONE.
			return null;
		}
		
	}

}
