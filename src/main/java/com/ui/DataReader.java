/*
 * Wraps the byte array in a ByteBuffer, whose default order is big-endian, and reads each value at
 * the buffer's position, which every read advances. Callers must therefore read fields in the
 * order they were written.
 */
package com.ui;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads big-endian values from package data. A string is an unsigned short byte count and then that
 * many UTF-8 bytes.
 */
class DataReader {

    private final ByteBuffer buffer;

    DataReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    /** Throws when data written at version is older than the oldest version a reader handles. */
    void checkVersion(int version, int oldest) {
        if (version < oldest)
            throw new FuiException("data version " + version + " is older than " + oldest);
    }

    byte readByte() {
        return buffer.get();
    }

    boolean readBoolean() {
        return buffer.get() != 0;
    }

    short readShort() {
        return buffer.getShort();
    }

    int readInt() {
        return buffer.getInt();
    }

    float readFloat() {
        return buffer.getFloat();
    }

    String readString() {
        // Masking gives 0..65535, so a length above 32767, which reads as a negative short, still
        // comes out right.
        byte[] bytes = new byte[buffer.getShort() & 0xffff];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
