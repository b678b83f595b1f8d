package com.callebex.sdk.service;

/**
 * The service's Nfc view, as ICalleBexApplication hands it out.
 */
public interface Nfc {
}
