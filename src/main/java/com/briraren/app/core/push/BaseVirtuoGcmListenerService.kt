/*
 * Handles incoming Firebase push messages for the app and keeps the device token in sync. Each
 * message goes through a first-match dispatch: Leanplum campaigns go to the parent service,
 * Intercom pushes go to the Intercom client, and AppsFlyer uninstall pings are dropped. Anything
 * with a title and body, taken from the data map or else from the notification payload, becomes a
 * local notification built by showNotification. A refreshed token is stored under the "last_token"
 * preference, the key FCMTokenUpdater reads, and is also forwarded to Intercom and AppsFlyer.
 */
package com.briraren.app.core.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.RemoteMessage
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import com.leanplum.LeanplumPushFirebaseMessagingService
import com.virtuo.preparators.R

import io.intercom.android.sdk.push.IntercomPushClient

import org.koin.android.ext.android.inject

abstract class BaseVirtuoGcmListenerService : LeanplumPushFirebaseMessagingService() {
    /**
     * VPreference is only resolved when value is first read, which happens in onNewToken.
     */
    private val preferenceLazy: Lazy<VPreference> = inject()
    private val intercomPushClient = IntercomPushClient()

    override fun onCreate() {
        super.onCreate()
        VLog.log("GcmListener created")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        VLog.log("GcmListener received message=$message")

        // Branches are tested top to bottom and only the first match runs, so a message carrying
        // "lp_message" plus a title and body is handled by Leanplum alone, and a message with
        // title and body in its data map ignores its notification payload.
        when {
            // Leanplum message - Leanplum push campaign
            message.data.containsKey("lp_message") -> super.onMessageReceived(message)
            intercomPushClient.isIntercomPush(message.data) -> intercomPushClient.handlePush(
                application,
                message.data
            )
            // Appsflyer
            message.data.containsKey("af-uinstall-tracking") || message.data.containsKey("af-uninstall-tracking") -> {
                // Nothing to do for AppsFlyer uninstall tracking messages
            }
            // Custom content as data
            message.data.containsKey("title") && message.data.containsKey("body") -> {
                // The !! holds because the branch condition already checked that both keys are
                // present.
                val title = message.data["title"]!!
                val body = message.data["body"]!!

                // A missing "url" leaves the deep link null, so a tap opens the splash screen
                // instead.
                val url = if (message.data.containsKey("url")) message.data["url"]!! else null

                showNotification(title, body, null, url)
            }
            // Content as notification payload
            message.notification != null -> {
                // The !! repeats the branch's null check; inside this block title and body are the
                // payload's fields, not the data map's.
                with(message.notification!!) {
                    val title: String? = title
                    val body: String? = body

                    val url =
                        if (message.data.containsKey("url")) message.data["url"] else null

                    // A payload with a missing or empty title or body shows nothing.
                    if (!title.isNullOrEmpty() && !body.isNullOrEmpty()) {
                        showNotification(title, body, null, url)
                    }
                }
            }
        }
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        VLog.log("GcmListener OnNewToken")

        val preference = preferenceLazy.value
        val token = refreshedToken

        // Blank tokens are not stored, yet they are still passed to Intercom and AppsFlyer below.
        BaseVirtuoGcmListenerService.saveLastToken(preference, token)
        intercomPushClient.sendTokenToIntercom(application, token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }

    /**
     * Registers the channel, builds the tap intent and posts the notification under a fixed ID.
     */
    fun showNotification(title: String, body: String, image: Int?, deepLink: String?) {
        CrashlyticsUtil.log("Receive notification. Title -> $title, Body -> $body")

        // Ensure Android channel IDs compatibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Channels exist only from Android O; the builder below uses the same "virtuo_car" ID,
            // so the two strings must stay equal.
            val channel = NotificationChannel("virtuo_car", "Virtuo car", importance)

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // Open the app on the splash screen if no deep link. Otherwise open deep link.
        val intent = if (deepLink != null) {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(deepLink)
            }
        } else {
            Intent(this, SplashActivity::class.java)
        }
        // If the target activity is already in the task, the activities above it are finished and
        // it is brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets the intent fire only once; an explicit mutability flag is required
        // when targeting Android 12 or later.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
            )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, "virtuo_car")
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed ID 0 means each new notification replaces the one still on screen.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        fun saveLastToken(preference: VPreference, token: String) {
            // Blank tokens are skipped, so a stored token is never overwritten by an empty one.
            if (token.isBlank()) return

            // apply writes the value in the background without blocking the caller.
            preference.defaultPreferences.edit().putString("last_token", token).apply()
        }
    }
}
