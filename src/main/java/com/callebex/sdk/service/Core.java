package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.List;

/**
 * The service's local state: the key in use, the stored keys and the vehicle data history.
 */
public interface Core {
    void switchToKey(Long otaId);

    void switchToKey(OtaKey key, SwitchToKeyCallback callback);

    OtaKey getUsedKey();

    boolean isOperationInProgress();

    List<OtaKey> getLocalKeys();

    void getLocalKeys(DataLoader loader);

    List<OtaVehicleData> getVehicleDataHistory(OtaKey key);

    void getVehicleDataHistory(OtaKey key, DataLoader loader);
}
