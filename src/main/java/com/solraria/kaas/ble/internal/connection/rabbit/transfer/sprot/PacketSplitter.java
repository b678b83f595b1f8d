/*
 * Splits a payload into frames of at most maxFrameSize bytes and joins them in one array. Each
 * frame is a two-byte big-endian frame number counting from 1, followed by up to maxFrameSize-2
 * payload bytes. The frame count is computed up front and sizes the output.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import java.nio.ByteBuffer;

public class PacketSplitter {

    private final ByteBuffer data;
    private final int maxFrameSize;
    private final int frameNumber;

    public PacketSplitter(byte[] payload, int maxFrameSize) {
        data = ByteBuffer.wrap(payload);
        this.maxFrameSize = maxFrameSize;
        frameNumber = calculateExpectedFrameNumberToReceive(data.capacity(), maxFrameSize);
    }

    private static int calculateExpectedFrameNumberToReceive(int payloadSize, int maxFrameSize) {
        // Example: 10 bytes with maxFrameSize 6 leaves 4 data bytes per frame, so ceil(10/4) = 3
        // frames.
        return (int) Math.ceil((double) payloadSize / (maxFrameSize - 2));
    }

    public byte[] getData() {

        // each frame data has the NB frame
        int nbPackets = frameNumber;
        // For that example the buffer is 10 + 3*2 = 16 bytes: 0,1 plus 4 bytes, 0,2 plus 4 bytes,
        // then 0,3 plus 2 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(data.capacity() + nbPackets * 2);
        int currentFrame = 0;

        // Reading advances the wrapped ByteBuffer, so a second getData call finds nothing
        // remaining and returns only zeros.
        while (data.hasRemaining()) {

            byte[] ba;
            byte[] ba_data;
            int n = Math.min(data.remaining(), maxFrameSize - 2 );

            if (n > 0) {
                currentFrame++;
                ba_data = new byte[n];
                data.get(ba_data);

                ba = new byte[2];
                ba[0] = (byte) (currentFrame >> 8);
                ba[1] = (byte) (currentFrame);

                buffer.put(ba);
                buffer.put(ba_data);
            }
        }

        return buffer.array();
    }

    public int getFrameNumber() {
        return frameNumber;
    }
}
