package com.briraren.app.core.net.interceptor

import android.content.Context
import android.text.TextUtils

import com.briraren.app.core.util.NetworkUtil
import com.briraren.app.core.util.VLog

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor that caches response, usefull when offline.
 */
class CacheInterceptor(context: Context) : Interceptor {
	private val contextRef = WeakReference(context)
	var cacheDisabled = false

	private fun applyCacheControl(requestBuilder: Request.Builder, quick: Boolean) {
		// Quick mode accepts a cached copy up to 4 minutes stale and may still use the network.
		// Otherwise only the cache is read, up to 28 days stale, and OkHttp answers 504 when
		// nothing is stored.
		val cacheControl = (
				if (quick)
					CacheControl.Builder().maxStale(4, TimeUnit.MINUTES)
				else
					CacheControl.Builder().maxStale(28, TimeUnit.DAYS).onlyIfCached()
				).build()
		requestBuilder.cacheControl(cacheControl)
	}

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response = with(chain.request().newBuilder()) {
		// Any non-empty header_no_cache value passes the request through untouched, even while
		// offline.
		if (cacheDisabled ||
				!chain.request().header("header_no_cache").isNullOrEmpty()
		) {
			// Do not intercept
			return@with chain.proceed(build())
		}

		// We decide to use the cache or not
		return@with if ((chain.request().header("header_cache").isNullOrEmpty()
						&& chain.request().header("header_cache_quick").isNullOrEmpty())
				&& contextRef.get()?.let {
					// Without a context, the network is considered available
					NetworkUtil.isNetworkAvailable(it)
				} != false
		) {
			// We do not want to use cache, klassic Response
			VLog.debug("useCache() => false, request ${chain.request()} on method ${chain.request().method}")
			try {
				chain.proceed(build())
			} catch (e: IOException) {
				// Only GET retries from the cache. Other methods rethrow the original IOException.
				if (chain.request().method == "GET") {
					// GET requests fall back to the cache
					applyCacheControl(this, false)
					// The header_cache header lets callers tell that the response came through the
					// cache path.
					chain.proceed(build()).newBuilder()
							.addHeader("header_cache", "true")
							.build()
				} else throw e
			}
		} else {
			// We want to use cache
			VLog.debug("useCache() => true, request ${chain.request()} on method ${chain.request().method}")
			// Quick mode is chosen only when header_cache_quick is non-empty. A plain header_cache
			// value gives cache-only.
			applyCacheControl(this, !TextUtils.isEmpty(chain.request().header("header_cache_quick")))
			chain.proceed(build()).newBuilder()
					.addHeader("header_cache", "true")
					.build()
		}
	}
}
