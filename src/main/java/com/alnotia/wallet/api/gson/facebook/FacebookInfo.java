/*
 * Serializable holder for a Facebook profile response: id, names, email, gender, an access token
 * and an optional FacebookInfoError, with the first_name and last_name JSON keys mapped to
 * camel-case fields.
 */
package com.alnotia.wallet.api.gson.facebook;

import com.alnotia.wallet.api.gson.person.Gender;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookInfo implements Serializable {
	private static final long serialVersionUID = 5741012359322318185L;

    public String accessToken;

    public String id;

    public FacebookInfoError error;

    @SerializedName("first_name")
	public String firstName;

    @SerializedName("last_name") 
	public String lastName;

    public String email;

    public Gender gender;
}
