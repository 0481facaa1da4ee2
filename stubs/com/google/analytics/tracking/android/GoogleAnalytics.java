/*
 * Stand-in for the analytics library, which no package registry here serves.
 * It sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private boolean appOptOut;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Answers the callback at once with the opt-out flag.
	 */
	public void requestAppOptOut(Analytics.AppOptOutCallback callback) {
		callback.reportAppOptOut(appOptOut);
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}
}
