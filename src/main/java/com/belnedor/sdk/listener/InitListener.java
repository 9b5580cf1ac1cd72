/*
 * Callback reporting init success with a code, or failure with code and message.
 */
package com.belnedor.sdk.listener;

public interface InitListener {
	void onSuccess(int code);

	void onFailure(int code, String msg);
}
