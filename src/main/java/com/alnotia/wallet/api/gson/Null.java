/*
 * Serializable class without fields, so an instance carries no data when parsed or serialized.
 */
package com.alnotia.wallet.api.gson;

import java.io.Serializable;

public class Null implements Serializable
{
	private static final long serialVersionUID = 8193792327719680153L;
}
