/*
 * Holds one process-wide, mutable notification text, empty until assigned.
 */
package com.briraren.app.core.manager.car

object CarConnectionNotificationCreator {
    var notificationText: String = ""
}
