/*
 * Lists the subtypes BarCodeCharacteristics.barCodeSubType can take, OTHER among them.
 */
package com.alnotia.wallet.api.gson.product;

public enum BarcodeSubtype {
	CA128,
	PDF417,
	OTHER;

}
