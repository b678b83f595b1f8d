/*
 * Adds a timeout in milliseconds to the SegHeader fields; initiateRequest uses it as the wait
 * limit for the device's reply. The resource length is computed from the resource string by
 * SegHeader.getResourceLength, never passed in. The getters only delegate to SegHeader, and
 * toString puts SegRequest= in front of the header text.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

/**
 * SegRequest class
 */

public class SegRequest extends SegHeader {
    private final long timeout;

    public SegRequest(final SegCode code, final int requestId, final int payloadLength, final String resource, final long timeout) {
        super(code, requestId, payloadLength, SegHeader.getResourceLength(resource), resource);
        this.timeout = timeout;
    }

    public long getTimeout() {
        return this.timeout;
    }

    @Override
    public SegCode getCode() {
        return super.getCode();
    }

    @Override
    public int getPayloadLength() {
        return super.getPayloadLength();
    }

    @Override
    public int getRequestId() {
        return super.getRequestId();
    }

    @Override
    public int getResourceLength() {
        return super.getResourceLength();
    }

    @Override
    public String getResource() {
        return super.getResource();
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SegRequest=").append(super.toString()).toString();
    }
}
