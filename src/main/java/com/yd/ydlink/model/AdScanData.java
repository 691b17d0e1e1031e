package com.yd.ydlink.model;

/**
 * What an advertisement carries, as AdDataParse reads it: local name, MAC, product id and type.
 */
public class AdScanData {
    private String localName;
    private String mac;
    private String pid;
    private String type;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
