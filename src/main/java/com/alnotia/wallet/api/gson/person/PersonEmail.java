/*
 * One email address of a person with its EmailType, id and string timestamps, plus an isPreferred
 * flag read by PersonDetails.getPreferredEmail.
 */
package com.alnotia.wallet.api.gson.person;

import com.alnotia.wallet.api.gson.GsonEntity;

public final class PersonEmail extends GsonEntity {
	private static final long serialVersionUID = 4028928929094031875L;

    public boolean isPreferred;
	
	public String id;
	public EmailType emailType;
	public String emailAddress;
	public String createdTimestamp;
	public String updatedTimestamp;

}
