package com.callebex.sdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.callebex.sdk.core.tool.OtaLogger;

import java.util.Objects;

import timber.log.Timber;

/**
 * Base Keycore application
 */
public class KeycoreApplication extends Application {
    public final static int NOTIFICATION_ID = 5198913;

    private final static String NOTIFICATION_CHANNEL_ID   = "CALLEBEX_SDK_NOTIFICATION_CHANNEL_ID";
    private final static String NOTIFICATION_CHANNEL_NAME = "SDK_NOTIFICATION_CHANNEL_NAME";

    private Notification notification;

    /**
     * Add a Timber tree to receive logs.
     *
     * @param tree Timber tree.
     */
    public static void addTree(Timber.Tree tree) {
        OtaLogger.addTree(tree);
    }

    /**
     * Retrieve SDK log mode
     *
     * @return True if using debug mode
     */
    public static boolean isInDebugMode() {
        return OtaLogger.isInDebugMode();
    }

    /**
     * Set the SDK in debug mode or not
     *
     * @param debug Is in debug mode ?
     */
    public static void setDebugMode(boolean debug) {
        OtaLogger.setDebugMode(debug);
    }

    /**
     * Retrieve SDK notification
     *
     * @return Notification
     */
    public Notification getNotification() {
        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int runtimeVersion = Build.VERSION.SDK_INT;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                                                                            NOTIFICATION_CHANNEL_ID);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (runtimeVersion >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                                            NOTIFICATION_CHANNEL_NAME,
                                            NotificationManager.IMPORTANCE_DEFAULT)

            );
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        notification = builder.build();
    }

    /**
     * Set the notification used by the SDK.
     *
     * @param notification Notification
     */
    public void setNotification(Notification notification) {
        this.notification = Objects.requireNonNull(notification,
                                                   "Notification object cannot be null");
    }
}
