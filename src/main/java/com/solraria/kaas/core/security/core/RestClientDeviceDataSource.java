/*
 * Forwards client device update requests to a REST API and supplies a helper that writes a byte
 * array as lowercase hexadecimal text.
 */
package com.solraria.kaas.core.security.core;

import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdater;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

public final class RestClientDeviceDataSource implements  ClientDeviceUpdater{
    private RestApi restApi;

    public RestClientDeviceDataSource() {
    }

    public RestClientDeviceDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    public static String toHex(byte[] bytes) {
        // Define string length
        final int max_length = (bytes!=null) ? (bytes.length << 1) + 2 : 16;

        // Convert
        final StringBuilder builder = new StringBuilder(max_length);
        if (bytes!=null) {
            for (int i=0; i < bytes.length; i++) {
                // Adding 0x100 always gives three hex digits and substring(1) drops the leading 1,
                // so single digits keep their zero: 0x0A becomes 0x10A, "10a", then "0a".
                builder.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
            }
        }
        // A null array gives an empty string.
        return builder.toString();
    }

    @Override
    public final Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest updateClientDeviceJsonRequest) {
        // Hands the request straight to restApi and returns its Single unchanged.
        return this.restApi.updateClientDevice(updateClientDeviceJsonRequest);
    }
}
