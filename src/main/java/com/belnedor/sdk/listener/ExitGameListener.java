/*
 * Callback told when exiting the game succeeds.
 */
package com.belnedor.sdk.listener;

public interface ExitGameListener {
	void onSuccess();
}
