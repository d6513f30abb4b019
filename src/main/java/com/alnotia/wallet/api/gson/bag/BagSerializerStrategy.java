/*
 * Gson exclusion rule for bags: it skips only a field named updatedTimestamp that is declared in
 * BagDetails itself, and it never skips a whole class.
 */
package com.alnotia.wallet.api.gson.bag;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.io.Serializable;

public class BagSerializerStrategy implements ExclusionStrategy, Serializable
{
	private static final long serialVersionUID = -8272906218678577469L;

	private static final String LASTUPDATED_FIELD_NAME = "updatedTimestamp";

    @Override
	public boolean shouldSkipField(FieldAttributes f)
    {
        // Because declaring classes are compared, fields with the same name in other classes, such
        // as AdditionalEntityAttribute, are still written.
        return (f.getDeclaringClass() == BagDetails.class && f.getName().equals(LASTUPDATED_FIELD_NAME));
    }

    @Override
	public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

}
