/*
 * Checks IotParse's frame codec without Android. It covers the read-request layout, round trips of
 * each value type, frames split across inputs or packed into one, and dropping a frame with a bad
 * checksum. Decoded frames go into a static list that setUp clears, so counts and indexes start
 * from zero in each test.
 */
package com.yd.ydlink.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IotParseTest {
    IotParse iotParse;

    @Before
    public void setUp() {
        iotParse = new IotParse(512);
        IotParse.clearFrameList();
    }

    private static DpFrame dp(int id, int type) {
        DpFrame dp = new DpFrame();
        dp.setId(id);
        dp.setType(type);
        return dp;
    }

    private static byte[] write(int id, int value) {
        DpFrame dp = dp(id, 7);
        dp.setIntValue(value);
        return IotParse.iotEncodeWriteDpPacket(List.of(dp), true);
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    @Test
    public void readRequestIsHeadIdsAndChecksum() {
        byte[] frame = IotParse.iotEncodeReadDpPacket(List.of(dp(2, 0), dp(113, 0)));
        // The checksum is the low byte of the byte sum: 85 + 170 + 1 + 1 + 2 + 2 + 113 = 374,
        // which stores 118. A read request carries ids only, so it decodes to no values.
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 1, 1, 0, 2, 2, 113, (byte) (0x55 + 0xAA + 1 + 1 + 2 + 2 + 113)}, frame);
        assertTrue(IotParse.iotDecodeDpPacket(frame).isEmpty());
    }

    @Test
    public void everyTypeSurvivesEncodeAndDecode() {
        DpFrame raw = dp(114, 0);
        raw.setRaw(new byte[]{1, -2, 3});
        DpFrame text = dp(105, 3);
        text.setStrValue("007803e803e8");
        DpFrame oneByte = dp(113, 7);
        oneByte.setIntValue(200);
        DpFrame fourBytes = dp(103, 9);
        fourBytes.setIntValue(70000);
        byte[] frame = IotParse.iotEncodeWriteDpPacket(List.of(raw, text, oneByte, fourBytes), false);
        assertEquals(0, frame[3]);

        Map<String, Object> dps = IotParse.iotDecodeDpPacket(frame);
        assertArrayEquals(new byte[]{1, -2, 3}, ((DpFrame) dps.get("114")).getRaw());
        assertEquals("007803e803e8", ((DpFrame) dps.get("105")).getStrValue());
        assertEquals(200, ((DpFrame) dps.get("113")).getIntValue());
        assertEquals(70000, ((DpFrame) dps.get("103")).getIntValue());
    }

    @Test
    public void framesAreFoundAcrossAndWithinInputs() {
        byte[] first = write(100, 1);
        byte[] second = write(109, 2);
        // The first four bytes complete no frame, and the rest finishes it, giving 1. Two junk
        // bytes and then two frames give 3, so the result counts every frame held in the list, and
        // index 2 is second.
        assertEquals(0, IotParse.iotDecodeInputData(Arrays.copyOfRange(first, 0, 4)));
        assertEquals(1, IotParse.iotDecodeInputData(Arrays.copyOfRange(first, 4, first.length)));
        assertEquals(3, IotParse.iotDecodeInputData(join(new byte[]{9, 9}, join(first, second))));
        assertArrayEquals(second, iotParse.iotDecodeGetFrame(2));
    }

    @Test
    public void badChecksumIsSkippedAndTheNextFrameDecodes() {
        byte[] bad = write(100, 1);
        // Bumping the checksum makes the first frame invalid, so only good is held, at index 0.
        bad[bad.length - 1]++;
        byte[] good = write(107, 5);
        assertEquals(1, IotParse.iotDecodeInputData(join(bad, good)));
        assertArrayEquals(good, iotParse.iotDecodeGetFrame(0));
    }
}
