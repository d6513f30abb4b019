/*
 * Sets up a PIN in three dependent steps: it replaces the security challenge through
 * ChangeChallengeCall, writes the given phone number onto the person's preferred phone, then sends
 * the PIN with SetPinCall. A step runs only when the previous one returned its expected code (204
 * for the challenge change, 200 for the person read and for the update). Otherwise that step's
 * status is copied here and the chain ends. Each sub-call is disconnected in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.gson.person.PersonPhoneNumber;
import com.alnotia.wallet.api.gson.person.PhoneNumberType;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.person.PutPersonCall;
import com.alnotia.wallet.api.rest.person.ReadPersonCall;
import com.alnotia.wallet.api.rest.security.SetPinCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class CreatePinCall extends TransactionalApiCall<Null> {
	private static final long serialVersionUID = 3389575015524280641L;

	private final String question;
	private final String answer;
	private final String pin;
	private final String phoneNumber;
	/**
	 * Built from the key, PIN and phone number only, so the question and answer do not affect it.
	 */
	private final int hash;

	public CreatePinCall(String pin, String question, String answer, String phoneNumber) {
		this.pin = pin;
		this.question = question;
		this.answer = answer;
		this.phoneNumber = phoneNumber;
		StringBuilder b = new StringBuilder();
		b.append(getKey()).append(":").append(pin).append(":").append(phoneNumber);
		hash = b.toString().hashCode();

	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "CREATE_PIN";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {

		ChangeChallengeCall apiCall = new ChangeChallengeCall(this.question, this.answer);
		try {
			apiCall.send(context);
			switch (apiCall.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				updatePhone(context);
				break;
			default:
				setResponseCode(apiCall);
			}
		} finally {
			apiCall.disconnect();
		}
	}

	private void updatePhone(Context context) throws IOException, BHNException {
		ReadPersonCall readCall = new ReadPersonCall();
		PutPersonCall updateCall = null;
		try {
			readCall.send(context);
			switch (readCall.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				readCall.send(context);
				Person person = readCall.getResponse();
				PersonPhoneNumber phone = person.details.getPreferredPhone();
				// With no preferred phone on record, a new one of type OTHER is created, marked
				// preferred and appended to the person's list before its number is set.
				if (phone == null) {
					phone = new PersonPhoneNumber();
					phone.phoneNumberType = PhoneNumberType.OTHER;
					phone.isPreferred = true;
					person.details.phoneNumbers.add(phone);
				}
				phone.phoneNumber = phoneNumber;

				// The whole person object, including the changed phone, is sent back in one
				// update.
				updateCall = new PutPersonCall(person);
				updateCall.send(context);
				switch (updateCall.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					setPin(context);
					break;
				default:
					setResponseCode(updateCall);
				}
				break;
			default:
				setResponseCode(readCall);
			}
		} finally {
			readCall.disconnect();
			// updateCall is created only after a successful read, so it can still be null here and
			// is checked before disconnecting.
			if (updateCall != null) {
				updateCall.disconnect();
			}
		}
	}

	private void setPin(Context context) throws IOException, BHNException {
		SetPinCall apiCall = new SetPinCall(this.pin);
		try {
			apiCall.send(context);
			setResponse(apiCall);
		} finally {
			apiCall.disconnect();
		}
	}

}
