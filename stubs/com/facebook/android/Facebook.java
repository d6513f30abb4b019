/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.Facebook), not the real library:
 * there is no Facebook here. Sign-in signs in the identity held in the Java system property
 * "facebook.identity", a JSON object with the Graph API "me" fields, for example
 *   {"id":"1001","email":"ann@example.com","first_name":"Ann","last_name":"Lee","gender":"female"}
 * ("id" is required). authorize() answers on the main thread, as the dialog would: onComplete with
 * an access token made for that identity, or, when the property is unset or not such an object,
 * onError with a DialogError. The Graph request "me" (AsyncFacebookRunner) answers that identity as
 * JSON while the token is the one made for it, else a Graph error body with code 190 (invalid
 * token); with no identity set it reports a FacebookError.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	/** The system property holding the signed-in identity as JSON. */
	public static final String IDENTITY_PROPERTY = "facebook.identity";

	public static final int FORCE_DIALOG_AUTH = -1;

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject identity;
				try {
					identity = identity();
				} catch (FacebookError e) {
					listener.onError(new DialogError(e.getMessage()));
					return;
				}
				accessToken = tokenFor(identity);
				accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
				listener.onComplete(values);
			}
		});
	}

	/** The sign-in finishes in authorize(); no other activity's result is involved. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** The Graph API answer for graphPath, as a JSON text; only "me" is known. */
	String request(String graphPath) {
		JSONObject identity = identity();
		if (!isSessionValid() || !tokenFor(identity).equals(accessToken)) {
			return graphError("Error validating access token.", "OAuthException", 190);
		}
		if (!"me".equals(graphPath)) {
			return graphError("Unknown path components: /" + graphPath, "OAuthException", 2500);
		}
		return identity.toString();
	}

	private static JSONObject identity() {
		String value = System.getProperty(IDENTITY_PROPERTY);
		if (value == null || value.trim().isEmpty()) {
			throw new FacebookError("No Facebook identity is set (" + IDENTITY_PROPERTY + ")");
		}
		try {
			JSONObject identity = new JSONObject(value);
			if (!identity.has("id")) {
				throw new FacebookError(IDENTITY_PROPERTY + " has no id");
			}
			return identity;
		} catch (JSONException e) {
			throw new FacebookError(IDENTITY_PROPERTY + " is not a JSON object: " + e.getMessage());
		}
	}

	private static String tokenFor(JSONObject identity) {
		return "stand-in-token-" + identity.optString("id");
	}

	private static String graphError(String message, String type, int code) {
		try {
			return new JSONObject().put("error",
					new JSONObject().put("message", message).put("type", type).put("code", code)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
