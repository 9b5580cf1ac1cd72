/*
 * Picks the resultStatus value out of a semicolon-separated result string.
 */
package com.belnedor.sdk.sign;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {

	public String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus=")) {
				String value = item.substring("resultStatus=".length());
				int start = value.indexOf('{');
				int end = value.lastIndexOf('}');
				// Example: "{abc}" gives "abc", while a value without a leading brace is kept
				// whole. A null input or a missing key leaves the field null.
				resultStatus = start == 0 && end > 0 ? value.substring(1, end) : value;
			}
		}
	}
}
