/*
 * Builds one Retrofit instance and hands out API service implementations from it. The instance
 * runs over an OkHttp client with a 10 MiB disk cache, and uses Gson conversion and RxJava 2 call
 * adapters. Every request passes through the API, error, cache and Chucker interceptors.
 * getService creates each service class once and reuses it afterwards.
 */
package com.briraren.app.core.net

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.Gson
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.net.interceptor.CacheInterceptor
import com.briraren.app.core.net.interceptor.ErrorInterceptor
import com.briraren.app.core.net.interceptor.VirtuoAPIInterceptor
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.core.util.ThreadHelper
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

class RestServiceProvider(
    context: Context,
    environmentPreference: EnvironmentPreference,
    gson: Gson,
    threadHelper: ThreadHelper,
    deviceManager: DeviceManager,
    analyticsManager: AnalyticsManager
) {
    private val serviceCache = HashMap<Class<*>, Any>()

    val baseUrl = environmentPreference.baseUrl

    /** Cache */
    val httpCache = Cache(context.cacheDir, 10L * 1024 * 1024)
    val cacheInterceptor = CacheInterceptor(context)
    val apiInterceptor = VirtuoAPIInterceptor(context, deviceManager, arrayListOf(400, 401, 409, 500))

    /** Error logs */
    val errorInterceptor = ErrorInterceptor(context, gson, threadHelper, analyticsManager)

    /**
     * The connect timeout is 3 seconds while reads and writes get 30, so an unreachable host fails
     * quickly but slow responses are still allowed.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(gson))
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(OkHttpClient.Builder()
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(3, TimeUnit.SECONDS)
            .cache(httpCache)
            .apply {
                // Application interceptors run in the order they are added, so apiInterceptor sees
                // each request first and the Chucker interceptor last, and responses pass back
                // through them in reverse.
                addInterceptor(apiInterceptor)
                addInterceptor(errorInterceptor)
                addInterceptor(cacheInterceptor)
                addInterceptor(
                    ChuckerInterceptor(
                        context = context
                    )
                )
            }
            .build()
        ).build()

    /**
     * Looks the class up in serviceCache and calls retrofit.create only on a miss, so repeated
     * calls with the same interface return the same instance.
     */
    fun <T> getService(serviceClass: Class<T>): T {
        var service = serviceCache[serviceClass]
        if (service == null) {
            service = retrofit.create(serviceClass) as Any
            serviceCache[serviceClass] = service
        }
        return service as T
    }
}
