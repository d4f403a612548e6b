/*
 * Holds process-wide state that FolkActivity reads and writes. On start it loads the user's
 * background and text colours from the default preferences, falling back to the first palette
 * entry. The static flags record whether billing has answered and whether the ad-free item was
 * found. It also formats day and month strings and lazily creates analytics trackers, caching one
 * per TrackerName.
 */
package com.elleria.folk;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.HashMap;

public class FolkApplication extends Application {
	public static int cl_bkg;
	public static int cl_txt;
	/**
	 * Colour resource ids in matching order; index 0 supplies the defaults.
	 */
	public final static int[] cs_bkg = new int[]{R.color.bkg0,R.color.bkg1,R.color.bkg2,R.color.bkg3};
	public final static int[] cs_txt = new int[]{R.color.txt0,R.color.txt1,R.color.txt2,R.color.txt3};
	public static boolean mNoAdvertising = false;
	/**
	 * Becomes true once billing setup fails or an inventory query succeeds.
	 */
	public static boolean mAsked = false;
	
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER, 
	    ECOMMERCE_TRACKER, 
	}

	private static final String PROPERTY_ID = "UA-00000000-0";
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	@Override
	public void onCreate() {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        cl_bkg = mPreferences.getInt("cl_bkg", getResources().getColor(cs_bkg[0]));
        cl_txt = mPreferences.getInt("cl_txt", getResources().getColor(cs_txt[0]));
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	// Преобразование дня и месяца в строку вида 04.10
	public static String MakeDate(Calendar c) {
		String std;
		int d = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1, so October (9) gives "10".
		int m = c.get(Calendar.MONTH) + 1;
		int y = c.get(Calendar.YEAR);
		{
			if (d < 10)
				std = "0" + Integer.toString(d) + ".";
			else
				std = Integer.toString(d) + ".";
		}
		{
			if (m < 10)
				std = std + "0" + Integer.toString(m);
			else
				std = std + Integer.toString(m);
		}
		return std;
	}
	
	/**
	   * Gets the {@link Tracker} for the given id, creating it on first use.
	   * @return tracker
	   */
	  synchronized Tracker getTracker(TrackerName trackerId) {
	    // The method is synchronized, so each name gets one tracker: APP_TRACKER from its XML
	    // config, GLOBAL_TRACKER from PROPERTY_ID, and any other name from the ecommerce XML
	    // config.
	    if (!mTrackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.app_tracker)
	          : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(PROPERTY_ID) 
        			: analytics.newTracker(R.xml.ecommerce_tracker);
	      mTrackers.put(trackerId, t);

	    }
	    return mTrackers.get(trackerId);
	  }
}
