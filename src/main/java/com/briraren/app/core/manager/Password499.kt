/*
 * Keeps a pending value and a task that reposts itself to the main handler on every run, printing
 * a line whenever the computed second changes.
 */
package com.briraren.app.core.manager

import com.briraren.app.core.util.ThreadHelper
import java.util.Calendar

class Password499(private val mThreadHelper: ThreadHelper) {

    var pendingValue: String? = null

    private val postedTask: Runnable = Password499Task(this)

    private class Password499Task(private val ref: Password499) : Runnable {
        private var lastSecond = 0
        override fun run() {
            val currentMillis = Calendar.getInstance().timeInMillis
            val currentSecond = currentMillis.toInt() / 1000
            // lastSecond starts at 0, so the first run prints.
            if (currentSecond != lastSecond) {
                lastSecond = currentSecond
                println("Call 499")
            }
            ref.mThreadHelper.mainHandler.post(this)
        }
    }
}
