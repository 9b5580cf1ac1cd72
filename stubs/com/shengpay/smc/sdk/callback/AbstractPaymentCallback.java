// Stand-in for the Shengpay billing service: the answer to SMCPaymentClient.performPay.
package com.shengpay.smc.sdk.callback;

public abstract class AbstractPaymentCallback {
    protected abstract void onPaymentFinished(String result);

    // How the stand-in's client hands its answer to the protected method.
    public final void deliver(String result) {
        onPaymentFinished(result);
    }
}
