/*
 * One postal address of a person: id, name, location parts, an AddressType and string timestamps,
 * plus an isPreferred flag that PersonDetails.getPreferredAddress searches for.
 */
package com.alnotia.wallet.api.gson.person;

import com.alnotia.wallet.api.gson.GsonEntity;

public final class PersonAddress extends GsonEntity {
	private static final long serialVersionUID = 3065163302521367602L;

    public boolean isPreferred;
	
	public String id;
	public String name;
	public String street;
	public String city;
	public String stateOrProvince;
	public String countyOrDistrict;
	public String country;
	public String postalCode;
	public AddressType addressType;
	public String createdTimestamp;
	public String updatedTimestamp;	 
}
