package com.briraren.app.core.net.interceptor

import android.content.Context
import android.os.Build

import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.net.NetworkLogException
import com.briraren.app.core.util.CrashlyticsUtil
import com.virtuo.preparators.BuildConfig
import com.virtuo.preparators.R

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.regex.Pattern

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that adds properties to all requests for the API.
 */
open class VirtuoAPIInterceptor(
	context: Context,
	private val deviceManager: DeviceManager,
	private val errorResponseCodes: List<Int>,
) : Interceptor {
	private val contextRef = WeakReference(context)
	/**
	 * Until this is set, no Cookie header is sent and sign-in cookies are not saved.
	 */
	var userManagerRef: WeakReference<UserManager>? = null

	fun getUserManager(): UserManager? = userManagerRef?.get()

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response = with(chain.request().newBuilder()) {
		// Add cookies
		getUserManager()?.sessionCookie?.let { addHeader("Cookie", it) }

		// Add locale identifier
		contextRef.get()?.getString(R.string.locale_identifier)?.let { addHeader("Accept-Language", it) }
		// This header is sent only while a pending value exists.
		getUserManager()?.password499?.pendingValue?.let { addHeader("x-password-499", it) }

		// Add user-agent
		contextRef.get()?.let {
			// [Android] <appName>/<packageName> (<versionCode> - <versionName>; OS Version <androidVersion> (API level <androidAPILevel>)) <deviceModel>
			val userAgent = "[Android] " +
					it.getString(R.string.app_name) + "/" +
					BuildConfig.APPLICATION_ID + " " +
					"(19602 - 4.1.16; " +
					"OS Version ${Build.VERSION.RELEASE} " +
					"(API level ${Build.VERSION.SDK_INT})) " +
					Build.MODEL
			// Without a live context, neither the User-Agent nor the advertising header is added.
			addHeader("User-Agent", userAgent)

			// Advertising ID
			if (userManagerRef != null && userManagerRef!!.get() != null) {
				val advertisingID = "".takeIf { id -> id.isNotBlank() }
				if (advertisingID != null) {
					addHeader("X-Advertising-Id", advertisingID)
				}
			}
		}

		// Add device id
		deviceManager.deviceId?.takeIf { it.isNotBlank() }?.let { addHeader("X-Device-Id", it) }

		// Finally, execute request
		val response = chain.proceed(build()).apply {
			// Save cookies from the sign in response

			// When sign in path (/vx/preparator/auth)
			val newCookies = if (this.request.method == "POST" &&
				Pattern.compile("/v[0-9]+/preparator/auth").matcher(request.url.encodedPath).matches()
			) // Save the cookie
				// matches() needs the whole path. For example, "/v2/preparator/auth" is saved,
				// while "/v2/preparator/auth/refresh" is not.
				this.headers("Set-Cookie")
			else null
			if (newCookies != null) {
				// Handle only first cookie
				val firstCookie = newCookies.firstOrNull()
				// An empty Set-Cookie list keeps the current session cookie. Only the first cookie
				// is stored.
				if (firstCookie != null) {
					getUserManager()?.setSessionCookie(firstCookie)
				}
			}

			// Log exception if necessary
			val statusCode = this.code
			// Listed codes are reported as non-fatal, and the response is still returned
			// unchanged.
			if (errorResponseCodes.contains(statusCode)) {
				CrashlyticsUtil.setCustomKey("HttpErrorResponseCode", statusCode)
				CrashlyticsUtil.recordException(NetworkLogException(statusCode, message))
			}
		}
		response
	}
}
