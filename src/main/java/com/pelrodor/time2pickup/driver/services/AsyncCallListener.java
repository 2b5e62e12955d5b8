/*
 * Callback for a background task's outcome: a result or an error message.
 */
package com.pelrodor.time2pickup.driver.services;

public interface AsyncCallListener {
	void onResponseReceived(Object result);
	void onErrorReceived(String errorMessage);
}
