// Stand-in for the Shengpay billing service: an order's settings, kept as given.
package com.shengpay.smc.sdk.vo;

public class OrderInfo {
    boolean signFromClient;

    public void setSignFromClient(boolean signFromClient) {
        this.signFromClient = signFromClient;
    }
}
