/*
 * Callback that receives an int code through changeBar.
 */
package com.belnedor.sdk.listener;

public interface ActionBarlistener {
	void changeBar(int code);
}
