/*
 * Stand-in for Google Analytics v4's Logger, which is not served here: it only keeps the level.
 */
package com.google.android.gms.analytics;

public class Logger {
	private int level = LogLevel.WARNING;

	public void setLogLevel(int level) {
		this.level = level;
	}

	public static class LogLevel {
		public static final int VERBOSE = 0;
		public static final int WARNING = 2;
	}
}
