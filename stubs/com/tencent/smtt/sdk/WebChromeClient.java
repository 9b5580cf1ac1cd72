// Stand-in for the X5 browser core's browser-UI client; WebView hands the platform's callbacks on to it.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
