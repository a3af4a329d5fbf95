package com.veltatix.nveffectkit.utils;

import java.nio.ByteBuffer;

public class NveBufferHelper {

    /**
     * Copies the bytes into a direct buffer positioned at 0, as native code reads them; null in
     * gives null out.
     */
    public static ByteBuffer byteToByteBuffer(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        // Without the rewind, the position would sit at the end and readers would see no bytes
        // remaining.
        buffer.position(0);
        return buffer;
    }

    /**
     * Copies the buffer's remaining bytes into a new array.
     */
    public static byte[] bufferToByte(ByteBuffer buffer) {
        // This advances the buffer's position to its limit. A null buffer throws.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
