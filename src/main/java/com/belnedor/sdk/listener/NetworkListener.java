/*
 * Callback that is handed a JSON string.
 */
package com.belnedor.sdk.listener;

public interface NetworkListener {
	void giveJson(String json);
}
