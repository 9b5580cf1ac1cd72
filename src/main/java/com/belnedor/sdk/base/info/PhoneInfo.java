/*
 * Reads the language code of the device's default locale.
 */
package com.belnedor.sdk.base.info;

import java.util.Locale;

public class PhoneInfo {

	/** 手机当前的语言，如zh、en */
	public static String getMobileLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
