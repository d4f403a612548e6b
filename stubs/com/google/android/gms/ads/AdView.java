/*
 * Stand-in for Google Mobile Ads' AdView, which is not served here: a plain grey band that fills
 * the ad area and asks no network for anything. loadAd and destroy only log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Extends View here; the real AdView is a ViewGroup.
 */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFBDBDBD);
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "loadAd " + request);
	}

	public void destroy() {
		Log.i("Ads", "destroy");
	}
}
