package com.alnotia.wallet.api.gson.client;

/**
 * Constant names must match the server's strings exactly, spelling included; renaming one breaks
 * parsing.
 */
public enum NotificationType {
	/**No ui action is required*/
	NO_ACTION, PROMPT_FOR_UPDATE, FORCE_UPDATE, INFORMATON_NOTIFICATION
}
