package com.solraria.kaas.core.repository.net.request;

/**
 * Query of the RTC sync call. TimeSync builds it from the box's Base64 seed, which travels as the
 * request id; no caller sets a function code, so it stays null and Retrofit leaves it out.
 */
public class RtcSyncJsonRequest {

    private final String rtcRequestId;
    private final String sharedDeviceId;
    private final Integer functionCode;

    private RtcSyncJsonRequest(Builder builder) {
        this.rtcRequestId = builder.rtcRequestId;
        this.sharedDeviceId = builder.sharedDeviceId;
        this.functionCode = null;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public String getRtcRequestId() {
        return rtcRequestId;
    }

    public Integer getFunctionCode() {
        return functionCode;
    }

    /**
     * Builds the request from the seed and the shared device id.
     */
    public static class Builder {
        private final String rtcRequestId;
        private final String sharedDeviceId;

        public Builder(String rtcRequestId, String sharedDeviceId) {
            this.rtcRequestId = rtcRequestId;
            this.sharedDeviceId = sharedDeviceId;
        }

        public RtcSyncJsonRequest build() {
            return new RtcSyncJsonRequest(this);
        }
    }
}
