/*
 * Callback for closing a popup window and for its back button.
 */
package com.belnedor.sdk.listener;

public interface PopWindowInterface {
	void closewindow();

	void backbuttonclick();
}
