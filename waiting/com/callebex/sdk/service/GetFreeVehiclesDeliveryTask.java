/*
 * Delivers a result pair to GetVehiclesTask's callback as onGetFreeVehicles. The first element is
 * a list converted through DtoConverter.toVehicleDtoList; the second is passed on unchanged.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.core.converter.DtoConverter;

import java.util.List;

final class GetFreeVehiclesDeliveryTask implements Runnable {
    private GetVehiclesTask task;
    private Pair pair;

    public GetFreeVehiclesDeliveryTask(GetVehiclesTask getVehiclesTask, Pair pair) {
        this.task = getVehiclesTask;
        this.pair = pair;
    }

    @Override
    public final void run() {
        // Both pair elements are cast to List, so any other type throws ClassCastException here.
        this.task.callback.onGetFreeVehicles(DtoConverter.toVehicleDtoList((List) this.pair.first), (List) this.pair.second);
    }
}
