/*
 * Data entity pairing a latest version string with a NotificationType code and a free-text
 * description.
 */
package com.alnotia.wallet.api.gson.client;

import com.alnotia.wallet.api.gson.GsonEntity;

public class Version extends GsonEntity{
	private static final long serialVersionUID = -5849428123034764128L;
	
	public String latestVersion;
	public NotificationType notificationCode;
	public String notificationDescription;
}
