/*
 * Declares time synchronisation with a device over a TransferService for a virtual key: fetching,
 * synchronising and resetting, plus the device resource URIs used for it.
 */
package com.solraria.kaas.library.internal.b.c;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Single;

import java.net.URI;

public interface TimeSyncService
{
    URI TIME_ST_URI = URI.create("time/st");
    URI TIME_SEED_URI = URI.create("time/seed");
    URI SE_SET_URI = URI.create("se/set");

    Single<reactivex> fetchTime(TransferService service, VirtualKeyPrivate virtualKey);
    
    void synchronize(TransferService service, VirtualKeyPrivate vk);

    void reset();
}
