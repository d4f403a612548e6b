/*
 * Stand-in for Google Mobile Ads' AdRequest, which is not served here: an empty request that
 * AdView (also a stand-in) takes.
 */
package com.google.android.gms.ads;

public class AdRequest {
	/**
	 * Only build exists here; the real Builder has more.
	 */
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
