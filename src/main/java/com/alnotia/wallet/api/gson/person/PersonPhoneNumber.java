/*
 * One phone number with its PhoneNumberType, id and string timestamps; unlike PersonEmail, it
 * implements Serializable directly rather than extending GsonEntity.
 */
package com.alnotia.wallet.api.gson.person;

import java.io.Serializable;

public final class PersonPhoneNumber implements Serializable{
    private static final long serialVersionUID = 376377441021798549L;

    public boolean isPreferred;
	
	public PhoneNumberType phoneNumberType;
	public String id;
	public String phoneNumber;
	public String createdTimestamp;
	public String updatedTimestamp;
}
