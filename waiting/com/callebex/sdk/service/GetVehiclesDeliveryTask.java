/*
 * Delivers the vehicles from a result pair to GetVehiclesTask's callback as onGetVehicles. Only
 * the first element is used, converted through DtoConverter.toVehicleDtoList; the second is
 * ignored.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.core.converter.DtoConverter;

import java.util.List;

final class GetVehiclesDeliveryTask implements Runnable {
    private GetVehiclesTask task;
    private Pair pair;

    public GetVehiclesDeliveryTask(GetVehiclesTask getVehiclesTask, Pair pair) {
        this.task = getVehiclesTask;
        this.pair = pair;
    }

    @Override
    public final void run() {
        this.task.callback.onGetVehicles(DtoConverter.toVehicleDtoList((List) this.pair.first));
    }
}
