/*
 * Checks that PacketSplitter output, cut into frames of the chosen size, is put back together byte
 * for byte by PacketBuffer, and that PacketBuffer throws SegProtocolException on frames that are
 * too short or hold more data than expected. frames() turns the splitter's single wire array into
 * the list of frames PacketBuffer takes.
 */
package com.solraria.kaas.ble.sprot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.PacketBuffer;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.PacketSplitter;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.exception.SegProtocolException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Segmentation framing: numbered frames out of PacketSplitter reassemble whole in PacketBuffer; bad frames are rejected. */
public class SegFramingTest {

    private static List<byte[]> frames(byte[] wire, int maxFrameSize) {
        List<byte[]> out = new ArrayList<>();
        // Cuts at every maxFrameSize bytes and lets the last frame be shorter: 16 bytes at size 6
        // become 6, 6 and 4.
        for (int i = 0; i < wire.length; i += maxFrameSize) {
            out.add(Arrays.copyOfRange(wire, i, Math.min(wire.length, i + maxFrameSize)));
        }
        return out;
    }

    @Test
    public void payloadSplitIntoNumberedFramesReassemblesWhole() throws Exception {
        byte[] payload = "0123456789".getBytes();
        PacketSplitter splitter = new PacketSplitter(payload, 6);
        byte[] wire = splitter.getData();

        // Each frame has a 2-byte header, so 10 bytes at size 6 become frames of 4, 4 and 2 data
        // bytes: 3 frames, 10 + 3 * 2 = 16 bytes.
        assertEquals(3, splitter.getFrameNumber());
        assertEquals(16, wire.length);
        // Bytes 12 to 13 start the third frame, and its header is the frame number 3 written in
        // two bytes.
        assertArrayEquals(new byte[]{0, 3}, Arrays.copyOfRange(wire, 12, 14));
        assertArrayEquals(payload, new PacketBuffer(payload.length).apply(frames(wire, 6)));
    }

    @Test
    public void malformedOrOversizedFramesAreBadMessages() {
        // A single byte is shorter than a header; 3 data bytes exceed the 2 expected; two frames
        // with 2 data bytes each give 4, not 3.
        assertThrows(SegProtocolException.class, () -> new PacketBuffer(4).apply(Arrays.asList(new byte[]{0})));
        assertThrows(SegProtocolException.class, () -> new PacketBuffer(2).apply(Arrays.asList(new byte[]{0, 1, 7, 8, 9})));
        assertThrows(SegProtocolException.class,
                () -> new PacketBuffer(3).apply(Arrays.asList(new byte[]{0, 1, 7, 8}, new byte[]{0, 2, 9, 9})));
    }
}
