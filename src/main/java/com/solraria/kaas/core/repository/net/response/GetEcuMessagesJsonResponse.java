package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

import java.util.List;

/**
 * Answer to both ECU message calls (per shared device and for the mobile).
 */
public class GetEcuMessagesJsonResponse extends BaseResponse {

    @SerializedName("ecu_messages")
    @Keep
    private List<EcuMessageJson> ecuMessages;

    public List<EcuMessageJson> getEcuMessages() {
        return ecuMessages;
    }
}
