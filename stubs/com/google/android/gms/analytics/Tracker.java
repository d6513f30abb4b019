/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics.Tracker), not the
 * real library: accepts each hit and logs it (tag "Tracker"); nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.d("Tracker", trackingId + " " + params);
	}
}
