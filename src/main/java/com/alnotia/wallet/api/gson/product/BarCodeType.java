/*
 * Lists the bar code types BarCodeCharacteristics.barCodeType can take.
 */
package com.alnotia.wallet.api.gson.product;

public enum BarCodeType {
	PLAIN,
	ONE_DIMENSIONAL,
	TWO_DIMENSIONAL,
	EAN_128;

}
