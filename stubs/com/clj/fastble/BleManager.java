/*
 * Stand-in for FastBle's BleManager (FastBle is served by no registry): only the members this app
 * calls, doing their work on android.bluetooth. Every callback reaches the app on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final long SCAN_TIME = 10000;
    private static final int PACKET_SIZE = 20;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Links that finished service discovery, by MAC. */
    private final Map<String, Link> links = new HashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private Runnable scanStop;

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * A low-energy scan of SCAN_TIME; onScanFinished gets every device seen when it ends or is
     * cancelled.
     */
    public void scan(BleScanCallback callback) {
        if (!isBlueEnable()) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        List<BleDevice> found = new ArrayList<>();
        // Every advertisement is added and forwarded, repeats included. FastBle's scan keeps each
        // device once and calls onScanning only for a new one.
        BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> handler.post(() -> {
            BleDevice bleDevice = new BleDevice(device, scanRecord);
            found.add(bleDevice);
            callback.onScanning(bleDevice);
        });
        scanState = BleScanState.STATE_SCANNING;
        handler.post(() -> callback.onScanStarted(true));
        adapter.startLeScan(leScanCallback);
        scanStop = () -> {
            adapter.stopLeScan(leScanCallback);
            scanState = BleScanState.STATE_IDLE;
            scanStop = null;
            handler.post(() -> callback.onScanFinished(found));
        };
        handler.postDelayed(scanStop, SCAN_TIME);
    }

    public void cancelScan() {
        if (scanStop != null) {
            handler.removeCallbacks(scanStop);
            scanStop.run();
        }
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BleDevice bleDevice = convertBleDevice(adapter.getRemoteDevice(mac));
        callback.onStartConnect();
        return bleDevice.getDevice().connectGatt(context, false, new Link(bleDevice, callback));
    }

    public boolean isConnected(String mac) {
        return links.containsKey(mac);
    }

    public BleDevice convertBleDevice(BluetoothDevice device) {
        return new BleDevice(device, null);
    }

    public void disconnect(BleDevice bleDevice) {
        Link link = links.get(bleDevice.getMac());
        if (link != null) {
            link.gatt.disconnect();
        }
    }

    /**
     * Turns notifications on and writes the characteristic's client configuration descriptor;
     * onNotifySuccess follows that write.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Link link = links.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.find(serviceUuid, characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            handler.post(() -> callback.onNotifyFailure(new BleException("characteristic or its descriptor not found")));
            return;
        }
        link.notifyCallbacks.put(characteristic.getUuid(), callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.setCharacteristicNotification(characteristic, true) || !link.gatt.writeDescriptor(descriptor)) {
            handler.post(() -> callback.onNotifyFailure(new BleException("notification could not be enabled")));
        }
    }

    /**
     * With split, data longer than PACKET_SIZE goes as packets of that size, each after the
     * previous one is acknowledged.
     */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, boolean split, BleWriteCallback callback) {
        Link link = links.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.find(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            handler.post(() -> callback.onWriteFailure(new BleException("characteristic not found")));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        int size = split ? PACKET_SIZE : data.length;
        for (int i = 0; i < data.length; i += size) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        link.packets = packets;
        link.sent = 0;
        link.writeCallback = callback;
        link.send(characteristic);
    }

    /** One connection: android.bluetooth's callbacks, handed on to the app's on the main thread. */
    private class Link extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        List<byte[]> packets;
        int sent;
        BleWriteCallback writeCallback;

        Link(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        void send(BluetoothGattCharacteristic characteristic) {
            characteristic.setValue(packets.get(sent));
            if (!gatt.writeCharacteristic(characteristic)) {
                BleWriteCallback failed = writeCallback;
                handler.post(() -> failed.onWriteFailure(new BleException("write not started")));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            this.gatt = gatt;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                boolean wasConnected = links.remove(bleDevice.getMac()) != null;
                handler.post(() -> {
                    if (wasConnected) {
                        // Always passes false as isActiveDisConnected, even after the app's own
                        // disconnect. FastBle passes true when the app called disconnect.
                        callback.onDisConnected(false, bleDevice, gatt, status);
                    } else {
                        callback.onConnectFail(bleDevice, new BleException("connection failed, status " + status));
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            links.put(bleDevice.getMac(), this);
            handler.post(() -> callback.onConnectSuccess(bleDevice, gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            if (notifyCallback == null) {
                return;
            }
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallback.onNotifyFailure(new BleException("descriptor write failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            byte[] value = characteristic.getValue();
            if (notifyCallback != null) {
                handler.post(() -> notifyCallback.onCharacteristicChanged(value));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleWriteCallback current = writeCallback;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                handler.post(() -> current.onWriteFailure(new BleException("write failed, status " + status)));
                return;
            }
            byte[] packet = packets.get(sent);
            int done = ++sent;
            int total = packets.size();
            handler.post(() -> current.onWriteSuccess(done, total, packet));
            if (done < total) {
                send(characteristic);
            }
        }
    }
}
