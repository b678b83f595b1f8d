package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

/**
 * Direction of a file transfer request: read a resource from the box or write one to it.
 */
public enum Method {
    GET,
    POST
}
