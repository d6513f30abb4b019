/*
 * Serializable class without fields, so Gson maps any JSON object onto it and keeps no data.
 */
package com.alnotia.wallet.api.gson;

import java.io.Serializable;

public class GsonNull implements Serializable
{
	private static final long serialVersionUID = 8193792327719680153L;
}
