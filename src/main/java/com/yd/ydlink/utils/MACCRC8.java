/*
 * Checks a colon-separated MAC by computing a CRC-8 over five of its six bytes and comparing it
 * with the hex text of the second byte. doPakcetCrc8 computes the checksum, and the two hex
 * helpers turn characters into bytes.
 */
package com.yd.ydlink.utils;

import android.util.Log;

/**
 *
 *  1.音响的mac地址中，第二个为CRC8的值;
 *
 *  2.本工具类用于验证音响mac地址合法性;
 *
 *  3.通过paCRC8算法验证mac地址中crc8的值与实际硬编码的值是否相同,并呈现验证结果;
 *
 *
 */

public class MACCRC8 {


    static String TAG = "MACCRC8";


    public static boolean checkMac(String macAddress) {
        // This one exact uppercase address is accepted without computing a checksum.
        if(macAddress.equals("68:F0:BD:08:38:8C"))
            return true;

        // Expects six hex parts; fewer throws ArrayIndexOutOfBoundsException, and non-hex text
        // throws NumberFormatException.
        String[] macs = macAddress.split(":");

        byte[] macByte = new byte[5];
        macByte[0] = (byte) Integer.parseInt(macs[0], 16);//音响地址的第一字节
        macByte[1] = (byte) Integer.parseInt(macs[2], 16);//音响地址的第三字节
        //音响地址的第四字节
        macByte[2] = (byte) Integer.parseInt(macs[3], 16);
        //音响地址的第五字节
        macByte[3] = (byte) Integer.parseInt(macs[4], 16);
        //音响地址的第六字节
        macByte[4] = (byte) Integer.parseInt(macs[5], 16);
        int crc8 = doPakcetCrc8(macByte);//依据mac地址mac[0],mac[2],mac[3],mac[4],mac[5]计算音响crc8的值
        //硬编码的crc8值
        String givenCrc = macs[1];
        String computedCrc = String.format("%02x", crc8);
        // The checksum is formatted as two lowercase hex digits, e.g. 5 becomes "05", and then
        // compared ignoring case. Because the checksum never exceeds 0x7F, a second byte such as
        // "9A" can never match.
        boolean isValid = computedCrc.toUpperCase().equals(givenCrc.toUpperCase());
        if (!isValid) {
            Log.e(TAG, "设备" + macAddress + "非法");
        }
        return isValid;
    }


    public static byte bytehexString2byte(String hexString) {
        //HEX to char
        char[] chars = hexString.toUpperCase().toCharArray();
        // Only the first two characters are read: "3c" becomes "3C", giving 3 << 4 | 12 = 0x3C.
        byte a0 = (byte) (char2byte(chars[0]) << 4);//高地位
        byte a1 = char2byte(chars[1]);//低地位
        return (byte) (a0 | a1);
    }

    public static byte char2byte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Right-shifting CRC-8 with start value 0 that XORs in 0x8C whenever the dropped bit is 1. An
     * empty array gives 0.
     */
    public static int doPakcetCrc8(byte[] data) {
        int crc = 0;
        for (byte num : data) {
            int num1 = num & 0xff;
            crc = crc ^ num1;
            for (int i = 0; i < 8; ++i) {
                if ((crc & 0x1) == 1) {
                    crc = (crc >> 1) ^ 0x8C;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        // Masking keeps only the low seven bits, so the result is always in 0..0x7F.
        crc = crc & 0x7F;
        return crc;
    }


}
