/*
 * Stand-in for the analytics library, which no package registry here serves.
 * It sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable t);
}
