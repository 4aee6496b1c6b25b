package com.jalnotor.sdk.util;

public class StringUtil {

    /** 字符串转 int，空或非数字时返回 0 */
    public static int string2int(String str) {
        if (str == null) {
            return 0;
        }
        try {
            // Surrounding spaces are ignored. Text outside the int range, such as "3000000000",
            // also throws NumberFormatException and yields 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
