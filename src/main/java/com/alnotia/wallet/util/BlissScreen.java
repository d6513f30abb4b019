/*
 * A fixed set of named screen constants with no fields or behavior.
 */
package com.alnotia.wallet.util;

public enum BlissScreen {
	CARDHOLDER_PROFILE, SET_PIN, TRANSACTION_HISTORY, REPORT_LOST_STOLEN, CHECKOUT, TRANSACTION_HISTORY_LOST_N_STOLEN, ADD_CARD
}
