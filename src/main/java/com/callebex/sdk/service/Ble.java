package com.callebex.sdk.service;

/**
 * The service's Ble view, as ICalleBexApplication hands it out.
 */
public interface Ble {
}
