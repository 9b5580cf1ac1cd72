// Stand-in for the X5 browser core's SSL error answer; WebView hands it on to the platform handler.
package com.tencent.smtt.export.external.interfaces;

/**
 * Only cancel is offered in this stub; the X5 interface also has proceed.
 */
public interface SslErrorHandler {
    void cancel();
}
