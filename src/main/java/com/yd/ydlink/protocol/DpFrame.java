package com.yd.ydlink.protocol;

/**
 * One data point: its id, its type (0 raw bytes, 3 string, 7 one-byte number, 9 four-byte number)
 * and its value in the field of that type.
 */
public class DpFrame {
    private int id;
    private int type;
    private int intValue;
    private String strValue;
    private byte[] raw;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }
}
