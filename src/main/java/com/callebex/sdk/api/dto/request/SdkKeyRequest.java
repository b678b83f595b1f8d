package com.callebex.sdk.api.dto.request;

import com.callebex.sdk.service.object.request.OtaKeyRequest;
import java.util.List;
import java.util.Map;

/**
 * Body of a key request to the OTA backend: the key's ids plus the vehicle syntheses not yet sent.
 */
public class SdkKeyRequest {
    private final Long otaId;
    private final String extId;
    private List<Map<String, Object>> vehicleSynthesisList;

    public SdkKeyRequest(OtaKeyRequest request) {
        this.otaId = request.getOtaId();
        this.extId = request.getExtId();
    }

    public Long getOtaId() {
        return otaId;
    }

    public void setVehicleSynthesisList(List<Map<String, Object>> vehicleSynthesisList) {
        this.vehicleSynthesisList = vehicleSynthesisList;
    }
}
