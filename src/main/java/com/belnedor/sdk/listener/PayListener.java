/*
 * Callback for a payment status with a message, and for going back.
 */
package com.belnedor.sdk.listener;

public interface PayListener {
	void paySuccessed(String status, String message);

	void payGoBack();
}
