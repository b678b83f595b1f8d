package app.network

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response

object CookieHeaderInterceptor : Interceptor {
    // No cookie is ever set, so requests are passed through unchanged
    private val cookie: String? = null

    /**
     * A non-empty cookie is added as a Cookie header; the !! holds because isEmpty also rejects
     * null.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        if (TextUtils.isEmpty(cookie)) chain.proceed(chain.request())
        else chain
            .request()
            .newBuilder()
            .addHeader("Cookie", cookie!!)
            .build()
            .run(chain::proceed)
}
