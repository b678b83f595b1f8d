package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

/**
 * Direction of a file transfer request: read a resource from the box, write one to it, or delete one.
 */
public enum Method {
    GET,
    POST,
    DELETE
}
