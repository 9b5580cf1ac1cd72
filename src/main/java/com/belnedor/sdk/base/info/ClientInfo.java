/*
 * Holds the client's default product number as a mutable static string.
 */
package com.belnedor.sdk.base.info;

public class ClientInfo {

	// 本客户端的产品编号；1151为开放QQ、新浪网页登录的产品
	public static String DefaultProductId = "1151";
}
