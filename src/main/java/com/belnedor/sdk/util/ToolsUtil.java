/*
 * Validates account, password, contact and ID-number input with whole-string regular expressions.
 */
package com.belnedor.sdk.util;

/**
 * 输入格式的检查
 */
public class ToolsUtil {

    /** 账号：6-20位字母、数字或下划线 */
    public static boolean checkAccount(String account) {
        // matches needs the whole string to fit, so "abc_12" passes and the five-character "abc12"
        // fails.
        return account != null && account.matches("[a-zA-Z0-9_]{6,20}");
    }

    /** 密码：6-20位，不含空白 */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("\\S{6,20}");
    }

    /** 手机号（大陆1开头11位，台湾09开头10位）或邮箱 */
    public static boolean checkPhoneAndEmail(String str) {
        return str != null && (str.matches("1\\d{10}") || str.matches("09\\d{8}")
                || str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
    }

    /** 18位身份证号，末位为校验码（0-9或X） */
    public static boolean checkSfz(String sfz) {
        if (sfz == null || !sfz.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (sfz.charAt(i) - '0') * weight[i];
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed. The
        // remainder sum % 11 indexes the check string, so a remainder of 2 requires X or x, and a
        // remainder of 0 requires 1.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(sfz.charAt(17));
    }
}
