package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.BaseResponse;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface of REST API to get data from the backend.
 */
/*package*/ interface RestApiService {

    /**
     * HTTP PUT call to update an existing virtual key.
     *
     * @param virtualKeyId Virtual key ID.
     * @param body         Request {@link UpdateVirtualKeyJsonRequest} object, used for REST API call parameters.
     * @return {@link Response} with {@link UpdateVirtualKeyJsonResponse} as a response.
     */
    @PUT("mobilevkapi/1/virtualkeys/{virtual_key_id}")
    Single<Response<UpdateVirtualKeyJsonResponse>> updateVirtualKey(@Path("virtual_key_id") String virtualKeyId,
                                                                    @Body UpdateVirtualKeyJsonRequest body);

    /**
     * Calls HTTP PUT to update client device information on the server.
     *
     * @param body Request {@link UpdateClientDeviceJsonRequest} object, used for REST API call parameters.
     * @return {@link Response} with {@link BaseResponse} as a response.
     */
    @PUT("mobilevkapi/1/clientdevices")
    Single<Response<BaseResponse>> updateClientDevice(@Body UpdateClientDeviceJsonRequest body);

    /**
     * HTTP GET call to get a list of ECU messages from server.
     *
     * @param sharedDeviceId Shared device ID for which ECU message list is to be fetched.
     * @return {@link Response} with {@link GetEcuMessagesJsonResponse} as a response.
     */
    @GET("syncgateway/v1/syncgateway/ecumessages/shareddevice/{shared_device_id}")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(
            @Path("shared_device_id") String sharedDeviceId);

    /**
     * Call REST API to get a list of ECU messages for given list of shared devices.
     *
     * @param sharedDevices Virtual keys' shared device IDs.
     * @return {@link GetEcuMessagesJsonResponse} object, representing the response of the REST call.
     */
    @GET("/1/syncgateway/ecumessages/mobile")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(@Query("sharedDevices") List<String> sharedDevices);

    /**
     * HTTP GET call to get available virtual keys.
     *
     * @return {@link Response} with {@link GetVirtualKeysJsonResponse} as a response.
     */
    @GET("mobilevkapi/1/virtualkeys")
    Single<Response<GetVirtualKeysJsonResponse>> getVirtualKeys();

    /**
     * HTTP POST call to create a new virtual key.
     *
     * @param body Request {@link CreateVirtualKeyJsonRequest} object, used for REST API call parameters.
     * @return {@link Response} with {@link CreateVirtualKeyJsonResponse} as a response.
     */
    @POST("mobilevkapi/1/virtualkeys")
    Single<Response<CreateVirtualKeyJsonResponse>> createVirtualKey(@Body CreateVirtualKeyJsonRequest body);

    /**
     * HTTP POST call to send ECU commands.
     *
     * @param body Request {@link EcuCommandJsonRequest} object, used for REST API call parameters.
     * @return {@link Response} with {@link BaseResponse} as a response.
     */
    @POST("/1/syncgateway/ecumessages/mobile")
    Single<Response<BaseResponse>> sendEcuCommands(@Body EcuCommandJsonRequest body);

    /**
     * HTTP POST call to revoke virtual key.
     *
     * @param virtualKeyId The ID of the virtual key to be revoked.
     * @return {@link Response} with {@link RevokeVirtualKeyJsonResponse} as a response.
     */
    @POST("mobilevkapi/1/virtualkeys/{virtual_key_id}/revoke")
    Single<Response<RevokeVirtualKeyJsonResponse>> revokeVirtualKey(@Path("virtual_key_id") String virtualKeyId);

    /**
     * HTTP GET call to get a middleware public key.
     *
     * @return {@link Response} with {@link GetMiddlewarePublicKeyJsonResponse} as a response.
     */
    @GET("mobilevkapi/1/middlewarepublickey")
    Single<Response<GetMiddlewarePublicKeyJsonResponse>> getMiddlewarePublicKey();

    /**
     * HTTP GET call to get new RTC synchronization timestamp.
     *
     * @param sharedDeviceId A shared device ID of the virtual key.
     * @param requestId      Request ID to identify this request at middleware.
     * @param functionCode   Function code of the request.
     * @return {@link Response} with {@link GetRtcSyncJsonResponse} as a response.
     */
    @GET("/1/syncgateway/ecumessages/rtc/sync")
    Single<Response<GetRtcSyncJsonResponse>> getRtcSync(@Query("sharedDeviceId") String sharedDeviceId,
                                                        @Query("requestId") String requestId,
                                                        @Query("functionCode") Integer functionCode);

    /**
     * HTTP GET call to get current server time.
     *
     * @return {@link Response} with {@link ServerTimeJsonResponse} as a response.
     */
    @GET("mobilevkapi/1/servertime")
    Single<Response<ServerTimeJsonResponse>> getServerTime();
}
