package com.vellatia.sdk.i;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * A valid value has a non-blank text other than "null".
     */
    public static boolean isValid(String str) {
        return isNotEmpty(str) && str.trim().length() > 0 && !"null".equalsIgnoreCase(str.trim());
    }
}
