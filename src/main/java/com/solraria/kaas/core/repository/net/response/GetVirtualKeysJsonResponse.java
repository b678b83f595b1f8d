/*
 * Gson reads the "virtual_keys" array into virtualKeys, together with the inherited code and
 * message.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

import java.util.Collection;

/**
 * Answer to the virtual-key list call.
 */
public class GetVirtualKeysJsonResponse extends BaseResponse {

    @SerializedName("virtual_keys")
    @Keep
    private Collection<VirtualKeyJson> virtualKeys;

    /**
     * Null when the body has no virtual_keys field. An empty JSON array gives an empty collection.
     */
    public Collection<VirtualKeyJson> getVirtualKeys() {
        return virtualKeys;
    }
}
