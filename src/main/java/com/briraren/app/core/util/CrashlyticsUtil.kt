/*
 * Sends log messages, exceptions, user ids and custom keys to FirebaseCrashlytics through static
 * companion functions. The short alias names forward to the numbered versions that do the work.
 * Every call fetches the instance again through the getter.
 */
package com.briraren.app.core.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsUtil {
	companion object {
		// Get instance of FirebaseCrashlytics
		val crashlyticsInstance: FirebaseCrashlytics
			get() = FirebaseCrashlytics.getInstance()

		fun logMessage(message: String?) {
			// Null messages are dropped before they reach either the local log or Crashlytics.
			if (message == null) return
			VLog.error(message)
			crashlyticsInstance.log(message)
		}

		// The names the callers use for the members below.
		fun log(message: String?) = logMessage(message)
		fun logException(e: Throwable?) = recordException2(e)
		fun recordException(e: Throwable?) = recordException2(e)
		fun setCustomKey(key: String, value: Any) = setCustomKey2(key, value)

		fun recordException2(e: Throwable?) {
			// A null throwable is ignored without any report.
			if (e != null) crashlyticsInstance.recordException(e)
		}

		fun setUserId2(userId: String) {
			VLog.error("Setting user identifier to value = $userId")
			crashlyticsInstance.setUserId(userId)
		}

		fun setCustomKey2(key: String, value: Any) {
			VLog.error("We add custom Key/Value '$key'=$value")
			// Crashlytics has typed overloads, and this picks the matching one so the key keeps
			// its type. Any other value, such as a List, is stored as its toString() text.
			when (value) {
				is Int -> {
					crashlyticsInstance.setCustomKey(key, value)
				}
				is Boolean -> {
					crashlyticsInstance.setCustomKey(key, value)
				}
				is Double -> {
					crashlyticsInstance.setCustomKey(key, value)
				}
				is Float -> {
					crashlyticsInstance.setCustomKey(key, value)
				}
				is Long -> {
					crashlyticsInstance.setCustomKey(key, value)
				}
				is String -> {
					crashlyticsInstance.setCustomKey(key, value)
				}
				else -> {
					crashlyticsInstance.setCustomKey(key, value.toString())
				}
			}
		}
	}

}
