package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;
import java.util.List;

/**
 * Result of the service's GetKeys call.
 */
public interface GetKeysCallback extends ApiErrorCallback {
    void onGetKeys(List<OtaKey> keys);
}
