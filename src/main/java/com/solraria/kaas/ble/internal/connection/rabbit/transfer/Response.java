/*
 * Result of a transfer: a protocol error code, the resource name it concerns and an optional
 * payload.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;

public class Response {
    private final SegProtocolError errorCode;

    private final byte[] content;

    private final String resource;

    public Response(SegProtocolError errorCode, String resource, byte[] content) {
        this.errorCode = errorCode;
        this.content = content;
        this.resource = resource;
    }

    /**
     * For results that carry no payload; getContent then returns null.
     */
    public Response(SegProtocolError errorCode, String resource) {
        this(errorCode, resource, null);
    }

    public byte[] getContent() {
        return content;
    }

    public SegProtocolError getErrorCode() {
        return errorCode;
    }

    public String getResource() {
        return resource;
    }
}
