/*
 * Reads a raw BLE advertisement byte array and fills an AdScanData with a two-character local
 * name, a colon-separated MAC, a six-byte product id and a one-byte type, all taken at fixed
 * offsets from a name-type marker byte. Only getAdData reads the data, and it uses the length
 * constants below to find each field. It stops at the first marker whose name matches the flag.
 */
package com.yd.ydlink.utils;

import com.clj.fastble.utils.HexUtil;
import com.yd.ydlink.model.AdScanData;

public class AdDataParse {
    private static final String pid01 = "boom01";
    private static final String pid02 = "boom02";
    private static final String pid03 = "boom03";
    private static final String pid04 = "boom04";
    //蓝牙Mac地址占用的字节;
    private static final int dataMacLen = 6;

    //蓝牙自定义数据占用的字节;
    private static final int dataPidLen = 6;
    //蓝牙自定义数据类型占用的字节;
    private static final int dataTypeLen = 1;
    private static final int dataLocalNameLen = 3;

    //蓝牙设备名称类型;
    private static final byte dataLocalNameType = 9;


    //蓝牙自定义数据类型;
    private static final byte dataCustomType = 0x14;


    public static final String flag= "BM";

    /**
     * Returns a new AdScanData on every call; its fields stay unset when the array is too short or
     * no marker with the flag name is found.
     */
    public static AdScanData getAdData(byte[] data) {
        AdScanData adScanData = new AdScanData();
        // Arrays under 62 bytes are rejected before any scanning.
        if (data.length < 62)
            return adScanData;
        for (int i = 0; i < data.length; i++) {
            // Any byte equal to the name type counts as a marker, even one inside another field.
            // The bounds test needs i + 18 bytes, so a marker at index 20 needs at least 38 bytes.
            if (data[i] == dataLocalNameType
                    && i + 5 + dataMacLen + dataPidLen + dataTypeLen <= data.length) {
                byte[] device_name = new byte[dataLocalNameLen - 1];
                System.arraycopy(data, i + 1, device_name, 0, dataLocalNameLen - 1);
                String name = new String(device_name);
                // The two bytes after the marker are decoded with the platform charset and must
                // equal the flag exactly.
                if(name.equals(flag))
                {
                    adScanData.setLocalName(new String(device_name));

                    // Mac地址从名称类型字节之后第5个字节开始
                    byte macbyte[] = new byte[dataMacLen];
                    // The MAC covers marker + 5 to marker + 10, the pid marker + 11 to + 16, and
                    // the type byte marker + 17. The two bytes after the name are not read.
                    System.arraycopy(data, i + 5, macbyte, 0, dataMacLen);
                    String mac = HexUtil.formatHexString(macbyte, true).replaceAll(" ", ":").toUpperCase();

                    adScanData.setMac(mac);

                    byte[] pid = new byte[dataPidLen];
                    System.arraycopy(data, i + 5 + dataMacLen, pid, 0, dataPidLen);

                    byte[] type = new byte[dataTypeLen];
                    System.arraycopy(data, i + 5 + dataMacLen + dataPidLen, type, 0, dataTypeLen);
                    String strPid = new String(pid);
                    adScanData.setPid(strPid);
                    adScanData.setType( HexUtil.extractData(type, 0));

                    // The first matching marker wins, and later markers are never examined.
                    return adScanData;
                }

            }


        }
        return adScanData;

    }


}
