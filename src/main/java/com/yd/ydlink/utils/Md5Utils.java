/*
 * Computes a file's MD5 as an uppercase hex string by streaming the file through MessageDigest,
 * then hex-encoding the 16-byte digest.
 */
package com.yd.ydlink.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Utils {
    /**
     * Throwing here also blocks creation through reflection.
     */
    private Md5Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取文件md5值
     *
     * @param file 文件
     * @return md5串
     */
    public static String getFileMD5(final File file) {
        // A null or missing file gives "", the same result as any read or digest failure, so
        // callers cannot tell the two apart.
        if (file == null || !file.exists()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // Reads 8 KiB at a time, so memory use stays the same whatever the file size; only the
            // len bytes read are fed to the digest.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // A 16-byte MD5 digest gives a 32-character string.
            return bytes2Hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String bytes2Hex(byte[] bytes) {
        char[] chars = new char[bytes.length << 1];
        char[] hexChars = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        for (int i = 0, j = 0; i < bytes.length; i++) {
            // The high nibble comes first, so byte 0xAB becomes "AB". Masking with 0xf drops the
            // sign bits that >>> brings in when the byte is widened to int.
            chars[j++] = hexChars[(bytes[i] >>> 4) & 0xf];
            chars[j++] = hexChars[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
