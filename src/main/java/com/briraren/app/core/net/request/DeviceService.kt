/*
 * Retrofit interface that creates a device with a bodyless POST and adds a provider with a PUT.
 * The PUT is offered both as a suspend call and as an RxJava Observable.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.DeviceRequest
import com.briraren.app.core.model.server.DeviceTokenResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

interface DeviceService {
    @POST("device")
    suspend fun create(): DeviceTokenResult?

    @PUT("device")
    suspend fun addProvider(@Body deviceRequest: DeviceRequest): DeviceTokenResult?

    @PUT("device")
    fun addProviderAsObservable(@Body deviceRequest: DeviceRequest): Observable<DeviceTokenResult>
}
