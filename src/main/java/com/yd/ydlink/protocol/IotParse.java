package com.yd.ydlink.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and reads the data-point frames sent to the speaker on ae81 and notified by it on ae82.
 * <p>
 * A frame: 0x55 0xAA, command (1 byte), flags (1 byte), payload length (2 bytes, big-endian),
 * payload, checksum (the low byte of the sum of every byte before it).
 * Commands: 0x01 read (payload: one byte per DP id), 0x02 write and 0x03 report from the device
 * (payload: DP entries). Flags: 1 when the sender asks for an answer, else 0.
 * A DP entry: id (1 byte), type (1 byte), value length (2 bytes, big-endian), value. Type 0 raw
 * bytes, 3 a string, 7 one byte, 9 four bytes big-endian.
 */
public class IotParse {
    private static final int CMD_READ = 0x01;
    private static final int CMD_WRITE = 0x02;
    private static final int CMD_REPORT = 0x03;
    private static final int HEAD_LENGTH = 6;

    /** Notification bytes not yet part of a complete frame. */
    private static byte[] buffer = new byte[512];
    private static int bufferLength;
    private static final List<byte[]> frameList = Collections.synchronizedList(new ArrayList<>());

    public IotParse(int bufferSize) {
        buffer = new byte[bufferSize];
        bufferLength = 0;
    }

    public static byte[] iotEncodeReadDpPacket(List<DpFrame> frames) {
        byte[] payload = new byte[frames.size()];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) frames.get(i).getId();
        }
        return encodeFrame(CMD_READ, 1, payload);
    }

    public static byte[] iotEncodeWriteDpPacket(List<DpFrame> frames, boolean needAck) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (DpFrame frame : frames) {
            byte[] value = valueBytes(frame);
            payload.write(frame.getId());
            payload.write(frame.getType());
            payload.write(value.length >> 8);
            payload.write(value.length);
            payload.write(value, 0, value.length);
        }
        return encodeFrame(CMD_WRITE, needAck ? 1 : 0, payload.toByteArray());
    }

    /**
     * Adds one notification's bytes to the buffer and moves every complete frame with a good
     * checksum to the frame list. Bytes before a frame head and frames with a bad checksum are
     * skipped; an unfinished frame waits for the next call.
     *
     * @return how many frames the list holds
     */
    public static synchronized int iotDecodeInputData(byte[] data) {
        int count = Math.min(data.length, buffer.length - bufferLength);
        System.arraycopy(data, 0, buffer, bufferLength, count);
        bufferLength += count;
        int start = 0;
        while (bufferLength - start > HEAD_LENGTH) {
            if (buffer[start] != 0x55 || buffer[start + 1] != (byte) 0xAA) {
                start++;
                continue;
            }
            int frameLength = HEAD_LENGTH + readLength(buffer, start + 4) + 1;
            if (frameLength > buffer.length) {
                start++;
                continue;
            }
            if (bufferLength - start < frameLength) {
                break;
            }
            if (checksum(buffer, start, frameLength - 1) == buffer[start + frameLength - 1]) {
                frameList.add(Arrays.copyOfRange(buffer, start, start + frameLength));
            }
            start += frameLength;
        }
        System.arraycopy(buffer, start, buffer, 0, bufferLength - start);
        bufferLength -= start;
        return frameList.size();
    }

    public byte[] iotDecodeGetFrame(int index) {
        return frameList.get(index);
    }

    public static void clearFrameList() {
        frameList.clear();
    }

    /**
     * The DP entries of a write or report frame, keyed by the DP id in decimal ("113"); any other
     * frame gives an empty map.
     */
    public static Map<String, Object> iotDecodeDpPacket(byte[] frame) {
        Map<String, Object> dps = new HashMap<>();
        if (frame[2] != CMD_WRITE && frame[2] != CMD_REPORT) {
            return dps;
        }
        int index = HEAD_LENGTH;
        while (index + 4 <= frame.length - 1) {
            int length = readLength(frame, index + 2);
            byte[] value = Arrays.copyOfRange(frame, index + 4, index + 4 + length);
            DpFrame dp = new DpFrame();
            dp.setId(frame[index] & 0xff);
            dp.setType(frame[index + 1]);
            if (dp.getType() == 0) {
                dp.setRaw(value);
            } else if (dp.getType() == 3) {
                dp.setStrValue(new String(value, StandardCharsets.UTF_8));
            } else {
                int number = 0;
                for (byte b : value) {
                    number = (number << 8) | (b & 0xff);
                }
                dp.setIntValue(number);
            }
            dps.put(String.valueOf(dp.getId()), dp);
            index += 4 + length;
        }
        return dps;
    }

    private static byte[] valueBytes(DpFrame frame) {
        switch (frame.getType()) {
            case 0:
                return frame.getRaw();
            case 3:
                return frame.getStrValue().getBytes(StandardCharsets.UTF_8);
            case 7:
                return new byte[]{(byte) frame.getIntValue()};
            default:
                int v = frame.getIntValue();
                return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        }
    }

    private static byte[] encodeFrame(int command, int flags, byte[] payload) {
        byte[] frame = new byte[HEAD_LENGTH + payload.length + 1];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) command;
        frame[3] = (byte) flags;
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, HEAD_LENGTH, payload.length);
        frame[frame.length - 1] = checksum(frame, 0, frame.length - 1);
        return frame;
    }

    private static int readLength(byte[] data, int index) {
        return ((data[index] & 0xff) << 8) | (data[index + 1] & 0xff);
    }

    private static byte checksum(byte[] data, int start, int length) {
        int sum = 0;
        for (int i = start; i < start + length; i++) {
            sum += data[i];
        }
        return (byte) sum;
    }
}
