/*
 * Runs one Robolectric test over the app's helper classes and pins the results their callers
 * depend on. These are the MAC check byte, file MD5, colour blending and lightness, byte and
 * string conversions, resource lookup and the grey battery view. ResUtils needs
 * Environments.setContext before its first lookup.
 */
package com.yd.ydlink.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.yd.ydlink.R;
import com.yd.ydlink.view.battery.BatteryViewGrey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void helpersDoWhatTheirCallersRelyOn() throws Exception {
        // The CRC is taken over the MAC without its second octet. checkMac accepts when that octet
        // equals the CRC and rejects it with the lowest bit flipped.
        String crc = Integer.toHexString(MACCRC8.doPakcetCrc8(new byte[]{0x11, 0x33, 0x44, 0x55, 0x66}));
        assertTrue(MACCRC8.checkMac("11:" + crc + ":33:44:55:66"));
        assertFalse(MACCRC8.checkMac("11:" + Integer.toHexString(Integer.parseInt(crc, 16) ^ 1) + ":33:44:55:66"));
        assertTrue(MACCRC8.checkMac("A0:0A:0B:0C:0D:0E"));

        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.getFileMD5(file));
        assertEquals("", Md5Utils.getFileMD5(new File(file.getPath() + ".missing")));

        // Each channel moves halfway and truncates, so 0 to 255 at 0.5 gives 127, 0x7F. From
        // TRANSPARENT the alpha blends too.
        assertEquals(0xFF7F7F7F, ColorUtils.caculateColor(0xFF000000, 0xFFFFFFFF, 0.5f));
        assertEquals(0x7F7F7F7F, ColorUtils.caculateColor(Color.TRANSPARENT, Color.WHITE, 0.5f));
        assertTrue(ColorUtils.isLightColor(Color.GREEN));
        assertFalse(ColorUtils.isLightColor(Color.BLUE));

        assertEquals(0x0102030405L, ByteTypeUtil.bytesToLong(ByteTypeUtil.longToBytes(0x0102030405L)));
        // The bytes come least significant first.
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, 0, 0}, ByteTypeUtil.integerToBytes(255));
        assertEquals("01f4", ByteTypeUtil.addZeroForLeft("1f4", 4));

        // Two empty strings do not count as equal here, while equalsNull treats two nulls as
        // equal.
        assertFalse(StringUtils.equalsIgnoreEmpty("", ""));
        assertTrue(StringUtils.equalsNull(null, null));
        assertEquals("a%09b", StringUtils.getValueEncoded("a\tb"));

        Environments.setContext(RuntimeEnvironment.getApplication());
        assertEquals("Skim", ResUtils.getString(R.string.device_skim));
        assertEquals("", ResUtils.getString(0));

        BatteryViewGrey battery = new BatteryViewGrey(RuntimeEnvironment.getApplication());
        battery.setPower(140);
        assertEquals(100, battery.getPower());
        // a detached view's charge animation stops
        Robolectric.setupActivity(Activity.class).setContentView(battery);
        // setCharge starts while the view is attached; one real second after removal gives a
        // running animation time to change the power.
        battery.setCharge(true);
        ((ViewGroup) battery.getParent()).removeView(battery);
        Thread.sleep(1000);
        assertEquals(100, battery.getPower());
    }
}
