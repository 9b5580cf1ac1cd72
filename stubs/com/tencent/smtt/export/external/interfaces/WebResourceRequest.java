// Stand-in for the X5 browser core's request record, filled by WebView from the platform's request.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

/**
 * A plain class holding only the URL and the headers in this stub; in the X5 browser core this
 * type is an interface that also gives the method and whether the request is for the main frame.
 */
public class WebResourceRequest {
    private final Uri url;
    private final Map<String, String> requestHeaders;

    public WebResourceRequest(Uri url, Map<String, String> requestHeaders) {
        this.url = url;
        this.requestHeaders = requestHeaders;
    }

    public Uri getUrl() {
        return url;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }
}
