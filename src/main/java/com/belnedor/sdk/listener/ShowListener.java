/*
 * Callback told when something is shown and when it is hidden.
 */
package com.belnedor.sdk.listener;

public interface ShowListener {
	void onShow();

	void onHide();
}
