/*
 * Stand-in for Google Analytics v4's Tracker, which is not served here: a hit goes nowhere but
 * the log (tag "GAv4"), with the screen name set before it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		// The hit is only logged here; the real Tracker queues it for dispatch to Google
		// Analytics.
		Log.i(GoogleAnalytics.TAG, "hit " + trackingId + " screen " + screenName + " " + hit);
	}
}
