package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

/**
 * Answer to the RTC sync call: the ECU message that sets the box's clock.
 */
public class GetRtcSyncJsonResponse extends BaseResponse {

    @SerializedName("ecu_message")
    @Keep
    private EcuMessageJson ecuMessageJson;

    public EcuMessageJson getEcuMessageJson() {
        return ecuMessageJson;
    }
}
