/*
 * Flat summary of a person: name parts, street, city, state or province, one email and one phone,
 * all strings.
 */
package com.alnotia.wallet.api.gson.person;

import com.alnotia.wallet.api.gson.GsonEntity;

public class PersonSummary extends GsonEntity {
	private static final long serialVersionUID = 9014554390127443399L;
	
	public String firstName;
	public String middleName;
	public String lastName;
	public String street;
	public String city;
	public String stateOrProvince;
	public String emailAddress;
	public String phoneNumber;

}
