package com.callebex.sdk.service.object.request;

/**
 * Names a key in a request (OTA id, and the external id when known); built with EnableKeyBuilder.
 */
public class OtaKeyRequest {
    private final Long otaId;
    private final String extId;

    public OtaKeyRequest(Long otaId, String extId) {
        this.otaId = otaId;
        this.extId = extId;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getExtId() {
        return extId;
    }

    /** Builds the request that enables (downloads) a key by its OTA id. */
    public static class EnableKeyBuilder {
        private final Long otaId;

        public EnableKeyBuilder(Long otaId) {
            this.otaId = otaId;
        }

        public OtaKeyRequest create() {
            return new OtaKeyRequest(otaId, null);
        }
    }
}
