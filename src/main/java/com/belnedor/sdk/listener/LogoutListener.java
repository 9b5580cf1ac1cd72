/*
 * Marker interface that declares no methods.
 */
package com.belnedor.sdk.listener;

public interface LogoutListener {
}
