/*
 * Three genders; NONE is the default in PersonDetails and serializes to JSON null.
 */
package com.alnotia.wallet.api.gson.person;

public enum Gender {
	NONE, FEMALE, MALE
}
