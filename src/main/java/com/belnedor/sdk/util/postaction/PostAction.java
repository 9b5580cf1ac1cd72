/*
 * Fans analytics events out to three tracking backends held in a fixed array (GDT, Reyun, Toutiao,
 * called in that order) and reports some milestones to the SDK's own server through MarketAPI.
 * Register and login go to every backend, and a success also posts a numeric tag. Checkout,
 * purchase, role creation and payment-channel events go only to the GDT backend. The first-launch
 * event is gated by the stored app_active flag, so it fires only while that flag is unset.
 */
package com.belnedor.sdk.util.postaction;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.gdt.GDTActionPost;
import com.belnedor.sdk.util.ry.RYActionPost;
import com.belnedor.sdk.util.tt.TTActionPost;

public class PostAction {
    public static final String TYPE_GUEST = "guest";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_USERID = "userid";

    private IActionPost[] iActionPosts = null;
    private static PostAction instance = null;
    private String actionPostTypes = "gdt-reyun-toutiao";

    private GDTActionPost gdtActionPost = new GDTActionPost();
    private RYActionPost reyunActionPost = new RYActionPost();

    private TTActionPost toutiaoActionPost = new TTActionPost();

    /**
     * Created lazily on the first call. Later calls return the same object, so every caller shares
     * the three backend instances and their array.
     */
    public static PostAction getInstance() {
        if (instance == null) {
            instance = new PostAction();
        }
        return instance;
    }
    private PostAction() {
        iActionPosts =new IActionPost[3];
        iActionPosts[0]=gdtActionPost;
        iActionPosts[1]=reyunActionPost;
        iActionPosts[2]=toutiaoActionPost;
    }

    /**
     * 首次打开时记录一次（以 app_active 标记判断）
     */
    public void onAppStart(){
        // The flag read from SpModel decides first launch. It is written only after all three
        // backends and tag "1" have been reported, so if any of those calls throws, the flag stays
        // unset and the next call tries again.
        boolean appActive = SpModel.getValue(GMcenter.getGMApplicationContext(),"app_active");
        if(!appActive){ //第一次激活
            for(IActionPost item:iActionPosts){
                item.onAppStart();
            }
            //上报打点 激活1次
            postOwnerServerLog("1");
            SpModel.setValue(GMcenter.getGMApplicationContext(),"app_active",true);
        }
    }

    /**
     * 1.注册账户
     */
    public void onRegister(String registerType, String accountId, boolean isSuccess){
        // Arguments pass through by position, into the backends' registerType and accountId slots.
        // Server tag "2" is sent only on success, as onLogin sends "3".
        for(IActionPost item:iActionPosts){
            item.onRegister(registerType,accountId,isSuccess);
        }
        if (isSuccess) {
            //上报打点 注册1次
            postOwnerServerLog("2");
        }

    }
    /**
     * 2.结账(仅gdt)
     */
    public void onCheckOut(String order){
        // Goes to GDT only, with the caller's order and fixed values for the rest: item count 1,
        // isSuccess false, currency CNY and virtual currency true.
        if(gdtActionPost!=null){
            gdtActionPost.onCheckOut( "product", order, "", 1,
                false, "", "CNY", true);
        }
    }
    /**
     * 3.内购
     */
    public void onPurchase(String order,String itemType,String itemID,
                           int itemNumber,String itemName,String currencyType,
                           int currencyAmount,boolean isReceive ){
        if(gdtActionPost!=null) {
            gdtActionPost.onPurchase(order, itemType, itemID, itemNumber, itemName, currencyType, currencyAmount, isReceive);
        }
    }
    /**
     * 4.登陆
     */
    public void onLogin(String loginType,String accountId,boolean isSuccess){
        // Each backend receives every login, failed or not, and applies its own isSuccess check.
        for(IActionPost item:iActionPosts){
            item.onLogin(loginType,accountId,isSuccess);
        }

        if (isSuccess) {
            //上报打点 登陆1次
            postOwnerServerLog("3");
        }
    }
    /**
     * 5.创建角色
     */
    public void onCreateRole(String roleName){
        if(gdtActionPost!=null){
            gdtActionPost.onCreateRole(roleName);
        }
    }
    /**
     * 6.添加支付方式
     */
    public void onAddPaymentChannel(String paymentType,boolean isSuccess){
        if(gdtActionPost!=null){
            gdtActionPost.onAddPaymentChannel(paymentType,isSuccess);
        }
    }

    private void postOwnerServerLog(String tag) {
        // Each tag is sent together with actionPostTypes, the fixed string listing the three
        // backends.
        MarketAPI.postServerReport(tag, actionPostTypes);
    }

}
