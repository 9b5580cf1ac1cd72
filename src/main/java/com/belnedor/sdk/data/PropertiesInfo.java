/*
 * Mutable holder for the username shown as the current account.
 */
package com.belnedor.sdk.data;

/**
 * 账号管理窗口显示的当前账号
 */
public class PropertiesInfo {

	public String username;
}
