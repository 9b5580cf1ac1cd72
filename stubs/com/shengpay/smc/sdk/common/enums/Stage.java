// Stand-in for the Shengpay billing service: which of its servers a payment goes to.
package com.shengpay.smc.sdk.common.enums;

public enum Stage {
    PROD
}
