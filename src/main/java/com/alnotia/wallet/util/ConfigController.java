/*
 * Keeps server-supplied app settings in public static fields that the rest of the app reads
 * directly. parseAttributesFromConfig copies each non-null field of a ServerConfig onto these
 * statics, converting flags with Boolean.valueOf and the refresh interval with Double.parseDouble,
 * so a field missing from a later config keeps its earlier value. The maintenance window is the
 * exception: it is cleared at the start of every parse. As a result, isInMaintenanceMode can only
 * report true when the latest config supplied both bounds and the current time lies strictly
 * between them.
 */
package com.alnotia.wallet.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alnotia.wallet.api.gson.person.ServerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigController
{
	
	/**
	 * Stays null until a config supplies it; unlike the other exchange fields it is declared
	 * without an initializer, which for a static String gives the same null.
	 */
	public static String exchangeEgiftUrl;
	
	private static String configPersonQA = "";
	private static String configPersonPP = "<CONFIG_PERSON_PP_ID>";
	private static String configPersonProd = "<CONFIG_PERSON_PROD_ID>";
	
	/**
	 * These defaults hold until a config carries the matching field, and a later config that omits
	 * the field leaves the last parsed value in place.
	 */
	public static boolean isShoppingEnabled = true;
	public static boolean needsUpgrade = false;
	public static boolean isOffersEnabled = false;
	public static String shoppingMessage = null;
	public static String maintenanceBegin = null;
	public static String maintenanceEnd = null;
	/**
	 * Remains 0 until a config supplies a value.
	 */
	public static double balanceRefreshInterval = 0;
	public static String exchangeMinimumValue = null;
	public static String exchangeMaximumValue = null;
	public static String exchangeShortUrl = null;
	public static String exchangeproductName = null;
	public static String exchangeBrandUrl = null;
	public static String exchangeLimit = null;
	public static String exchangeTooltipText = null;
	public static boolean isExchangeEnabled = true;
	public static String gcmUrl = null;
	

	public static void parseAttributesFromConfig(Context ctx, ServerConfig config)
	{
		// Cleared first so that a config without a maintenance window ends any window set by an
		// earlier parse.
		ConfigController.maintenanceBegin = null;
		ConfigController.maintenanceEnd = null;
		
		String apiVersion = null;
		try
		{
		    PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		    apiVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
		    e.printStackTrace();
		}
		
		if (config.shoppingEnabled != null)
		{
			// Boolean.valueOf yields true only for the text "true" in any letter case; any other
			// text, such as "yes" or "1", yields false.
			ConfigController.isShoppingEnabled = Boolean.valueOf(config.shoppingEnabled);
		}
		
		if (config.needsUpgrade != null)
		{
			ConfigController.needsUpgrade = Boolean.valueOf(config.needsUpgrade);
		}
		
		if (config.shoppingMessage != null)
		{
			ConfigController.shoppingMessage = config.shoppingMessage;
		}
		
		if (config.maintenanceBegin != null)
		{
			ConfigController.maintenanceBegin = config.maintenanceBegin;
		}
		
		if (config.maintenanceEnd != null)
		{
			ConfigController.maintenanceEnd = config.maintenanceEnd;
		}
		
		if (config.balanceRefreshInterval != null)
		{
			// Double.parseDouble throws NumberFormatException for non-numeric text. Nothing here
			// catches it, so the exception reaches the caller and the fields assigned after this
			// step keep their old values for this call.
			ConfigController.balanceRefreshInterval = Double.parseDouble(config.balanceRefreshInterval);
		}
		
		if (config.exchangeMinimumValue != null)
		{
			ConfigController.exchangeMinimumValue = config.exchangeMinimumValue;
		}
		
		if (config.exchangeMaximumValue != null)
		{
			ConfigController.exchangeMaximumValue = config.exchangeMaximumValue;
		}
		
		if (config.exchangeShortUrl != null)
		{
			ConfigController.exchangeShortUrl = config.exchangeShortUrl;
		}
		
		if (config.exchangeproductName != null)
		{
			ConfigController.exchangeproductName = config.exchangeproductName;
		}
		
		if (config.exchangeBrandUrl != null)
		{
			ConfigController.exchangeBrandUrl = config.exchangeBrandUrl;
		}
		
		if (config.exchangeLimit != null)
		{
			ConfigController.exchangeLimit = config.exchangeLimit;
		}
		
		if (config.exchangeEgiftUrl != null)
		{
			ConfigController.exchangeEgiftUrl = config.exchangeEgiftUrl;
		}
		
		if (config.exchangeTooltipText != null)
		{
			ConfigController.exchangeTooltipText = config.exchangeTooltipText;
		}
		
		
		if (config.isExchangeEnabled != null)
		{
			ConfigController.isExchangeEnabled = Boolean.valueOf(config.isExchangeEnabled);
		}
	}
	
	/**
	 * Returns the same value as the public field of the same name.
	 */
	public static boolean isExchangeEnabled()
	{
		return ConfigController.isExchangeEnabled;
	}
	
	public static boolean isInMaintenanceMode ()
	{
		
		boolean isInMaintenance = false;
		// Created per call, so no SimpleDateFormat, which is not thread-safe, is shared between
		// callers. The trailing Z letter expects a numeric offset such as "+0100" after the
		// milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Date beginningDate = null;
		Date endDate = null;
		Date currentDate = new Date(System.currentTimeMillis());
		
		try {
			// If either bound is null, both dates stay null and the method returns false.
			if (ConfigController.maintenanceBegin != null && ConfigController.maintenanceEnd != null)
			{
				beginningDate = formatter.parse(ConfigController.maintenanceBegin);
				endDate = formatter.parse(ConfigController.maintenanceEnd);
			}
		}
		catch (ParseException e) {
			// On a parse failure at least endDate stays null, so the check below yields false
			// rather than propagating the error.
			e.printStackTrace();
		}
		
		// Both comparisons are strict, so at exactly the begin or end instant the method reports
		// no maintenance.
		if (beginningDate != null && endDate != null && beginningDate.before(currentDate) && currentDate.before(endDate))
		{
			isInMaintenance = true; 
		}
		
		return isInMaintenance;
	}
}
