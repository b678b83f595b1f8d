package com.briraren.app

import android.app.Application
import android.content.Intent

/**
 * Posted by the error interceptor once a 401 has logged the user out: starts the app again from its
 * launcher screen on a fresh task, so the user lands on the login instead of a screen of the closed
 * session. Does nothing without an application.
 */
class SessionExpiredRunnable(private val application: Application?) : Runnable {
    override fun run() {
        val app = application ?: return
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        app.startActivity(intent)
    }
}
