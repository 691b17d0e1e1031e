/*
 * Room entity for one remembered device, one row of the Device table keyed by MAC. Only icon,
 * connected, selected and dp have setters, so they are the only columns that can change on a
 * loaded object. To change any other column, build a new Device and save it, which replaces the
 * stored row with the same MAC.
 */
package com.yd.ydlink.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A device the app has seen, stored by MAC. The icons are mipmap ids; connected and selected are
 * 0 or 1; dp holds the device's data points as JSON, null until it reports.
 */
@Entity
public class Device {
    /**
     * Primary key: DeviceDao.insert replaces on conflict, so saving a second Device with this MAC
     * overwrites the first row instead of adding one.
     */
    @PrimaryKey
    @NonNull
    private String mac;
    private String model;
    private int type;
    private int iconUnSelected;
    private int iconSelected;
    /**
     * The image DeviceListAdapter draws for the row. The two fixed ids above are its candidates,
     * but nothing here keeps it equal to either of them.
     */
    private int icon;
    private String name;
    private int connected;
    private int selected;
    private String dp;

    /**
     * Every column is set here, and dp may be null, as the tests pass it for a device that has not
     * reported yet.
     */
    public Device(@NonNull String mac, String model, int type, int iconUnSelected, int iconSelected, int icon, String name, int connected, int selected, String dp) {
        this.mac = mac;
        this.model = model;
        this.type = type;
        this.iconUnSelected = iconUnSelected;
        this.iconSelected = iconSelected;
        this.icon = icon;
        this.name = name;
        this.connected = connected;
        this.selected = selected;
        this.dp = dp;
    }

    @NonNull
    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public int getType() {
        return type;
    }

    public int getIconUnSelected() {
        return iconUnSelected;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }
}
