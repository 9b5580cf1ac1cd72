package com.belnedor.sdk.util.postaction;

/**
 * Tracking callbacks that PostAction forwards to each reporting backend. RYActionPost and
 * TTActionPost act only on register and login, and only when isSuccess is true. Their other
 * methods are empty.
 */
public interface IActionPost {
    void onAppStart();

    /**
     * 注册，登陆记录
     * @param registerType
     * @param accountId
     * @param isSuccess
     */
    void onRegister(String registerType, String accountId, boolean isSuccess);

    /**
     * 结账页面
     * @param order 订单号
     * @param paymentType 支付方式
     * @param paymentAccountNumber 支付账号
     * @param itemCount 货品的数量
     * @param isSuccess 是否成功
     * @param itemName 货品的名称
     * @param currencyType 货币类型
     * @param isVirtualCurrency 是否虚拟货币，根据支付方式判断
     */
    void onCheckOut( String order,
                     String paymentType,
                     String paymentAccountNumber,
                     int itemCount,
                     boolean isSuccess,
                     String itemName,
                     String currencyType,
                     boolean isVirtualCurrency);
    /**
     * 购买道具
     * @param order 订单号
     * @param itemType 道具种类
     * @param itemID 道具ID
     * @param itemName 道具名称
     * @param itemNumber 道具数量
     * @param currencyAmount 货币数额
     * @param currencyType 货币类型
     * @param isReceive 是 买入/false 卖出
     */
    void onPurchase( String order,
                     String itemType,
                     String itemID,
                     int itemNumber,
                     String itemName,
                     String currencyType,
                     int currencyAmount,
                     boolean isReceive);

    /**
     * 记录登陆
     * @param loginType
     * @param accountId
     * @param isSuccess
     */
    void onLogin(String loginType, String accountId, boolean isSuccess);

    /**
     * 记录创建角色
     * @param roleName
     */
    void onCreateRole(String roleName);

    /**
     * PostAction sends this only to GDTActionPost. It is not broadcast to every backend in
     * iActionPosts.
     */
    void onAddPaymentChannel(String paymentType,boolean isSuccess);
}
