// Stand-in for AndroidUtilCode (com.blankj.utilcode.util): string checks.
package com.blankj.utilcode.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, "" and whitespace only. */
    public static boolean isTrimEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
