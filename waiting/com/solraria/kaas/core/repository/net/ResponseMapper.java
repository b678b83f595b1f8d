/*
 * Reactive mapping function that turns a parsed JSON response into entities. It calls one of
 * RestApiImpl's static converters, chosen by index, and passes hub as the owning instance.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;

import io.reactivex.functions.Function;

/**
 * Maps REST API JSON responses into entities, selected by index.
 */
public final class ResponseMapper implements Function {

    public final int index;

    public final RestApiImpl hub;

    /**
     * ResponseMapper constructor.
     */
    public ResponseMapper(RestApiImpl hub, int index) {
        this.index = index;
        this.hub = hub;
    }

    @Override
    public final Object apply(Object o) {
        // Index 0 maps a virtual key list, 1 a created key, 2 an ECU message list and 3 an updated
        // key. Any other value goes to ecuMessagesOf. An argument of the wrong response type
        // throws ClassCastException.
        switch (index) {
            case 0:
                return RestApiImpl.virtualKeyListOf(hub, (GetVirtualKeysJsonResponse) o);
            case 1:
                return RestApiImpl.virtualKeyOf(hub, (CreateVirtualKeyJsonResponse) o);
            case 2:
                return RestApiImpl.ecuMessageListOf(hub, (GetEcuMessagesJsonResponse) o);
            case 3:
                return RestApiImpl.updatedVirtualKeyOf(hub, (UpdateVirtualKeyJsonResponse) o);
            default:
                return RestApiImpl.ecuMessagesOf(hub, (GetEcuMessagesJsonResponse) o);
        }
    }
}
