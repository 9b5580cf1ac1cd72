/*
 * Holds the fields of one payment request: price, product name, server and character ids, the
 * caller's own order id and an opaque callback string. It is a mutable bean with a getter and
 * setter per field and implements Serializable so instances can go through Java serialization.
 */
package com.belnedor.sdk.base.info;

import java.io.Serializable;

public class PayInfo implements Serializable{

	// 定价(单位：元)
	private float rmb;
	
	//支付的产品名称
	private String productname;
	
	//服务器id
	private String serverId;
	
	//角色id
	private String charId;
	
	
	//cp定义的订单id
	private String cporderid;
	
	//将回调给cp
	
	private String callbackInfo;
	
	
	/**
	 * Leaves every string null and the price 0; callers fill fields through the setters.
	 */
	public PayInfo() {
	}
	
	/**
	 * Argument order is amount, product name, server id, character id, CP order id, callback info.
	 */
	public PayInfo(float rmb, String productname, String serverId,
			String charId, String cporderid, String callbackInfo) {
		this.rmb = rmb;
		this.productname = productname;
		this.serverId = serverId;
		this.charId = charId;
		this.cporderid = cporderid;
		this.callbackInfo = callbackInfo;
	}
	
	
	/**
	 * The price is a float, so values such as 0.1 are stored only approximately.
	 */
	public float getRmb() {
		return rmb;
	}
	public void setRmb(float rmb) {
		this.rmb = rmb;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getCharId() {
		return charId;
	}
	public void setCharId(String charId) {
		this.charId = charId;
	}
	public String getCporderid() {
		return cporderid;
	}
	public void setCporderid(String cporderid) {
		this.cporderid = cporderid;
	}
	public String getCallbackInfo() {
		return callbackInfo;
	}
	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}
	
	
}
