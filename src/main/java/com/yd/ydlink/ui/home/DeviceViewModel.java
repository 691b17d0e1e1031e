/*
 * Keeps the list of known Bluetooth LE devices and the currently selected one as LiveData, backed
 * by DeviceRepo, and drives FastBle scanning, connecting, notifications and writes for them.
 * Construction loads saved devices, marks each with its live connection state and starts a scan
 * that adds advertisers whose local name is "BM", picking icons and a name by their pid. connect()
 * dials a device, persists it on success, subscribes to the notify characteristic and, 500 ms
 * later, sends a read request for a model-dependent set of data point ids. Each notification is
 * decoded into frames whose values are merged and stored on the device as JSON, while the set*
 * methods each write one data point to the selected device. The one list instance held in devices
 * is edited in place by the scan callback, worker threads and the delete dialog, then posted
 * again.
 */
package com.yd.ydlink.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSON;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.yd.ydlink.R;
import com.yd.ydlink.model.AdScanData;
import com.yd.ydlink.protocol.DpFrame;
import com.yd.ydlink.protocol.IotParse;
import com.yd.ydlink.room.Device;
import com.yd.ydlink.room.DeviceRepo;
import com.yd.ydlink.utils.AdDataParse;
import com.yd.ydlink.utils.Environments;
import com.yd.ydlink.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceViewModel extends ViewModel {

    private String TAG = "DeviceViewModel";

    /**
     * write() takes its target MAC from here, so a device must have been posted and the post
     * delivered before any set* or read request is sent. connectSuccess, disconnect,
     * updateDeviceDpInfo and setSelectedDevice post list entries, not copies, into this field.
     */
    private MutableLiveData<Device> selectedDevice = new MutableLiveData<>();

    /**
     * Only iotDecodeGetFrame is called on this instance; all other decode and encode calls go
     * through IotParse statically.
     */
    IotParse iotParse = new IotParse(512);

    private DeviceRepo deviceRepo;

    /**
     * Holds one list instance for the life of the ViewModel: scan() captures it, and the worker
     * threads change its entries directly before posting the same instance again.
     */
    private MutableLiveData<List<Device>> devices = new MutableLiveData<>();

    private Context mContext;

    /**
     * Runs the repository read on the calling thread; setValue must run on the main thread, as
     * LiveData requires. A null result becomes an empty list, and scan() is called last because it
     * dereferences devices.getValue().
     */
    public DeviceViewModel() {
        deviceRepo = new DeviceRepo(Environments.getApplication());
        List<Device> tempDb = deviceRepo.getDevices();
        List<Device> tempDevices;
        if (tempDb == null){
            tempDevices = new ArrayList<Device>();
        }else {
            // Connection flags are not trusted from storage: each saved device is marked connected
            // and selected only if BleManager reports a live link, and its icon follows that
            // state.
            tempDb.forEach(device -> {
                boolean connected = BleManager.getInstance().isConnected(device.getMac());
                device.setConnected(connected ? 1 : 0);
                device.setSelected(connected ? 1 : 0);
                device.setIcon(connected ? device.getIconSelected() : device.getIconUnSelected());
            });
            tempDevices = tempDb;
        }
        devices.setValue(tempDevices);

        this.scan();
    }

    public MutableLiveData<Device> getSelectedDevice() {
        return selectedDevice;
    }

    public MutableLiveData<List<Device>> getDevices() {
        return devices;
    }

    /**
     * Runs on a new thread because it queries and writes the repository. The repository lookup
     * decides only between save and update; the matching list entry is marked connected and
     * selected and posted as the selected device. Its icon is left as it was, unlike disconnect().
     * If the MAC is not in the list, nothing is stored but the list is still posted.
     */
    private void connectSuccess(String mac) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Device> tempDevices = devices.getValue();
                Device dbDevice = deviceRepo.getDeviceByMac(mac);
                if (dbDevice == null){
                    for (int i = 0; i < tempDevices.size(); i++) {
                        if (tempDevices.get(i).getMac() != "" && tempDevices.get(i).getMac().equals(mac)) {
                            tempDevices.get(i).setConnected(1);
                            tempDevices.get(i).setSelected(1);
                            deviceRepo.save(tempDevices.get(i));
                            selectedDevice.postValue(tempDevices.get(i));
                        }
                    }
                }else {
                    for (int i = 0; i < tempDevices.size(); i++) {
                        if (tempDevices.get(i).getMac() != "" && tempDevices.get(i).getMac().equals(mac)) {
                            tempDevices.get(i).setConnected(1);
                            tempDevices.get(i).setSelected(1);
                            selectedDevice.postValue(tempDevices.get(i));
                            deviceRepo.update(tempDevices.get(i));
                        }
                    }
                }
                devices.postValue(tempDevices);
            }
        }).start();

    }

    /**
     * Mirror of connectSuccess for connection failure and loss: the matching entry is cleared,
     * given its unselected icon, posted as selected and saved or updated. The main activity is
     * then switched back to its first tab.
     */
    private void disconnect(String mac) {
        Log.e(TAG, "DISCONNECT DEVICE-----" + mac);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Device> tempDevices = devices.getValue();
                Device dbDevice = deviceRepo.getDeviceByMac(mac);
                if (dbDevice == null){
                    for (int i = 0; i < tempDevices.size(); i++) {
                        if (tempDevices.get(i).getMac() != "" && tempDevices.get(i).getMac().equals(mac)) {
                            tempDevices.get(i).setConnected(0);
                            tempDevices.get(i).setSelected(0);
                            tempDevices.get(i).setIcon(tempDevices.get(i).getIconUnSelected());
                            selectedDevice.postValue(tempDevices.get(i));
                            deviceRepo.save(tempDevices.get(i));
                        }
                    }
                }else {
                    for (int i = 0; i < tempDevices.size(); i++) {
                        if (tempDevices.get(i).getMac() != "" && tempDevices.get(i).getMac().equals(mac)) {
                            tempDevices.get(i).setConnected(0);
                            tempDevices.get(i).setSelected(0);
                            tempDevices.get(i).setIcon(tempDevices.get(i).getIconUnSelected());
                            selectedDevice.postValue(tempDevices.get(i));
                            deviceRepo.update(tempDevices.get(i));
                        }
                    }
                }
                devices.postValue(tempDevices);
                Environments.getMainActivity().selectTab(0);
            }
        }).start();

    }

    private void updateDeviceInfo(String mac) {
        List<Device> tempDevices = devices.getValue();
        for (Device tDevice : tempDevices) {
            if (tDevice.getMac() != null && tDevice.getMac() != "") {
                Device dbDevice = deviceRepo.getDeviceByMac(tDevice.getMac());
                if (dbDevice != null) {
                    deviceRepo.update(dbDevice);
                } else {
                    deviceRepo.save(tDevice);
                }
            }
        }
    }

    /**
     * Called with the JSON of one notification's merged data points. The matching list entry gets
     * the string and is written with update if the MAC is already stored, else with save, so the
     * row always mirrors the list entry. It is then posted as the selected device, which is how
     * screens observing selectedDevice see new readings.
     */
    private void updateDeviceDpInfo(String mac ,String dp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Device> tempDevices = devices.getValue();
                    for (int i = 0; i < tempDevices.size(); i++) {
                        if (tempDevices.get(i).getMac() != null && tempDevices.get(i).getMac() != "" && mac.equals(tempDevices.get(i).getMac())) {
                            Device dbDevice = deviceRepo.getDeviceByMac(tempDevices.get(i).getMac());
                            if (dbDevice != null) {
                                dbDevice.setDp(dp);
                                tempDevices.get(i).setDp(dp);
                                deviceRepo.update(tempDevices.get(i));
                            } else {
                                tempDevices.get(i).setDp(dp);
                                deviceRepo.save(tempDevices.get(i));
                            }
                            selectedDevice.postValue(tempDevices.get(i));
                        }
                    }
                devices.postValue(tempDevices);
                // Runs only after the caller has already pulled every frame of this notification
                // out of the decoder and turned them into the JSON above.
                IotParse.clearFrameList();
            }
        }).start();

    }


    /**
     * Refreshes the connection flags of entries already in the list, then starts a FastBle scan
     * whose callback adds to that same list instance.
     */
    public void scan() {
        List<Device> finalList = devices.getValue();
        finalList.forEach(device -> {
            boolean connected = BleManager.getInstance().isConnected(device.getMac());
            device.setConnected(connected ? 1 : 0);
            device.setSelected(connected ? 1 : 0);
            device.setIcon(connected ? device.getIconSelected() : device.getIconUnSelected());
        });
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> bleDevices) {
                Log.e(TAG, "onScanFinished-----------");
            }

            @Override
            public void onScanStarted(boolean b) {
                Log.e(TAG, "onScanStarted-----------");
            }

            @Override
            public void onScanning(BleDevice tempDevice) {
                // Advertisements that cannot be parsed or whose local name is not exactly "BM" are
                // dropped before any list work.
                AdScanData data = AdDataParse.getAdData(tempDevice.getScanRecord());
                if (data == null || data.getLocalName() == null || !data.getLocalName().equals("BM")) {
                    return;
                }
                boolean exists = false;
                int index = 0;
                // Lookup is by MAC, so repeated advertisements from one device update its entry
                // instead of adding another.
                for (int i = 0; i < finalList.size(); i++) {
                    if (finalList.get(i).getMac().equals(tempDevice.getMac())) {
                        exists = true;
                        index = i;
                        break;
                    }
                }
                if (!exists) {
                    int connected = BleManager.getInstance().isConnected(tempDevice.getMac()) ? 1 : 0;
                    // Only pids "boom01" to "boom04" create an entry, each with its own icon
                    // resources and display name string, a live connected flag, selected set to 1
                    // and no data point JSON. For example, an unseen MAC advertising "boom02"
                    // becomes a new entry with the rhythm icons. Any other pid adds nothing, but
                    // the list is still posted below.
                    if (data.getPid().equals("boom01")) {
                        Device tDevice = new Device(tempDevice.getMac(), data.getPid(), 0, R.mipmap.soundflare, R.mipmap.soundflare_selected, R.mipmap.soundflare_selected, ResUtils.getString(R.string.device_soundflare), connected, 1, null);
                        finalList.add(tDevice);
                    } else if (data.getPid().equals("boom02")) {
                        Device tDevice = new Device(tempDevice.getMac(), data.getPid(), 0, R.mipmap.rhythm, R.mipmap.rhythm_selected, R.mipmap.rhythm_selected, ResUtils.getString(R.string.device_rhythm), connected, 1, null);
                        finalList.add(tDevice);
                    } else if (data.getPid().equals("boom03")) {
                        Device tDevice = new Device(tempDevice.getMac(), data.getPid(), 0, R.mipmap.soundwave, R.mipmap.soundwave_selected, R.mipmap.soundwave_selected, ResUtils.getString(R.string.device_soundwave), connected, 1, null);
                        finalList.add(tDevice);
                    } else if (data.getPid().equals("boom04")) {
                        Device tDevice = new Device(tempDevice.getMac(), data.getPid(), 0, R.mipmap.skim, R.mipmap.skim_selected, R.mipmap.skim_selected, ResUtils.getString(R.string.device_skim), connected, 1, null);
                        finalList.add(tDevice);
                    }
                } else {
                    // A device seen again gets its live connected flag, but is marked selected
                    // with the selected icon whether or not it is connected.
                    int connected = BleManager.getInstance().isConnected(tempDevice.getMac()) ? 1 : 0;
                    if (finalList.get(index).getMac().equals(tempDevice.getMac())) {
                        finalList.get(index).setConnected(connected);
                        finalList.get(index).setSelected(1);
                        finalList.get(index).setIcon(finalList.get(index).getIconSelected());
                    }
                }
                devices.postValue(finalList);
            }
        });
    }

    /**
     * An existing link skips straight to the read request. Otherwise the outcome arrives through
     * the callbacks below, which share the dialog field with each other.
     */
    public void connect(String mac) {
        Log.e(TAG, "waiting for connect-----------" + mac);
        boolean isConnected = BleManager.getInstance().isConnected(mac);
        Log.e(TAG, "device connect status-----------" + isConnected);
        if (isConnected) {
            getDeviceInfo(mac);
        } else {
            BleManager.getInstance().connect(mac, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    Log.e(TAG, "onStartConnect-----------");
                    // Any dialog from an earlier attempt is closed first so that only one progress
                    // dialog is on screen.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = ProgressDialog.show(Environments.getMainActivity(), "", ResUtils.getString(R.string.waitConnect), true);
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException e) {
                    Log.e(TAG, "onConnectFail-----------" + bleDevice.getMac());
                    dialog.dismiss();
                    // A failed attempt goes through the same path as a lost link, so the device is
                    // stored as disconnected and the first tab is shown.
                    disconnect(bleDevice.getMac());
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
                    Log.e(TAG, "onConnectSuccess-----------");
                    dialog.dismiss();
                    Toast.makeText(Environments.getApplication(), ResUtils.getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
                    // connectSuccess works on its own thread, so subscribing to notifications here
                    // does not wait for the repository write or the selectedDevice post.
                    connectSuccess(bleDevice.getMac());
                    getServiceUuid(bleDevice);
                }

                @Override
                public void onDisConnected(boolean b, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
                    Log.e(TAG, "onDisConnected-----------");
                    disconnect(bleDevice.getMac());
                }
            });
        }
    }

    private void getServiceUuid(BleDevice bleDevice) {
        notifyData(bleDevice);
    }

    /**
     * Subscribes to characteristic ae82 of service ae80, the same service whose ae81
     * characteristic write() uses.
     */
    private void notifyData(BleDevice bleDevice) {
        BleManager.getInstance().notify(
                bleDevice,
                "0000ae80-0000-1000-8000-00805f9b34fb",
                "0000ae82-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.e(TAG, "onNotifySuccess-----------" + bleDevice.getMac());
                        // The read request goes out only after the subscription succeeds, so the
                        // reply reaches onCharacteristicChanged. The 500 ms delay also leaves time
                        // for connectSuccess to post the selected device that write() targets.
                        new Handler().postDelayed(() -> {
                            getDeviceInfo(bleDevice.getMac());
                        }, 500);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // The decoder returns how many complete frames it now holds; zero means
                        // nothing is stored for this chunk.
                        int frameCount = IotParse.iotDecodeInputData(data);
                        if (frameCount > 0) {
                            Map<String, Object> mergedDps = new HashMap<String, Object>();
                            // putAll lets a later frame overwrite an earlier one's value for the
                            // same key. If frame 0 yields keys 2 and 100 and frame 1 yields 100,
                            // the map keeps frame 1's value for 100.
                            for (int i = 0; i < frameCount; i++) {
                                byte[] frame = iotParse.iotDecodeGetFrame(i);
                                Map<String, Object> frameDps = IotParse.iotDecodeDpPacket(frame);
                                mergedDps.putAll(frameDps);
                            }
                            updateDeviceDpInfo(bleDevice.getMac(),JSON.toJSONString(mergedDps));
                        }
                    }

                });
    }

    /**
     * Builds one read request whose ids depend on the model stored for mac. If mac is not in the
     * list, the model stays "" and only the common ids are asked for. The request is written to
     * the selected device, not looked up from mac.
     */
    public void getDeviceInfo(String mac) {
        String currentModel = "";
        List<Device> deviceList = devices.getValue();
        for (Device device : deviceList) {
            if (device.getMac().equals(mac)) {
                currentModel = device.getModel();
                break;
            }
        }

        // Id order: 2 first, then ten, 100 to 108, 110 and 109 for boom01 and boom02, then 113 and
        // 114 for every model, then 115, 118, 116 and 117 for boom03 and boom04. That is 16 ids
        // for boom01 and 7 for boom03.
        List<DpFrame> dpFrames = new ArrayList<>();
        DpFrame dp2 = new DpFrame();
        dp2.setId(2);
        dpFrames.add(dp2);

        // power state, only read for the first two models
        DpFrame dp100 = new DpFrame();
        dp100.setId(100);
        if (currentModel.equals("boom01") || currentModel.equals("boom02")) {
            DpFrame dp10 = new DpFrame();
            dp10.setId(10);
            DpFrame dp101 = new DpFrame();
            dp101.setId(101);
            DpFrame dp102 = new DpFrame();
            dp102.setId(102);
            DpFrame dp103 = new DpFrame();
            dp103.setId(103);
            DpFrame dp104 = new DpFrame();
            dp104.setId(104);
            DpFrame dp105 = new DpFrame();
            dp105.setId(105);
            DpFrame dp106 = new DpFrame();
            dp106.setId(106);
            DpFrame dp107 = new DpFrame();
            dp107.setId(107);
            DpFrame dp108 = new DpFrame();
            dp108.setId(108);
            DpFrame dp110 = new DpFrame();
            dp110.setId(110);
            DpFrame dp109 = new DpFrame();
            dp109.setId(109);
            dpFrames.add(dp10);
            dpFrames.add(dp100);
            dpFrames.add(dp101);
            dpFrames.add(dp102);
            dpFrames.add(dp103);
            dpFrames.add(dp104);
            dpFrames.add(dp105);
            dpFrames.add(dp106);
            dpFrames.add(dp107);
            dpFrames.add(dp108);
            dpFrames.add(dp110);
            dpFrames.add(dp109);
        }
        DpFrame dp113 = new DpFrame();
        dp113.setId(113);
        DpFrame dp114 = new DpFrame();
        dp114.setId(114);
        dpFrames.add(dp113);
        dpFrames.add(dp114);

        if (currentModel.equals("boom03") || currentModel.equals("boom04")) {
            DpFrame dp115 = new DpFrame();
            dp115.setId(115);
            DpFrame dp118 = new DpFrame();
            dp118.setId(118);
            DpFrame dp116 = new DpFrame();
            dp116.setId(116);
            DpFrame dp117 = new DpFrame();
            dp117.setId(117);
            dpFrames.add(dp115);
            dpFrames.add(dp118);
            dpFrames.add(dp116);
            dpFrames.add(dp117);
        }
        setReadDp(dpFrames);
    }

    /**
     * Each set* method writes a single data point through setWriteDp. The id, type code and value
     * are what the encoder receives.
     */
    public void setPower(int power) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(100);
        dpFrame.setType(7);
        dpFrame.setIntValue(power);
        setWriteDp(dpFrame);

    }

    /**
     * Writes value 1 to id 119, which getDeviceInfo never reads back.
     */
    public void setReset() {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(119);
        dpFrame.setType(7);
        dpFrame.setIntValue(1);
        setWriteDp(dpFrame);
    }
    public void setLight(String sLight) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(105);
        dpFrame.setType(3);
        dpFrame.setStrValue(sLight);
        setWriteDp(dpFrame);
    }

    public void setLightBright(int brightLevel) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(103);
        dpFrame.setType(9);
        dpFrame.setIntValue(brightLevel);
        setWriteDp(dpFrame);
    }

    public void setLightWarn(int temp) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(104);
        dpFrame.setType(9);
        dpFrame.setIntValue(temp);
        setWriteDp(dpFrame);
    }

    public void setLightSenSpeed(int speed) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(107);
        dpFrame.setType(7);
        dpFrame.setIntValue(speed);
        setWriteDp(dpFrame);
    }
    public void setColourModel(int model) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(110);
        dpFrame.setType(7);
        dpFrame.setIntValue(model);
        setWriteDp(dpFrame);
    }

    public void setStyleModel(int model) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(109);
        dpFrame.setType(7);
        dpFrame.setIntValue(model);
        setWriteDp(dpFrame);
    }

    public void setEqModel(int type) {
        DpFrame eqModel = new DpFrame();
        eqModel.setId(113);
        eqModel.setType(7);
        eqModel.setIntValue(type);
        setWriteDp(eqModel);
    }

    /**
     * Sends the byte array as is, with type 0, like setControlModel.
     */
    public void setEqValue(byte[] data) {
        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(114);
        dpFrame.setType(0);
        dpFrame.setRaw(data);
        setWriteDp(dpFrame);
    }

    /**
     * Type 0 selects id 115, and any other value selects 118, so type 2 also writes 118. Both ids
     * are read only for boom03 and boom04.
     */
    public void setControlModel(int type, byte[] data) {
        int id = 0;
        if (type == 0) {
            id = 115;
        } else {
            id = 118;
        }

        DpFrame dpFrame = new DpFrame();
        dpFrame.setId(id);
        dpFrame.setType(0);
        dpFrame.setRaw(data);
        setWriteDp(dpFrame);
    }

    /**
     * Reads and writes share one output path; only the encoding differs.
     */
    private void setReadDp(List<DpFrame> frames) {
        write(IotParse.iotEncodeReadDpPacket(frames));
    }

    private void setWriteDp(DpFrame dpFrame) {
        List<DpFrame> frames = new ArrayList<>();
        frames.add(dpFrame);
        write(IotParse.iotEncodeWriteDpPacket(frames, true));
    }

    /**
     * Rebuilds a BleDevice from the selected device's MAC through the adapter instead of keeping
     * the object from the connect callback.
     */
    private BleDevice getBleDevice() {
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(selectedDevice.getValue().getMac());
        return BleManager.getInstance().convertBleDevice(device);
    }


    /**
     * Shared by the connect callbacks; onStartConnect replaces it, and the fail and success
     * callbacks dismiss it.
     */
    ProgressDialog dialog;

    /**
     * Drops the packet with a toast when Bluetooth is off or the selected device has no link;
     * nothing is queued for later.
     */
    private void write(byte[] data) {
        Log.e("data size", "" + data.length);
        if (!BleManager.getInstance().isBlueEnable()) {
            Toast.makeText(Environments.getApplication(), ResUtils.getString(R.string.ble_not_enable), Toast.LENGTH_SHORT).show();
            return;
        }
        BleDevice bleDevice = getBleDevice();
        boolean isConnected = BleManager.getInstance().isConnected(bleDevice.getMac());
        if (!isConnected) {
            Toast.makeText(Environments.getApplication(), ResUtils.getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        if (bleDevice.getMac() == "") return;

        // The true flag makes FastBle split data longer than one packet, and onWriteSuccess is
        // called once per packet with its index and the total. Failures are only logged.
        BleManager.getInstance().write(
                bleDevice,
                "0000ae80-0000-1000-8000-00805f9b34fb",
                "0000ae81-0000-1000-8000-00805f9b34fb",
                data,
                true,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e("onWriteSuccess", "发送数据到设备成功" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("onWriteSuccess", "发送数据到设备失败" + exception.getDescription());
                    }
                });
    }

    /**
     * Posts the list entry with the same MAC, not the argument, so selectedDevice and the list
     * share one object. An unknown MAC posts nothing.
     */
    public void setSelectedDevice(Device mDevice) {
        List<Device> temp = this.devices.getValue();
        Device tempDevice = null;
        for (Device device1 : temp) {
            if (mDevice.getMac().equals(device1.getMac())) {
                tempDevice = device1;
                break;
            }
        }
        if(tempDevice != null) {
            Log.e("setSelectedDevice----", JSON.toJSONString(tempDevice));
            this.selectedDevice.postValue(tempDevice);
        }
    }

    /**
     * Nothing changes until the positive button is pressed; the negative button only closes the
     * dialog.
     */
    public void deleteDevice(Device device){
        AlertDialog.Builder builder = new AlertDialog.Builder(Environments.getMainActivity());
        builder.setTitle(ResUtils.getString(R.string.delete_confirm));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deviceRepo.delete(device);
                // The device leaves the list instance itself, which a running scan also holds, so
                // the scan's next post cannot bring it back. The repository delete and the
                // disconnect happen whether or not the device was connected.
                List<Device> deviceList = devices.getValue();
                deviceList.removeIf(d -> d.getMac().equals(device.getMac()));
                devices.postValue(deviceList);
                // The entry has already left the list, so if the disconnect is reported through
                // onDisConnected, disconnect(mac) finds no entry and saves nothing back.
                BleManager.getInstance().disconnect(BleManager.getInstance().convertBleDevice(BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(device.getMac())));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
