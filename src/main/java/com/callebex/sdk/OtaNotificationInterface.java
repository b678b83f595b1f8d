package com.callebex.sdk;

import android.app.Notification;

/**
 * Implemented by the Application: the notification the OTA service shows while it runs in the
 * foreground.
 */
public interface OtaNotificationInterface {
    Notification getNotification();

    void setNotification(Notification notification);
}
