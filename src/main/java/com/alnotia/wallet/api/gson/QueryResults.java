/*
 * Result page of a query: its parameters, a total and the list of results of type T, with the list
 * and parameters null until filled.
 */
package com.alnotia.wallet.api.gson;

import java.io.Serializable;
import java.util.List;

public class QueryResults<T> implements Serializable
{
	private static final long serialVersionUID = 3956662440576755254L;
	public ResultParameters parameters = null;
	public int total = 0;
	public List<T> results = null;
}
