package com.example.mixer48.comunicate;

import java.nio.charset.StandardCharsets;

/**
 * Converts between numbers, text and the bytes of the device's frames and scene files. Every
 * multi-byte value is little endian, low byte first, in both directions.
 */
public class DataTypeTransform {

    public byte[] ShortToByteArray(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    public short ByteArrayToShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8));
    }

    public int ByteArrayToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
    }

    /**
     * The text of the first len bytes up to the first 0 byte.
     */
    public String ByteArraytoString(byte[] bytes, int len) {
        int end = 0;
        while (end < len && end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
