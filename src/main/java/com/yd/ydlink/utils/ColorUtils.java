/*
 * Blends two colors by linear interpolation and provides hex-string and brightness helpers. The
 * int overload turns both colors into eight-digit hex strings and passes them to the string
 * overload, which interpolates each two-digit pair. The result is then parsed back into an int. If
 * parsing fails, it falls back to whichever endpoint is nearer the ratio.
 */
package com.yd.ydlink.utils;

import android.graphics.Color;
import android.util.Log;

public class ColorUtils {

    private static final String TAG = "ColorUtils";

    public static int caculateColor(int startColor, int endColor, float ratio) {
        String start = String.format("%08x", startColor);
        // All eight ARGB digits, e.g. 0xFF112233 -> "#ff112233" and 0x05112233 -> "#05112233".
        start = "#" + start;
        String end = String.format("%08x", endColor);
        end = "#" + end;
        String result = caculateColor(start, end, ratio);
        // This fallback survives only if parseColor throws, for example when a ratio outside 0..1
        // pushes a pair above 255 or below 0, so that pair no longer has exactly two digits.
        int color = ratio < 0.5 ? startColor : endColor;
        try {
            color = Color.parseColor(result);
        } catch (Exception e) {
            Log.e(TAG, "dongxiang caculateColor: " + result,e);

        }
        return color;
    }


    /**
     * Each two-digit pair at positions 1, 3, 5 and 7 is interpolated on its own and written back
     * at the same position. Because of this, the channel order of the input string carries through
     * to the output whatever the variable names say.
     */
    public static String caculateColor(String colorStart, String colorEnd, float ratio) {
        int red_new;
        int green_new;
        int blue_new;
        String result = "";
        int r = Integer.parseInt(colorStart.substring(1, 3), 16);  // 取前两个数字
        int g = Integer.parseInt(colorStart.substring(3, 5), 16);  // 取中间两个数字
        int b = Integer.parseInt(colorStart.substring(5, 7), 16);  // 取后两个数字
        int alpha_start = Integer.parseInt(colorStart.substring(7), 16);  // 取后两个数字

        int R = Integer.parseInt(colorEnd.substring(1, 3), 16);  // 取前两个数字
        int G = Integer.parseInt(colorEnd.substring(3, 5), 16);  // 取中间两个数字
        int B = Integer.parseInt(colorEnd.substring(5, 7), 16);  // 取后两个数字
        int alpha_end = Integer.parseInt(colorEnd.substring(7), 16);  // 取后两个数字

        // Truncates toward zero: from 0x00 to 0xFF at ratio 0.25 gives 63.75, which becomes 63,
        // then "3F".
        red_new = (int)(r + (R - r) * ratio);
        green_new = (int)(g + (G - g) * ratio);
        blue_new = (int)(b + (B - b) * ratio);
        result = "#" + getColorHexStrV2(red_new) + getColorHexStrV2(green_new) + getColorHexStrV2(blue_new) + getColorHexStrV2((int)(alpha_start + (alpha_end - alpha_start) * ratio));

        return result;
    }

    public static String toUpperCase(String a){
        if (a==null)return null;
        return a.toUpperCase();
    }


    public static String getColorHexStrV2(int value) {
        String hexStr = Integer.toHexString(value);
        // Single hex digits are left-padded so every channel takes two characters; values of 256
        // and up give three digits and are not clipped.
        if (hexStr.length() == 1) {
            return toUpperCase("0" + hexStr);
        } else {
            return toUpperCase(hexStr);
        }

    }

    public static String getColorHexStr(int color) {
        // Pads to six digits only when shorter. A color with alpha bits set, such as 0xFF112233,
        // prints all eight digits as "#FF112233".
        return String.format("#%06X", color);
    }


    /** 确定颜色亮度*/
    public static boolean isLightColor(int color) {
        // Weights the channels 0.299, 0.587 and 0.114 and scales to 0..1. Gray 128 gives about
        // 0.498 and counts as light; gray 127 gives about 0.502 and counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return true; // 浅色
        }
        return false; // 深色
    }
}
