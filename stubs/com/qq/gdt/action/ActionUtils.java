// Stand-in for the GDT ad tracking service's standard actions: kept and logged by GDTAction.
package com.qq.gdt.action;

public class ActionUtils {
    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.keep("REGISTER " + method + " " + isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        GDTAction.keep("LOGIN " + method + " " + isSuccess);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.keep("CREATE_ROLE " + roleName);
    }

    public static void onAddPaymentChannel(String channel, boolean isSuccess) {
        GDTAction.keep("ADD_PAYMENT_CHANNEL " + channel + " " + isSuccess);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtualCurrency,
            String virtualCurrencyType, String currency, boolean isSuccess) {
        GDTAction.keep("CHECKOUT " + type + " " + name + " " + id + " " + num + " " + isVirtualCurrency
                + " " + virtualCurrencyType + " " + currency + " " + isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
            String currency, int value, boolean isSuccess) {
        GDTAction.keep("PURCHASE " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + value + " " + isSuccess);
    }
}
