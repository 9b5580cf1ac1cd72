/*
 * Forwards successful registrations and logins to the Reyun Tracking SDK under the account ID. The
 * other IActionPost callbacks have empty bodies, so checkout, purchase, role and payment events
 * are dropped for this backend, as is the app start.
 */
package com.belnedor.sdk.util.ry;

import com.reyun.tracking.sdk.Tracking;
import com.belnedor.sdk.util.postaction.IActionPost;

public class RYActionPost implements IActionPost{
    @Override
    public void onAppStart() {

    }

    @Override
    public void onRegister(String registerType, String accountId, boolean isSuccess) {
        if (isSuccess) {
            // The second argument is reported as the account ID. PostAction passes its own
            // accountId parameter into this slot.
            Tracking.setRegisterWithAccountID(accountId);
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
        // Failed logins are not reported. Only a success passes the account ID to Tracking,
        // mirroring onRegister.
        if(isSuccess){
            //热云登陆
            Tracking.setLoginSuccessBusiness(accountId);
        }
    }

    @Override
    public void onCreateRole(String roleName) {

    }

    @Override
    public void onAddPaymentChannel(String paymentType, boolean isSuccess) {

    }
}
