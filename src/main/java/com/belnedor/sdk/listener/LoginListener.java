/*
 * Callback for login, logout and cancelled login, each with a string code.
 */
package com.belnedor.sdk.listener;

public interface LoginListener {
	void loginSuccessed(String code);

	void logoutSuccessed(String code);

	void logcancelSuccessed(String code);
}
