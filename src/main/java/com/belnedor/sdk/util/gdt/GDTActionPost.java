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
        GDTAction.logAction("START_APP");
    }

    @Override
    public void onRegister(String registerType, String acId, boolean buildInActionEnable) {
        ActionUtils.onRegister(registerType, buildInActionEnable);
    }

    @Override
    public void onCheckOut(String value, String currencyType, String uId, int chargeType, boolean buildInActionEnable, String uPluginId, String orderId, boolean isFirstCharge) {
        ActionUtils.onCheckout(value, currencyType, uId, chargeType, buildInActionEnable, uPluginId, orderId, isFirstCharge);
    }

    @Override
    public void onPurchase(String value, String currencyType, String actionCategory, int price, String orderId, String payType, int successfulCount, boolean isFreeOfCharge) {
        ActionUtils.onPurchase(value, currencyType, actionCategory, price, orderId, payType, successfulCount, isFreeOfCharge);
    }

    @Override
    public void onLogin(String loginType, String uid, boolean loginSuccess) {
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
