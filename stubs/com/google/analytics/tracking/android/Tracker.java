/*
 * Stand-in for the analytics library, which no package registry here serves.
 * It sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void trackEvent(String category, String action, String label, Long value) { }

	public void setExceptionParser(ExceptionParser parser) { }
}
