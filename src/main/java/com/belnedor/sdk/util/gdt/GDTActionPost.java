/*
 * Adapts the IActionPost events to the GDT action SDK by passing each call straight to GDTAction
 * or ActionUtils, keeping no state of its own.
 */
package com.belnedor.sdk.util.gdt;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.belnedor.sdk.util.postaction.IActionPost;

/**
 * 广点通行为提交类
 */

public class GDTActionPost implements IActionPost {

    @Override
    public void onAppStart() {
        // App start is logged as a raw action name rather than through ActionUtils.
        GDTAction.logAction("START_APP");
    }

    @Override
    public void onRegister(String registerType, String accountId, boolean isSuccess) {
        // accountId is not passed on; only the type and the success flag reach ActionUtils.
        ActionUtils.onRegister(registerType, isSuccess);
    }

    @Override
    public void onCheckOut(String order, String paymentType, String paymentAccountNumber, int itemCount, boolean isSuccess, String itemName, String currencyType, boolean isVirtualCurrency) {
        // All arguments are forwarded unchanged and in the same order.
        ActionUtils.onCheckout(order, paymentType, paymentAccountNumber, itemCount, isSuccess, itemName, currencyType, isVirtualCurrency);
    }

    @Override
    public void onPurchase(String order, String itemType, String itemID, int itemNumber, String itemName, String currencyType, int currencyAmount, boolean isReceive) {
        ActionUtils.onPurchase(order, itemType, itemID, itemNumber, itemName, currencyType, currencyAmount, isReceive);
    }

    @Override
    public void onLogin(String loginType, String uid, boolean loginSuccess) {
        // The uid is dropped as well; only the type and the success flag are sent.
        ActionUtils.onLogin(loginType, loginSuccess);
    }

    @Override
    public void onCreateRole(String rolename) {
        ActionUtils.onCreateRole(rolename);
    }

    @Override
    public void onAddPaymentChannel(String channelId, boolean isCredit) {
        ActionUtils.onAddPaymentChannel(channelId,isCredit);
    }
}
