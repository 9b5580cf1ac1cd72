/*
 * Reports successful registrations and logins to the bytedance AppLog SDK through
 * GameReportHelper. Every other IActionPost callback is empty, so this backend ignores those
 * events.
 */
package com.belnedor.sdk.util.tt;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.belnedor.sdk.util.postaction.IActionPost;

public class TTActionPost implements IActionPost {
    @Override
    public void onAppStart() {

    }

    @Override
    public void onRegister(String registerType, String accountId, boolean isSuccess) {
        if(isSuccess){
            // PostAction's registerType becomes the method in the register event. Failed
            // registrations send nothing.
            GameReportHelper.onEventRegister(registerType,true);
        }
    }

    @Override
    public void onCheckOut(String order, String paymentType, String paymentAccountNumber, int itemCount, boolean isSuccess, String itemName, String currencyType, boolean isVirtualCurrency) {

    }

    @Override
    public void onPurchase(String order, String itemType, String itemID, int itemNumber, String itemName, String currencyType, int currencyAmount, boolean isReceive) {

    }

    @Override
    public void onLogin(String loginType, String accountId, boolean isSuccess) {
        if(isSuccess){
            // The login event is sent with an empty method string. The account ID is then set as
            // AppLog's unique user ID.
            GameReportHelper.onEventLogin("",true);
            AppLog.setUserUniqueID(accountId);
        }
    }

    @Override
    public void onCreateRole(String roleName) {

    }

    @Override
    public void onAddPaymentChannel(String paymentType, boolean isSuccess) {

    }
}
