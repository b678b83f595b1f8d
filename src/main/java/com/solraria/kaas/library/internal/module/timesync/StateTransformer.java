/*
 * Turns a Single of module responses into a Single of SyncResult by passing the upstream, with the
 * transfer service and virtual key it was built with, to the owning TimeSync's sync pipeline;
 * TimeSync applies it through compose in both its one-off and its observed status paths.
 */
package com.solraria.kaas.library.internal.module.timesync;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * Applies the time synchronisation pipeline to the time status response
 */
public final class StateTransformer implements SingleTransformer<Response, SyncResult> {

    public final TimeSync state;
    public final TransferService service;
    public final VirtualKeyPrivate vkp;
    public final int mode;

    public StateTransformer(TimeSync state, TransferService service, VirtualKeyPrivate vkp, int mode) {
        this.mode = mode;
        this.state = state;
        this.service = service;
        this.vkp = vkp;
    }

    @Override
    public final SingleSource<SyncResult> apply(Single<Response> upstream) {
        // Mode 0, mode 1 from observeStatus and any other value all go to the same pipeline.
        switch (mode) {
            case 0:
            default:
                //Applies the synchronisation pipeline to upstream from the passed observable
                return state.buildSyncPipeline(service, vkp, upstream);
        }
    }
}
