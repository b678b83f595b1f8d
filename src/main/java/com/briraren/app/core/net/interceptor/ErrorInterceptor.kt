/*
 * Turns failed HTTP exchanges into APIException. intercept passes a successful response through
 * unchanged. A 504 closes the response and raises a network error. Any other failure reads the
 * body and parses it with Gson into an ErrorResponse, which supplies the message. A 401 first runs
 * handleUnauthorized, which logs the user out and posts a session-expired dialog on the main
 * thread.
 */
package com.briraren.app.core.net.interceptor

import android.app.Application
import android.content.Context

import com.google.gson.Gson
import com.briraren.app.SessionExpiredRunnable
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.model.server.ErrorResponse
import com.briraren.app.core.net.APIException
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.ThreadHelper
import com.virtuo.preparators.R

import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.Interceptor
import okhttp3.Response

import org.joda.time.DateTime

/**
 * Interceptor responsible for catching errors at the HTTP layer and improving them.
 *
 * It transfers them in APIException with more important and useful data than a normal exception.
 */
@Suppress("TooGenericExceptionCaught") // Exceptions do not only occur with okhttp3 network related and throwables.
open class ErrorInterceptor(
	context: Context,
	private val gson: Gson,
	private val threadHelper: ThreadHelper,
	private val analyticsManager: AnalyticsManager,
) : Interceptor {
	private val contextRef = WeakReference(context)
	/**
	 * Stays null until set from outside; while null or cleared, a 401 skips logout but still posts
	 * the dialog.
	 */
	var userManagerRef: WeakReference<UserManager>? = null

	open fun handleUnauthorized(response: ErrorResponse?, requestPath: String) {
		CrashlyticsUtil.logMessage("401 on path=$requestPath")
		analyticsManager logout "automatic"

		val userManager = userManagerRef?.get()
		val user = userManager?.user

		// Logout
		contextRef.get()?.let {
			// Logout runs only when both the context and the user manager are still reachable.
			userManagerRef?.get()?.logout(it)
		}

		val pex = response?.errorData?.get("model")
		val countryCode = response?.errorData?.get("country_code")
		val date = response?.errorData?.get("login_date")
		// Missing error data or no current user leads to the same dialog as the complete case.
		if (pex == null || countryCode == null || date == null || user == null) postErrorDialog()
		else {
			DateTime.parse(date)
			postErrorDialog()
		}
	}

	private fun postErrorDialog() {
		// Posted to the main thread, even without an application
		val application = contextRef.get()?.applicationContext as? Application
		threadHelper.mainHandler.post(SessionExpiredRunnable(application))
	}

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val context = contextRef.get()

		try {
			val response = chain.proceed(request)
			if (response.isSuccessful) return response

			if (response.code == 504) {
				// no network/cached response
				response.close()
				throw APIException.networkError(context, null, response.code)
			}

			val body = response.body
			// A null body yields null here, and Gson then returns null, so errorResponse is null
			// without an exception.
			val responseBody = body?.string()

			val errorResponse: ErrorResponse? = try {
				gson.fromJson(responseBody, ErrorResponse::class.java)
			} catch (e: Exception) {
				null
			}

			if (response.code == 401) {
				handleUnauthorized(errorResponse, chain.request().url.encodedPath)
			}

			// If parsing gave no error text, the localized fallback is used; with no context as
			// well, the message is null.
			val message = errorResponse?.error ?: context?.getString(R.string.unexpected_error)
			throw APIException(message,
					null,
					statusCode = response.code,
					errorBody = errorResponse,
					url = response.request.url.toString(),
					response = response,
					kind = APIException.Kind.BUSINESS)
		}
		catch (throwable: Throwable) {
			// APIExceptions thrown above are caught here and rethrown unchanged. IOExceptions from
			// proceed or from reading the body become network errors with no status code.
			when (throwable) {
				is APIException -> throw throwable
				is IOException -> throw APIException.networkError(context, throwable, null)
				else -> throw APIException.unexpectedError(context, throwable)
			}
		}
	}
}
