/*
 * Stand-in for FastBle's HexUtil (FastBle is served by no registry): the two members this app calls.
 */
package com.clj.fastble.utils;

public class HexUtil {

    /**
     * Lower-case hex pairs, e.g. {0x1a, 0x2b} gives "1a 2b" with addSpace, "1a2b" without.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The byte at position as two hex digits.
     */
    public static String extractData(byte[] data, int position) {
        return formatHexString(new byte[]{data[position]}, false);
    }
}
