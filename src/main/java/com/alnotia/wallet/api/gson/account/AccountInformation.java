/*
 * Account data mapped from JSON; every value, balance included, is kept as a string.
 */
package com.alnotia.wallet.api.gson.account;

import com.alnotia.wallet.api.gson.GsonEntity;

public class AccountInformation extends GsonEntity
{
	private static final long serialVersionUID = -3618690847785093807L;

	@SuppressWarnings("unused")
	public String accountNumber;
	public String balance;
	@SuppressWarnings("unused")
	public String currency;
	@SuppressWarnings("unused")
	public String isBalanceStale;
	@SuppressWarnings("unused")
	public String productLineId;
	@SuppressWarnings("unused")
	public String type;
	@SuppressWarnings("unused")
	public String updatedTimestamp;

	  /**
	   * Replaces the path-based id with the text after the last '=', so account?id=99 yields 99. A
	   * value with no '=' is returned whole.
	   */
	  @Override
	  public String getEntityId() {
		  String[] idSplit = entityId.split("=");
		  return idSplit[idSplit.length - 1];
		}
}
