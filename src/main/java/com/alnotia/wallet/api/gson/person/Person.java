/*
 * Pairs a PersonSummary with a PersonDetails as one Gson data entity.
 */
package com.alnotia.wallet.api.gson.person;

import com.alnotia.wallet.api.gson.GsonEntity;

public class Person extends GsonEntity {
	private static final long serialVersionUID = 5800699368812003213L;
	
	public PersonSummary summary;
    public PersonDetails details;

}
