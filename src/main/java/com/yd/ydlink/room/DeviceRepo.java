/*
 * Thin wrapper that takes the DAO from the single DeviceDatabase instance and forwards each call
 * unchanged, so callers handle devices without touching Room.
 */
package com.yd.ydlink.room;

import android.content.Context;

import java.util.List;

/**
 * The stored devices.
 */
public class DeviceRepo {
    private final DeviceDao deviceDao;

    public DeviceRepo(Context context) {
        deviceDao = DeviceDatabase.getInstance(context).deviceDao();
    }

    public List<Device> getDevices() {
        return deviceDao.getAll();
    }

    /**
     * Null when no device with that MAC is stored.
     */
    public Device getDeviceByMac(String mac) {
        return deviceDao.getByMac(mac);
    }

    /**
     * Works as an upsert, because the DAO insert replaces a stored row with the same MAC.
     */
    public void save(Device device) {
        deviceDao.insert(device);
    }

    public void update(Device device) {
        deviceDao.update(device);
    }

    public void delete(Device device) {
        deviceDao.delete(device);
    }
}
