/*
 * Ends a key through the API. It first looks the key up locally by otaId or extId and fails fast
 * when the key is absent. Otherwise it marks the service busy and drops the key from being
 * current. It then builds an SdkKeyRequest that also carries the key's unsent vehicle syntheses,
 * and sends it with an EndKeyResultCallback, which clears busy again and continues with
 * EndKeySuccessTask.
 */
package com.callebex.sdk.service;

import android.util.Log;
import com.activeandroid.query.Select;
import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.core.converter.ModelListConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.sync.KeyRepository;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

import java.util.List;

final class EndKeyTask implements Runnable {
    public final CalleBexService service;
    private OtaKeyRequest request;
    public final EndKeyCallback callback;

    public EndKeyTask(CalleBexService service, OtaKeyRequest otaKeyRequest, EndKeyCallback endKeyCallback) {
        this.service = service;
        this.request = otaKeyRequest;
        this.callback = endKeyCallback;
    }

    @Override
    public final void run() {
        CalleBexService.ensureSdkReady(this.service);
        Key findKey = KeyRepository.findKey(this.request.getOtaId(), this.request.getExtId());
        if (findKey == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "You are trying to end a key which is not anymore in the SDK");
            // HTTP_OK here means no request was made; the failure is local and is reported before
            // busy is set.
            CalleBexService.notifyFailure(this.service, this.callback, HttpStatus.HTTP_OK, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
            return;
        }
        // Busy is set only once the key is known to exist, so the early return above leaves it
        // untouched.
        CalleBexService.setBusy(this.service, true);
        // Only the key being ended is cleared as current. For example, if the current key has
        // otaId 5 and the request targets 8, the current key stays.
        if (CalleBexService.getCurrentKey(this.service) != null && CalleBexService.getCurrentKey(this.service).getOtaId().equals(this.request.getOtaId())) {
            CalleBexService.clearCurrentKey(this.service);
        }
        SdkKeyRequest sdkKeyRequest = new SdkKeyRequest(this.request);
        CalleBexService.prepareSynthesis(this.service);
        List execute;
        // A key without a vehicle is still ended; convertSynthesisList then receives null instead
        // of a query result.
        if (findKey.getVehicle() == null) {
            OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
            execute = null;
        } else {
            // Only syntheses still in state NEW for both this vehicle and this key are attached,
            // matched by their database ids.
            execute = new Select().from(VehicleSynthesis.class).where("Vehicle = ? AND SyncState = ? AND Key = ?", findKey.getVehicle().getId(), SyncState.NEW, findKey.getId()).execute();
        }
        sdkKeyRequest.setVehicleSynthesisList(ModelListConverter.convertSynthesisList(execute));
        // The callback keeps a reference to this task, which is how it reaches service and
        // callback later.
        CalleBexService.getApi(this.service).endKey(sdkKeyRequest, new EndKeyResultCallback(this));
    }
}
