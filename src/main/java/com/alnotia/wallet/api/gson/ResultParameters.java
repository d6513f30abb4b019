/*
 * Paging values sent back with QueryResults: first, maximun and ascending, which default to 0, 0
 * and false.
 */
package com.alnotia.wallet.api.gson;

import java.io.Serializable;

public class ResultParameters implements Serializable
{
	private static final long serialVersionUID = 6824116197908566051L;
	public int first = 0;
	public int maximun = 0;
	public boolean ascending;
}
