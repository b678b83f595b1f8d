package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.exception;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;

/**
 * A segmentation-protocol failure, carrying the readable message of its SegProtocolError. It is
 * unchecked because it is thrown from inside Rx functions.
 */
public class SegProtocolException extends RuntimeException {

    public SegProtocolException(SegProtocolError error) {
        super(error.getMessage());
    }
}
