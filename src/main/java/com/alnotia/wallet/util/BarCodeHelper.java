/*
 * Drops the first 11 characters of codes that are 30 or more characters long, then strips leading
 * zeros while keeping a lone zero.
 */
package com.alnotia.wallet.util;

public class BarCodeHelper {
	
	public static String processQRCode(String rawQRcode) {
		String processedBarCode = new String(rawQRcode);
		if (processedBarCode.length() >= 30) {
			processedBarCode = processedBarCode.substring(11);
		}
		processedBarCode = processedBarCode
				.replaceFirst("^0+(?!$)", "");
		
		return processedBarCode;
	}
	
}
