/*
 * Acts as a Bluetooth LE speaker inside Robolectric so tests can drive the real app. The
 * constructor resets the app's singletons and installs a connection interceptor. That interceptor
 * runs on the app's connectGatt, builds service ae80, keeps the gatt and ae82 for notify and drop,
 * and records each packet set on ae81 into written. A Speaker must be built before start, and
 * notify, drop and lastFrame need a connection first.
 */
package com.yd.ydlink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.yd.ydlink.protocol.DpFrame;
import com.yd.ydlink.protocol.IotParse;
import com.yd.ydlink.room.Device;
import com.yd.ydlink.room.DeviceDatabase;
import com.yd.ydlink.room.DeviceRepo;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Plays the speaker through Robolectric's Bluetooth shadows: advertises, accepts the link
 * (service ae80, ae81 write, ae82 notify), notifies bytes and records what the app writes. Also
 * starts the app and waits for its worker threads.
 */
class Speaker {
    static final String MAC = "C0:11:22:33:44:55";

    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * When false the services are still built but no connection is reported, so the app's connect
     * attempt gets no state change.
     */
    boolean accept = true;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notifier;
    MainActivity activity;

    Speaker() {
        // one process serves every test: the app's singletons start afresh
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceDatabase.class, "instance", null);
        // The BleManager stub's scan reports a failed start when the adapter is off.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(g -> {
            gatt = g;
            BluetoothGattService service = new BluetoothGattService(uuid("ae80"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // Records at setValue, which the BleManager stub calls before each
            // writeCharacteristic, so every packet of a split frame lands in written.
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ae81"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    written.write(value, 0, value.length);
                    return super.setValue(value);
                }
            });
            notifier = new BluetoothGattCharacteristic(uuid("ae82"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notifier.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notifier);
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notifier);
            // notifyConnection makes the stub discover services and then report onConnectSuccess.
            if (accept) {
                shadowOf(g).notifyConnection(MAC);
            }
        });
    }

    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A 62-byte scan record laid out as AdDataParse reads it. */
    void advertise(String name, String pid) {
        byte[] record = new byte[62];
        // The head holds three parts: flags, a two-character local name (each char cut to one
        // byte), and a manufacturer block whose 13 data bytes start at offset 9. The next lines
        // put pid at offsets 15 to 20.
        byte[] head = {2, 1, 6, 3, 9, (byte) name.charAt(0), (byte) name.charAt(1), 14, (byte) 0xFF};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(pid.getBytes(), 0, record, 15, 6);
        // The app must be scanning, since the stub's scan registered this callback with
        // startLeScan.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(MAC), -50, record);
        idle();
    }

    /** Row i of the home list, laid out. */
    View row(int i) {
        RecyclerView list = activity.findViewById(R.id.device_recycle_view);
        // Robolectric lays out no RecyclerView children by itself; getChildAt gives null when
        // fewer than i + 1 rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(i);
    }

    int rows() {
        row(0);
        return ((RecyclerView) activity.findViewById(R.id.device_recycle_view)).getChildCount();
    }

    /** Starts the app, discovers the speaker as pid, taps it and waits for the read request. */
    void connect(String pid) {
        start();
        advertise("BM", pid);
        click(row(0));
        // The app's worker threads write the device row, so this polls until the row shows
        // connected.
        await(() -> stored() != null && stored().getConnected() == 1);
        // Advances the main looper's clock by 500 ms so tasks posted with delays up to that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    Device stored() {
        return new DeviceRepo(activity).getDeviceByMac(MAC);
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends each array as one notification on ae82. */
    void notify(byte[]... notifications) {
        for (byte[] value : notifications) {
            // The value is set first because the stub's Link reads getValue in the two-argument
            // onCharacteristicChanged, which this three-argument form calls by default. notifier
            // is not the recording characteristic, so these bytes never reach written.
            notifier.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier, value);
        }
        idle();
    }

    void drop() {
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
    }

    /** The last frame the app wrote, joined from its packets. */
    byte[] lastFrame() {
        byte[] all = written.toByteArray();
        int start = 0;
        while (true) {
            // A frame's length is 7 plus the big-endian count in bytes 4 and 5. With frames of 9
            // and 12 bytes, start 0 gives 9 < 21, then start 9 gives 21 >= 21 and bytes 9 to 20
            // return. Nothing written throws ArrayIndexOutOfBoundsException.
            int length = 7 + ((all[start + 4] & 0xff) << 8 | all[start + 5] & 0xff);
            if (start + length >= all.length) {
                return Arrays.copyOfRange(all, start, start + length);
            }
            start += length;
        }
    }

    /** The data points of the last frame written. */
    Map<String, Object> lastWrite() {
        return IotParse.iotDecodeDpPacket(lastFrame());
    }

    /** A report frame (command 3) from the speaker. */
    static byte[] report(DpFrame... dps) {
        byte[] frame = IotParse.iotEncodeWriteDpPacket(Arrays.asList(dps), false);
        // The last byte is the low byte of the sum of all earlier bytes, so it must rise with any
        // byte that rises.
        frame[2] = 0x03;
        frame[frame.length - 1]++; // the command byte grew by one
        return frame;
    }

    static DpFrame dp(int id, int type, Object value) {
        DpFrame dp = new DpFrame();
        dp.setId(id);
        dp.setType(type);
        // Anything but byte[] or String is unboxed as Integer, so null or another type throws.
        if (value instanceof byte[]) {
            dp.setRaw((byte[]) value);
        } else if (value instanceof String) {
            dp.setStrValue((String) value);
        } else {
            dp.setIntValue((Integer) value);
        }
        return dp;
    }

    /** Waits for the app's worker threads to bring the condition about. */
    void await(BooleanSupplier condition) {
        // Runs at most 500 rounds of 10 ms, idling the main looper each round so what worker
        // threads posted there is delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
