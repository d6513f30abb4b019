/*
 * Gson serializer that writes FEMALE and MALE as those strings and writes every other Gender,
 * which means NONE, as JSON null, so NONE is never written by name.
 */
package com.alnotia.wallet.api.gson.person;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GenderSerializer implements JsonSerializer<Gender> {

	@Override
	public JsonElement serialize(Gender src, Type typeOfSrc, JsonSerializationContext context) {
		JsonElement element;
		// src must be non-null, because a switch on a null enum throws NullPointerException.
		switch (src){
		case FEMALE :
			element = new JsonPrimitive("FEMALE");
			break;
		case MALE:
			element = new JsonPrimitive("MALE");
			break;
		default:
			element = JsonNull.INSTANCE;	
		}
		return element;
	}
}
