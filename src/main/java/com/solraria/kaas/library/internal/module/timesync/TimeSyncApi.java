package com.solraria.kaas.library.internal.module.timesync;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Single;

import java.net.URI;

/**
 * Time synchronisation interface
 * USAGE: Initialise and use a TimeSync instance over this interface
 */
public interface TimeSyncApi {

    /**
     * Paths are relative to the module. STATUS_URI's string form is also matched against response
     * resources to recognise status responses.
     */
    URI STATUS_URI = URI.create("time/st");
    URI SEED_URI = URI.create("time/seed");
    /**
     * SET_URI carries the backend's encoded answer back to the module.
     */
    URI SET_URI = URI.create("se/set");

    /**
     * Check time synchronisation status
     *
     * @param service - the active BLE connection vs transfer service
     * @param vkp     - the private virtual key
     * @return a {@link Single} start an on-demand check for BLE time sync status
     */
    Single<SyncResult> checkStatus(TransferService service, VirtualKeyPrivate vkp);

    /**
     * Observes live changes in time synchronisation status
     *
     * @param service - the active BLE connection vs transfer service
     * @param vkp     - the private virtual key
     */
    void observeStatus(TransferService service, VirtualKeyPrivate vkp);

    /**
     * Will stop and, if required, abort ongoing time synchronisation processes
     */
    void cancelSync();
}
