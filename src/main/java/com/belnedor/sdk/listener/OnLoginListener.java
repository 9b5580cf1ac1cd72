/*
 * Callback for login completing with username, password and session, failing, or being cancelled.
 */
package com.belnedor.sdk.listener;

public interface OnLoginListener {
	void OnLoginComplete(String username, String password, String sessionid);

	void OnLoginFailed();

	void OnLoginCancel();
}
