/*
 * Holds a SPROT header built from fields or parsed from raw notification bytes by SegHeader. The
 * three-argument constructor fixes the payload length at 0 and is the one SprotUtils uses for OK
 * and internal-error acknowledgements; the four-argument one sets the length explicitly. Both take
 * the resource length from SegHeader.getResourceLength. The getters only delegate, and toString
 * adds a SegResponse= prefix.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

/**
 * SegResponse class.
 */

public class SegResponse extends SegHeader {

    public SegResponse(final SegCode code, final int requestId, final String resource) {
        super(code, requestId, 0, SegHeader.getResourceLength(resource), resource);
    }

    public SegResponse(final SegCode code, final int requestId, final int payloadLength, final String resource) {
        super(code, requestId, payloadLength, SegHeader.getResourceLength(resource), resource);
    }

    public SegResponse(final byte[] bytes) {
        super(bytes);
    }

    @Override
    public SegCode getCode() {
        return super.getCode();
    }

    @Override
    public int getPayloadLength(){
        return super.getPayloadLength();
    }

    @Override
    public int getRequestId() {
        return super.getRequestId();
    }

    @Override
    public int getVersion() {
        return super.getVersion();
    }

    @Override
    public String getResource() {
        return super.getResource();
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SegResponse=").append(super.toString()).toString();
    }
}
