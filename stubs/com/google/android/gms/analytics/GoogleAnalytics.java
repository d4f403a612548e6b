/*
 * Stand-in for Google Analytics v4, which is not served here: one instance per process whose
 * trackers and activity reports send nothing anywhere; each is written to the log (tag "GAv4").
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GAv4";
	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	// The tracker's settings live in an xml resource; the stand-in names the tracker by its id.
	public Tracker newTracker(int configResId) {
		// The xml is never read here, so no configured tracker settings apply, unlike the real
		// library, which loads them.
		return new Tracker("xml/" + configResId);
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "activity start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "activity stop " + activity.getClass().getSimpleName());
	}

	public void dispatchLocalHits() {
		Log.i(TAG, "dispatch");
	}
}
