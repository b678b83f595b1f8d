/*
 * Gson fills virtualKey from the "virtual_key" object, together with the code and message
 * inherited from BaseResponse.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

/**
 * Answer to the update-virtual-key call: the updated key.
 */
public class UpdateVirtualKeyJsonResponse extends BaseResponse {

    @SerializedName("virtual_key")
    @Keep
    private VirtualKeyJson virtualKey;

    /**
     * Null when the body has no virtual_key field.
     */
    public VirtualKeyJson getVirtualKey() {
        return virtualKey;
    }
}
