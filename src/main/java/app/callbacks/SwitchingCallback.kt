package app.callbacks

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.briraren.app.core.manager.car.NetworkError
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.util.NetworkUtil

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.plugins.RxJavaPlugins

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Shared callback object: [TO_APPLY] is set by the constructor and selects
 * which behaviour each interface method runs on the wrapped [target].
 * Only the ACCM car connector's backend check (26) is handled here.
 */
@Suppress("UNCHECKED_CAST")
class SwitchingCallback private constructor(
    val TO_APPLY: Int = 0,
    val target: Any
) : SingleOnSubscribe<Any?> {

    constructor(connector: AccmCarConnector) : this(TO_APPLY = 26, target = connector)

    override fun subscribe(emitter: SingleEmitter<Any?>) {
        val connector = target as AccmCarConnector
        val ctx = connector.context
        var success = false
        // Success requires both an available network and a 2xx reply to a HEAD request on
        // the backend's host plus "/init". Any IOException counts as failure.
        if (NetworkUtil.isNetworkAvailable(ctx)) {
            try {
                // The host of the environment the app talks to (its base URL setting, which
                // starts as default_base_url), not the fixed default.
                val url = URL(URL(connector.restServiceProvider.baseUrl), "/init")
                val request: Request = Request.Builder()
                    .url(url)
                    .head()
                    .build()

                // Connect, write and read are each capped at one second, so an unreachable
                // host fails fast.
                val client: OkHttpClient = OkHttpClient.Builder()
                    .writeTimeout(1, TimeUnit.SECONDS)
                    .readTimeout(1, TimeUnit.SECONDS)
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .build()
                success = FirebasePerfOkHttpClient.execute(
                    client.newCall(
                        request
                    )
                ).isSuccessful
            } catch (e: IOException) {
                success = false
            }
        }
        if (!success) {
            val error = NetworkError()
            // When tryOnError refuses the error and returns false, it goes to RxJavaPlugins.onError
            // instead of being dropped.
            if (!emitter.tryOnError(error)) {
                RxJavaPlugins.onError(error)
            }
        } else {
            emitter.onSuccess(true)
        }
    }
}
