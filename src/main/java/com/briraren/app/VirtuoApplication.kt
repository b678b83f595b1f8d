package com.briraren.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.briraren.app.core.manager.AnalyticsActivityObserver
import com.briraren.app.core.manager.AnalyticsScreenNameSender
import com.briraren.app.core.manager.ShortcutHelperManager
import com.briraren.app.core.manager.car.CarConnectionNotificationCreator
import com.briraren.app.core.receiver.BatteryLevelReceiver
import com.briraren.app.core.util.ActivitiesWatcher
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import com.briraren.presentation.provider.BaseDataProvider
import com.leanplum.Leanplum
import com.leanplum.LeanplumActivityHelper
import com.callebex.sdk.OtaNotificationInterface
import com.virtuo.preparators.BuildConfig
import com.virtuo.preparators.R
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

/**
 * Application files, initializing required dependencies, observing some global part of the
 * application (current activity, etc.)
 */
class VirtuoApplication : MultiDexApplication(), OtaNotificationInterface {

    /**
     * Watches the activity lifecycle; registered in [onCreate]. It is Koin's single, so the
     * AsyncProgrammer counts the same activities.
     */
    val activitiesWatcher: ActivitiesWatcher by lazy { get<ActivitiesWatcher>() }

    /** Closes the user scope, if any, and broadcasts the kill-receiver intent. */
    @Suppress("unused")
    fun closeUserScope() {
        // getScopeOrNull returns null when no open scope has this id, so the call does not throw
        // when there is no user scope.
        getKoin().getScopeOrNull("userScope")?.close()

        // Receivers must filter on exactly this action string to learn of the close.
        sendBroadcast(Intent("com.virtuo.preparators_intent_kill_receiver"))
    }

    /**
     * Ignores the notification supplied by the SDK; [getNotification] builds its own.
     */
    override fun setNotification(notification: Notification?) {
        //the supplied notification is not used
    }

    /**
     * Builds a new notification on every call, independent of the one passed to setNotification.
     */
    override fun getNotification(): Notification {
        val context: Context = applicationContext
        val notificationIntent = Intent(context, SplashActivity::class.java)
        // Tapping starts SplashActivity in a fresh task and clears any existing one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // FLAG_IMMUTABLE is set because Android 12 and later require an explicit mutability flag.
        // Request code 0 with an equal intent gives back the same PendingIntent on each call.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // From Android O a notification must use a channel whose id matches the builder's
        // "virtuo_car". Creating an existing channel again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "virtuo_car",
                context.getText(R.string.notification_car),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            (context.getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(
                channel
            )
        }
        // For example, the text "Paired" becomes " - Paired" after the content string. Null or
        // blank text adds nothing.
        val notificationText = CarConnectionNotificationCreator
            .notificationText
            .takeIf { it.isNullOrBlank().not() }
            ?.let { " - $it" }
            .orEmpty()
        return NotificationCompat.Builder(
            context,
            "virtuo_car"
        ).apply {
            setSmallIcon(R.drawable.ic_stat_notification)
            setContentText(
                context.getString(R.string.notification_content) + notificationText
            )
            // The notification is ongoing, so the user cannot swipe it away.
            setOngoing(true)
            setColor(ContextCompat.getColor(context, R.color.grey))
            // Set the intent that will fire when the user taps the notification
            setContentIntent(pendingIntent)
        }.build()
    }

    override fun onCreate() {
        super.onCreate()
        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Initialize the Leanplum SDK.
        Leanplum.setApplicationContext(this)

        LeanplumActivityHelper.enableLifecycleCallbacks(this)

        // Koin must be started before any getKoin or get call below.
        startKoin(StartKoinDeclaration(this@VirtuoApplication))

        // The scopes are created up front. The observer below asks for the same environmentScope
        // id and gets this instance back.
        getKoin().getOrCreateScope("environmentScope", named("Environment"))
        getKoin().getOrCreateScope("userScope", named("User"))

        registerActivityLifecycleCallbacks(
            AnalyticsActivityObserver(
                listOf(
                    KoinJavaComponent.getKoin()
                        .getOrCreateScope("environmentScope", named("Environment"))
                        .get<AnalyticsScreenNameSender>()
                ),
                true,
                BuildConfig.APPLICATION_ID == "com.virtuo.preparators"
            )
        )

        registerActivityLifecycleCallbacks(activitiesWatcher)

        // Undeliverable RxJava errors go to this handler instead of the default, which passes them
        // to the thread's uncaught exception handler.
        // The exception is recorded before it is logged.
        RxJavaPlugins.setErrorHandler { e ->
            CrashlyticsUtil.recordException(e)
            VLog.log("rxjava error $e")
        }

        // App shortcuts exist only from API 25, and this get instantiates the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            get<ShortcutHelperManager>()
        }
        val filterBattery = IntentFilter()
        filterBattery.addAction(Intent.ACTION_BATTERY_LOW)
        filterBattery.addAction(Intent.ACTION_BATTERY_OKAY)
        registerReceiver(BatteryLevelReceiver(), filterBattery)
    }

    override fun onTerminate() {
        super.onTerminate()
        unregisterActivityLifecycleCallbacks(activitiesWatcher)
    }

    companion object {

        /**
         * Returns an instance of the [VirtuoApplication] from a [BaseDataProvider].
         *
         * @throws RuntimeException Unable to get the underlying real application.
         */
        fun fromPresenter(
            provider: BaseDataProvider<*>
        ): VirtuoApplication = provider.presenter.activity?.application.let {
            // An application of any other type throws here instead of being returned.
            it as? VirtuoApplication ?: throw RuntimeException("Invalid Application")
        }
    }
}
