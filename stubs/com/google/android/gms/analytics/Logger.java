/*
 * Stand-in for Google Analytics v4's Logger, which is not served here: the stand-in logs every
 * hit whatever the level, so the level is taken and not used.
 */
package com.google.android.gms.analytics;

public class Logger {
	/**
	 * The level is ignored here, unlike a real logger, which filters output by it.
	 */
	public void setLogLevel(int level) {
	}

	public static class LogLevel {
		public static final int VERBOSE = 0;
	}
}
