/*
 * Reassembles a payload of known length from frames that each start with a two-byte header, acting
 * as a function over the list of frames. A frame whose header is 0,1 restarts filling at offset
 * zero, and other frames append after the bytes already written, with their header bytes
 * unchecked. Null, short, overflowing or too few frames end in SegProtocolException with
 * BAD_MESSAGE.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.exception.SegProtocolException;

import io.reactivex.functions.Function;

import java.util.List;

public class PacketBuffer implements Function<List<byte[]>, byte[]> {

    private final int length;

    public PacketBuffer(int length) {
        this.length = length;
    }

    private static boolean isFirstFrame(byte[] frame) {
        return frame[0] == 0 && frame[1] == 1;
    }

    @Override
    public byte[] apply(List<byte[]> frames) {

        int posStart = 0;
        byte[] data = new byte[length];

        for (byte[] frame : frames) {

            if (frame == null || frame.length < 2) {
                throw new SegProtocolException(SegProtocolError.BAD_MESSAGE);
            }

            if(isFirstFrame(frame)) {
                if (frame.length - 2 > length) {
                    throw new SegProtocolException(SegProtocolError.BAD_MESSAGE);
                }
                System.arraycopy(frame, 2, data, 0, frame.length - 2);
                posStart = frame.length - 2;

                if(posStart == length) {
                    return data;
                }
            } else {
                if (frame.length - 2 > length - posStart) {
                    throw new SegProtocolException(SegProtocolError.BAD_MESSAGE);
                }
                System.arraycopy(frame, 2, data, posStart, frame.length - 2);
                posStart += frame.length - 2;
                // Example: with length 5, frames [0,1,a,b,c] then [0,2,d,e] fill offsets 0-2 and
                // then 3-4, and the array returns here; later frames are never read.
                if(posStart == length) {
                    return data;
                }
            }
        }

        throw new SegProtocolException(SegProtocolError.BAD_MESSAGE);
    }
}
