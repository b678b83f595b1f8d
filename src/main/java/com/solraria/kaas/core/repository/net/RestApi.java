package com.solraria.kaas.core.repository.net;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

/**
 * Implementations must be writable to a Parcel, because this interface extends Parcelable. The
 * three header names below are the same literals that SigningInterceptor adds to each request, so
 * renaming one here means renaming it there as well. Every call returns an RxJava Single, which
 * delivers exactly one value or one error. The two getEcuMessages overloads are routed differently
 * in RestApiService. The list form sends the IDs as repeated "sharedDevices" query parameters on
 * "/1/syncgateway/ecumessages/mobile". The single-ID form puts the ID into the path of
 * "syncgateway/v1/syncgateway/ecumessages/shareddevice/{id}". Requests are signed only when
 * SigningInterceptor holds a non-empty key and secret. Without them, requests go out with none of
 * the three headers.
 */
public interface RestApi extends Parcelable {

    /**
     * Header key, that indicates an API key.
     */
    String HEADER_AUTH_API = "x-kaas-apikey";
    /**
     * Header key, that indicates a signature of the request.
     */
    String HEADER_AUTH_SIGNATURE = "x-kaas-signature";
    /**
     * Header key, that indicates a type of signature in use.
     */
    String HEADER_SIGNATURE_TYPE = "x-kaas-signature-type";

    /**
     * Sets the base URL for Rest API connection.
     *
     * @param domain Target domain URL.
     */
    void baseUrl(String domain);

    /**
     * Sets the API authentication data for Rest API.
     *
     * @param apiKey    Rest API key.
     * @param apiSecret Rest API secret.
     */
    void setAuthentication(String apiKey, String apiSecret);

    /**
     * Calls a Rest API to get a middleware public key.
     *
     * @return {@link Single} that returns public key back in {@link GetMiddlewarePublicKeyJsonResponse} object.
     */
    Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey();

    /**
     * Calls a Rest API to get a list of virtual keys of this user.
     *
     * @return {@link Single} that returns virtual key list back in {@link VirtualKeyPrivate} list object.
     */
    Single<List<VirtualKeyPrivate>> getVirtualKeys();

    /**
     * Calls a Rest API to create a new virtual key.
     *
     * @param request Request {@link CreateVirtualKeyJsonRequest} object, used for REST API call parameters.
     * @return {@link Single} that returns new {@link VirtualKeyPrivate} entity of the created virtual key.
     */
    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request);

    /**
     * Calls a Rest API to update an existing virtual key.
     *
     * @param request Request {@link UpdateVirtualKeyJsonRequest} object, used for REST API call parameters.
     * @return {@link Single} that returns updated {@link VirtualKeyPrivate} entity of the updated virtual key.
     */
    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

    /**
     * Calls a Rest API to revoke virtual key.
     *
     * @param request Request {@link RevokeVirtualKeyJsonRequest} object, used for REST API call parameters.
     * @return {@link Single} that returns {@link RevokeVirtualKeyJsonResponse} of the revoked virtual key.
     */
    Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);

    /**
     * Calls a Rest API to send ECU commands.
     *
     * @param request Request {@link EcuCommandJsonRequest} object, used for REST API call parameters.
     * @return {@link Single} that returns a boolean result, indicating whether operation was successful or not.
     */
    Single<Boolean> sendEcuCommands(EcuCommandJsonRequest request);

    /**
     * Calls a Rest API to get a list of ECU messages for requested device list.
     *
     * @param sharedDevices Virtual keys' shared device IDs.
     * @return {@link Single} that returns list of ECU messages as a response.
     */
    Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDevices);

    /**
     * Calls a Rest API to get a list of ECU messages for a given shared device.
     *
     * @param sharedDeviceId Virtual key's shared device ID.
     * @return {@link Single} that returns list of ECU messages as a response.
     */
    Single<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId);

    /**
     * Calls a Rest API to update client device information on the server.
     *
     * @param request Request {@link UpdateClientDeviceJsonRequest} object, used for REST API call parameters.
     * @return {@link Single} that returns a boolean result, indicating whether operation was successful or not.
     */
    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);

    /**
     * Calls a Rest API to get an RTC synchronization.
     *
     * @param request Request {@link RtcSyncJsonRequest} object, used for REST API call parameters.
     * @return {@link Single} that returns the RTC synchronization result.
     */
    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);

    /**
     * Calls a Rest API to get the current server time.
     *
     * @return {@link Single} that returns a timestamp.
     */
    Single<Long> getServerTime();
}
