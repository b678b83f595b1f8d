package com.briraren.app.core.net.request

import com.briraren.app.core.model.server.Init
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.HeaderMap

interface InitService {
    /**
     * Unlike the suspend variants, this call hits "init" instead of "preparator/init".
     */
    @GET("init")
    fun getWithObservable(): Observable<Init>

    @GET("preparator/init")
    suspend fun get(): Init?

    /**
     * Gets the init data, by default bypassing the cache.
     *
     * @return a [Init] object
     */
    @GET("preparator/init")
    suspend fun getWithoutCache(
        @HeaderMap headers: Map<String, String> = mapOf("header_no_cache" to "true")
    ): Init?
}
