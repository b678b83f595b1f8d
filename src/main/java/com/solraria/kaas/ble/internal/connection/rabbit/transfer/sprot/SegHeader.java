/*
 * Encodes and decodes a nine-byte header followed by the resource name as raw bytes. Bytes 0-1 are
 * written as zero, and byte 2 packs the version into its top three bits and the code into its low
 * five. Byte 3 carries the request id, bytes 4-7 the payload length big-endian, and byte 8 the
 * resource length. One constructor takes fields for getBytes to serialise, and the other parses
 * such bytes, so both directions must stay in step with the position and mask constants.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.Utils;

import java.util.Arrays;

abstract class SegHeader {

    private static final int POSITION_INDEX_ONE = 0x00;
    private static final int POSITION_INDEX_TWO = 0x01;
    private static final int POSITION_VERSION = 0x02;
    private static final int POSITION_CODE = 0x02;
    private static final int POSITION_REQUEST_ID = 0x03;
    private static final int POSITION_PAYLOAD_LENGTH_ONE = 0x04;
    private static final int POSITION_PAYLOAD_LENGTH_TWO = 0x05;
    private static final int POSITION_PAYLOAD_LENGTH_THREE = 0x06;
    private static final int POSITION_PAYLOAD_LENGTH_FOUR = 0x07;
    private static final int POSITION_RESOURCE_LENGTH = 0x08;

    private static final byte EMPTY_BYTE = 0x00;
    private static final int MASK = 0xff;
    private static final int MASK_BIT_POSITION_FIVE = 0x10;
    private static final int MASK_FIVE_BITS = 0x1F;
    private static final int MASK_FOUR_BITS = 0x0F;
    private static final int FRAME_LENGTH_WITHOUT_RESOURCE = 0x09;
    private static final int PROTOCOL_VERSION = 0x01;
    public static final byte TYPE_REQUEST = 0x00;
    public final int version;
    public final SegCode code;
    public final int requestId;
    public final int payloadLength;
    public final int resourceLength;
    public final String resource;

    public SegHeader(SegCode code, int requestId, int payloadLength, int resourceLength, String resource) {
        this.version = PROTOCOL_VERSION;
        this.code = code;
        this.requestId = requestId;
        this.payloadLength = payloadLength;
        // The stored value is one less than the length passed in, and getBytes writes it
        // unchanged, so byte 8 carries length minus one; for "abc" (3) the byte is 2.
        this.resourceLength = resourceLength-1;
        this.resource = resource;
    }

    public static int getResourceLength(String resource) {
        return resource == null ? 0 : resource.length();
    }

    public byte[] getBytes() {

        // Size is nine header bytes plus the resource's char count, which getResourceLength gives
        // as 0 for a null resource.
        int size = FRAME_LENGTH_WITHOUT_RESOURCE + getResourceLength(resource);
        byte[] data = new byte[size];
        Arrays.fill(data, EMPTY_BYTE);

        data[POSITION_INDEX_ONE] = EMPTY_BYTE;
        data[POSITION_INDEX_TWO] = EMPTY_BYTE;
        // Version 1 shifted left by five gives 0x20, and OR-ing REQUEST_WRITE (1) yields 0x21; the
        // parser recovers 1 and 1 with >> 5 and & 0x1F.
        data[POSITION_VERSION] = (byte) (version << 5);
        data[POSITION_CODE] |= code.getCode();
        // Only the low eight bits of requestId survive, so the parser yields 0-255.
        data[POSITION_REQUEST_ID] = (byte) (requestId);
        data[POSITION_PAYLOAD_LENGTH_ONE] = (byte) (payloadLength >> 24);
        data[POSITION_PAYLOAD_LENGTH_TWO] = (byte) (payloadLength >> 16);
        data[POSITION_PAYLOAD_LENGTH_THREE] = (byte) (payloadLength >> 8);
        data[POSITION_PAYLOAD_LENGTH_FOUR] = (byte) payloadLength;
        data[POSITION_RESOURCE_LENGTH] = (byte) resourceLength;

        if (resource != null) {
            byte[] bytes = resource.getBytes();
            for(int i = FRAME_LENGTH_WITHOUT_RESOURCE; i < (bytes.length + FRAME_LENGTH_WITHOUT_RESOURCE); i++) {
                data[i] = bytes[i - FRAME_LENGTH_WITHOUT_RESOURCE];
            }
        }
        return data;
    }

    public SegCode getCode() {
        return code;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getResource() {
        return resource;
    }

    public int getResourceLength() {
        return resourceLength;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "{" +
                "version=" + version +
                ", code=" + code +
                ", requestId=" + requestId +
                ", payloadLength=" + payloadLength +
                ", resourceLength=" + resourceLength +
                ", resource='" + resource + '\'' +
                ", payload=" + Utils.byteArrayToHexString(getBytes()) +
                '}';
    }

    public SegHeader(byte[] data) {

        // Masking with 0xff before shifting stops sign extension of bytes above 0x7F.
        this.version = (data[POSITION_VERSION] & MASK) >> 5;
        this.code = SegCode.valueOf(data[POSITION_CODE] & MASK_FIVE_BITS);
        this.requestId = data[POSITION_REQUEST_ID] & MASK;
        // Example: bytes 00 00 01 2C give 256 + 44 = 300.
        this.payloadLength =
                  ((data[POSITION_PAYLOAD_LENGTH_ONE] & MASK) << 24)
                | ((data[POSITION_PAYLOAD_LENGTH_TWO] & MASK) << 16)
                | ((data[POSITION_PAYLOAD_LENGTH_THREE] & MASK) << 8)
                | (data[POSITION_PAYLOAD_LENGTH_FOUR] & MASK);
        // Five bits plus one gives a range of 1-32, undoing the minus one applied when writing, so
        // a written 2 reads back as 3.
        this.resourceLength = (data[POSITION_RESOURCE_LENGTH] & MASK_FIVE_BITS) + 1;

        // Arrays.copyOfRange pads with zeros when the range runs past data, and new String decodes
        // with the platform default charset.
        byte[] stringBytes = Arrays.copyOfRange(data, FRAME_LENGTH_WITHOUT_RESOURCE, FRAME_LENGTH_WITHOUT_RESOURCE + resourceLength);
        this.resource = new String(stringBytes);
    }
}
