/*
 * Robolectric tests of the home flow, driven through the Speaker helper. They cover start-up and
 * scanning, and how advertisements and stored devices become list rows. They also cover connecting
 * and the read request it sends, reports, link loss, deletion, and the toasts shown when nothing
 * can be written. Each test gets a fresh Speaker in setUp and checks what id_content shows.
 */
package com.yd.ydlink;

import static com.yd.ydlink.Speaker.MAC;
import static com.yd.ydlink.Speaker.dp;
import static com.yd.ydlink.Speaker.report;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleScanState;
import com.yd.ydlink.room.Device;
import com.yd.ydlink.room.DeviceRepo;
import com.yd.ydlink.ui.home.HomeFragment;
import com.yd.ydlink.ui.home.custom.CustomizeSettingFragment;
import com.yd.ydlink.ui.home.eq.EqSettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Speaker speaker;

    @Before
    public void setUp() {
        speaker = new Speaker();
    }

    /**
     * The fragment now in id_content, the container that selectTab and row taps replace.
     */
    private Object page() {
        return speaker.activity.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    /**
     * The resource id the row's icon drawable was built from, so icons can be compared with mipmap
     * ids.
     */
    private int icon(int row) {
        return shadowOf(((ImageView) speaker.row(row).findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsHomeAndScans() {
        // setup runs create, start and resume, so Home is attached and scanning before the first
        // check.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        speaker.activity = app.get();
        speaker.idle();
        assertTrue(page() instanceof HomeFragment);
        assertEquals(BleScanState.STATE_SCANNING, BleManager.getInstance().getScanSate());
        // a pause without a stop leaves one scan loop
        app.pause().resume();
        // Only logs from the next five simulated seconds are counted, and exactly one SCAN TASK is
        // expected in that span.
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ShadowLog.getLogsForTag("HomeFragment").stream().filter(log -> log.msg.equals("SCAN TASK")).count());
        // a recreated activity gets a fresh, working Home tab
        Object home = page();
        // recreate builds a new activity, so the helper is pointed at it before idling and
        // advertising.
        speaker.activity = app.recreate().get();
        speaker.idle();
        assertNotSame(home, page());
        speaker.advertise("BM", "boom01");
        assertEquals(1, speaker.rows());
    }

    @Test
    public void storedDeviceIsListedUnselectedAfterRestart() {
        // Saved as connected and selected with the selected icon. After start the row is expected
        // to show the unselected icon.
        new DeviceRepo(RuntimeEnvironment.getApplication()).save(new Device(MAC, "boom02", 0, R.mipmap.rhythm,
                R.mipmap.rhythm_selected, R.mipmap.rhythm_selected, "Rhythm", 1, 1, null));
        speaker.start();
        assertEquals(1, speaker.rows());
        assertEquals(R.mipmap.rhythm, icon(0));
    }

    @Test
    public void advertisementAddsItsModelAndOthersAreIgnored() {
        speaker.start();
        // Neither the XX advertisement nor the boom09 one adds a row. The BM advertisement for
        // boom04 adds the row named Skim with its selected icon.
        speaker.advertise("XX", "boom01");
        speaker.advertise("BM", "boom09");
        assertEquals(0, speaker.rows());
        speaker.advertise("BM", "boom04");
        assertEquals("Skim", ((android.widget.TextView) speaker.row(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals(R.mipmap.skim_selected, icon(0));
    }

    @Test
    public void listedDeviceSeenAgainIsSelected() {
        // Saved unselected. A matching advertisement keeps a single row and switches it to the
        // selected icon.
        new DeviceRepo(RuntimeEnvironment.getApplication()).save(new Device(MAC, "boom03", 0, R.mipmap.soundwave,
                R.mipmap.soundwave_selected, R.mipmap.soundwave, "Soundwave", 0, 0, null));
        speaker.start();
        speaker.advertise("BM", "boom03");
        assertEquals(1, speaker.rows());
        assertEquals(R.mipmap.soundwave_selected, icon(0));
    }

    @Test
    public void tapConnectsSavesAndReadsTheModel() {
        speaker.connect("boom01");
        assertTrue(page() instanceof CustomizeSettingFragment);
        assertEquals(View.VISIBLE, speaker.activity.findViewById(R.id.cs_light).getVisibility());
        assertEquals(View.GONE, speaker.activity.findViewById(R.id.cs_control).getVisibility());
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertEquals("boom01", speaker.stored().getModel());
        // Using IotParse's layout, byte 2 is the command (1 is read) and bytes 6 up to the
        // checksum are the requested DP ids, in the order sent.
        byte[] read = speaker.lastFrame();
        assertEquals(1, read[2]);
        assertArrayEquals(new byte[]{2, 10, 100, 101, 102, 103, 104, 105, 106, 107, 108, 110, 109, 113, 114},
                Arrays.copyOfRange(read, 6, read.length - 1));
    }

    @Test
    public void earbudsReadTheirDataPoints() {
        // boom03 shows control instead of light and asks for a shorter id list.
        speaker.connect("boom03");
        assertEquals(View.GONE, speaker.activity.findViewById(R.id.cs_light).getVisibility());
        assertEquals(View.VISIBLE, speaker.activity.findViewById(R.id.cs_control).getVisibility());
        byte[] read = speaker.lastFrame();
        assertArrayEquals(new byte[]{2, 113, 114, 115, 118, 116, 117}, Arrays.copyOfRange(read, 6, read.length - 1));
    }

    @Test
    public void reportSplitOverTwoNotificationsIsStoredAndShown() {
        speaker.connect("boom01");
        // A report with DP 2, type 9, value 7 is 15 bytes (6 head + 4 entry head + 4 value + 1
        // checksum). The first five bytes do not even complete the head, so the decoder must hold
        // them until the rest arrives.
        byte[] frame = report(dp(2, 9, 7));
        speaker.notify(Arrays.copyOfRange(frame, 0, 5), Arrays.copyOfRange(frame, 5, frame.length));
        speaker.await(() -> speaker.text(R.id.device_version).equals("Device software version:7"));
        // iotDecodeDpPacket keys entries by decimal id, so the stored JSON is expected to hold the
        // quoted key 2.
        assertTrue(speaker.stored().getDp().contains("\"2\""));
    }

    @Test
    public void lostLinkUnmarksTheDeviceAndReturnsHome() {
        speaker.connect("boom02");
        speaker.drop();
        // await polls until Home is back and the stored row reads disconnected.
        speaker.await(() -> page() instanceof HomeFragment && speaker.stored().getConnected() == 0);
        assertFalse(BleManager.getInstance().isConnected(MAC));
        assertEquals(R.mipmap.rhythm, icon(0));
    }

    @Test
    public void deleteAsksThenRemovesAndDisconnects() {
        speaker.connect("boom01");
        speaker.click(R.id.custom_back);
        speaker.row(0).performLongClick();
        // The negative button keeps the device, so one row remains. The positive button in the
        // second dialog removes the row, the record and the link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        speaker.idle();
        assertEquals(1, speaker.rows());
        speaker.row(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        speaker.idle();
        assertNull(speaker.stored());
        assertEquals(0, speaker.rows());
        assertFalse(BleManager.getInstance().isConnected(MAC));
        // After deletion, an advertisement with the unknown model boom09 still adds no row.
        speaker.advertise("BM", "boom09");
        assertEquals(0, speaker.rows());
    }

    @Test
    public void writesAndEntriesOnlyToastWithoutALink() {
        speaker.connect("boom01");
        speaker.click(R.id.eq_click);
        // The number of frames written so far; neither refused press below may add to it.
        int frames = speaker.written.size();
        shadowOf(speaker.adapter).setEnabled(false);
        speaker.click(R.id.button3);
        assertEquals("Bluetooth is off", ShadowToast.getTextOfLatestToast());
        shadowOf(speaker.adapter).setEnabled(true);
        // With the adapter on again, only the link is cut, which gives a different toast. The
        // written count must still be unchanged.
        shadowOf(speaker.gatt).notifyDisconnection(MAC);
        speaker.activity.findViewById(R.id.button3).performClick();
        assertEquals("Device not connected", ShadowToast.getTextOfLatestToast());
        assertEquals(frames, speaker.written.size());

        // From here the hub's entries are tried after a row tap that leaves no link. EQ is refused
        // with one toast, then with Bluetooth off with another, and the hub stays on screen.
        speaker.accept = false;
        speaker.await(() -> page() instanceof HomeFragment);
        speaker.click(speaker.row(0));
        speaker.click(R.id.eq_click);
        assertEquals("device not connect", ShadowToast.getTextOfLatestToast());
        shadowOf(speaker.adapter).setEnabled(false);
        speaker.click(R.id.eq_click);
        assertEquals("ble not enable", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof CustomizeSettingFragment);
        speaker.click(R.id.custom_back);
        assertTrue(page() instanceof HomeFragment);
    }

    @Test
    public void backIconsReturnToTheOpeningPage() {
        // Each back icon returns to the page that opened it.
        speaker.connect("boom01");
        speaker.click(R.id.light_click);
        speaker.click(R.id.light_back);
        speaker.click(R.id.eq_click);
        assertTrue(page() instanceof EqSettingFragment);
        speaker.click(R.id.eq_back);
        assertTrue(page() instanceof CustomizeSettingFragment);
        speaker.click(R.id.custom_back);
        HomeFragment home = (HomeFragment) page();
        speaker.click(speaker.row(0));
        speaker.click(R.id.eq_click);
        // A notification sent to the earlier Home instance while EQ is open still brings Home
        // back.
        home.sentNotification("home");
        speaker.idle();
        assertTrue(page() instanceof HomeFragment);
    }
}
