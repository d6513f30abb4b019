/*
 * One name/value entry, with its id and update stamp, in the attribute lists of GsonDetailEntity
 * and ErrorResponse.
 */
package com.alnotia.wallet.api.gson;

import java.io.Serializable;

public class AdditionalEntityAttribute implements Serializable
{
	private static final long serialVersionUID = -6550639729866978047L;
	public String id;
	public String name;
	public String value;
	public String updatedTimestamp;
}
