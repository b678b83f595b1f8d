/*
 * Reads the stored vehicle data history for one OtaKey via service.getVehicleDataHistory on the
 * thread running this task. It then posts a VehicleDataDeliveryTask to the service handler so the
 * DataLoader gets the list there.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.List;

final class LoadVehicleDataHistoryTask implements Runnable {
    private CalleBexService service;
    private OtaKey key;
    public final DataLoader callback;

    public LoadVehicleDataHistoryTask(CalleBexService service, OtaKey otaKey, DataLoader dataLoader) {
        this.service = service;
        this.key = otaKey;
        this.callback = dataLoader;
    }

    @Override
    public final void run() {
        List<OtaVehicleData> vehicleDataHistory = this.service.getVehicleDataHistory(this.key);
        // The history is read even with a null loader; only posting is skipped, which is why
        // VehicleDataDeliveryTask calls the loader unchecked.
        if (this.callback != null) {
            CalleBexService.getHandler(this.service).post(new VehicleDataDeliveryTask(this, vehicleDataHistory));
        }
    }
}
