/*
 * Hands the vehicle data history loaded by LoadVehicleDataHistoryTask to that task's DataLoader;
 * that task posts this only when a loader exists, so there is no null check.
 */
package com.callebex.sdk.service;

import java.util.List;

final class VehicleDataDeliveryTask implements Runnable {
    private LoadVehicleDataHistoryTask task;
    private List vehicleDataHistory;

    public VehicleDataDeliveryTask(LoadVehicleDataHistoryTask loadVehicleDataHistoryTask, List list) {
        this.task = loadVehicleDataHistoryTask;
        this.vehicleDataHistory = list;
    }

    @Override
    public final void run() {
        this.task.callback.onDataLoaded(this.vehicleDataHistory);
    }
}
