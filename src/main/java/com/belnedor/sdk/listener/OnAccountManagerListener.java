/*
 * Callback for account settings finishing with a code, and for logout.
 */
package com.belnedor.sdk.listener;

public interface OnAccountManagerListener {
	void OnSettingComplete(int code);

	void OnLogout();
}
