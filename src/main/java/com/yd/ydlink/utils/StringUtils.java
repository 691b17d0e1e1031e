/*
 * Null-tolerant string helpers. Three equality checks differ only in how null and empty inputs
 * compare, and the case conversions map null to an empty string. A value encoder strips newlines
 * and URL-encodes the whole value as UTF-8 when any control or non-ASCII character remains. The
 * methods share no state except the log tag.
 */
package com.yd.ydlink.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * <b>类说明：字符串小工具类,把一些字符串常用的方法整合在此类中方便调用.</b>
 */
public class StringUtils {

    private final static String TAG = StringUtils.class.getSimpleName();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 比较两个字符串是否相同
     * 如果两个字符串都是空字符串，则认为是不同的。
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean equalsIgnoreEmpty(String str1, String str2) {
        // Either null gives false, so even two nulls differ; two empty strings also give false,
        // e.g. ("","") is false while ("a","a") is true.
        if (str1 == null || str2 == null) {
            return false;
        } else if (isEmpty(str1) && isEmpty(str2)) {
            return false;
        } else {
            return str1.equals(str2);
        }
    }

    /**
     * 比较两个字符串是否相同
     * 只要有一个字符串为null，则认为是不同的。
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean equalsIgnoreNull(String str1, String str2) {
        // Unlike equalsIgnoreEmpty, ("","") gives true here; only a null makes the pair unequal.
        if (str1 == null || str2 == null) {
            return false;
        } else {
            return str1.equals(str2);
        }
    }


    /**
     * 比较两个字符串是否相同
     * 如果两个字符串都是null，则认为是相同的。
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean equalsNull(String str1, String str2) {
        // Two nulls are equal; a single null against anything, including "", is false.
        if (str1 == null && str2 == null) {
            return true;
        } else if (str1 == null || str2 == null) {
            return false;
        } else {
            return str1.equals(str2);
        }
    }

    /**
     * 字符串大写
     */
    public static String toUpperCase(Character str) {
        // A null Character yields "" rather than the text "null".
        return str == null ? "" : String.valueOf(str).toUpperCase();
    }

    /**
     * 字符串大写
     */
    public static String toUpperCase(String str) {
        return str == null ? "" : str.toUpperCase();
    }

    /**
     * 字符串小写
     */
    public static String toLowerCase(Character str) {
        return str == null ? "" : String.valueOf(str).toLowerCase();
    }

    /**
     * 字符串小写
     */
    public static String toLowerCase(String str) {
        return str == null ? "" : str.toLowerCase();
    }

    /**
     * 如果为null直接返回null
     *
     * @param o
     * @return
     */
    public static String getObjectSimpleName(Object o) {
        return o == null ? null : o.getClass().getSimpleName();
    }


    public static String getValueEncoded(String p_value) {
        if (p_value == null) {
            // A null input yields the literal text "null", not a null reference.
            return "null";
        }

        // Newlines are removed before the scan, so they never trigger encoding; a carriage return
        // still does, since it is at most 0x1f.
        String result = p_value.replace("\n", "");

        try {
            // Characters 0 to 31 count as control characters; the c >= 127 test adds DEL and every
            // non-ASCII character.
            int filter/*过滤*/ = 0x001f;

            // 含有控制字符或非ASCII字符时，对整个字符串进行URL编码
            int length = result.length();
            for (int i = 0; i < length; i++) {
                char c = result.charAt(i);
                if (c <= filter || c >= 127) {
                    // The whole string is encoded once and the scan stops, e.g. "a b\t" becomes
                    // "a+b%09".
                    result = URLEncoder.encode(result, "UTF-8");
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // On failure, the newline-stripped but unencoded string is returned.
            Log.e(TAG, "getValueEncoded: ", e);
        }
        return result;
    }

    public static String toString(UUID value) {
        return value == null ? "" : value.toString();
    }

    public final static String EMPTY = "";
    public final static String ZERO = "0";
    public final static String NEGATIVE_1 = "-1";
}
