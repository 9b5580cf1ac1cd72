// Stand-in for the X5 browser core's response record: the code only returns its client's default (none).
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
}
