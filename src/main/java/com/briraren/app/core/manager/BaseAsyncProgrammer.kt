/*
 * Drives the inspection sender and the image manager through a debounced idle timer on the main
 * handler. When neither queue is busy, notifyIdle emits an AsyncSenderEvent and restarts a
 * 30-second countdown. When the countdown fires, flushAndNotify restarts both queues if either has
 * work and calls notifyIdle again, so the cycle repeats every 30 seconds while work remains and
 * stops once both queues are empty.
 */
package com.briraren.app.core.manager

import com.briraren.app.core.bus.RxBus
import com.briraren.app.core.bus.event.AsyncSenderEvent
import com.briraren.app.core.util.ActivitiesWatcher
import com.briraren.app.core.util.ThreadHelper

open class BaseAsyncProgrammer(
    val activitiesWatcher: ActivitiesWatcher,
    val threadHelper: ThreadHelper,
    val rxBus: RxBus,
    val asyncInspectionSender: IAsyncInspectionSender,
    val asyncImageManager: AsyncImageManager,
) {
    var idleCount = 0
    private val idleRunnable = Runnable {
        flushAndNotify()
    }

    fun hasWork(): Boolean = asyncInspectionSender.hasPending || asyncImageManager.hasPendingUploads()

    fun isBusy(): Boolean = asyncInspectionSender.isRunning || asyncImageManager.uploading

    /**
     * Removing before posting keeps at most one pending run, so repeated calls push it back to 30
     * seconds after the last call; while busy, even the event is skipped.
     */
    fun notifyIdle() {
        if (isBusy()) return

        rxBus.subject.onNext(AsyncSenderEvent())
        threadHelper.mainHandler.removeCallbacks(idleRunnable)
        threadHelper.mainHandler.postDelayed(idleRunnable, 30000)
    }

    /** A picture upload failed: check again once the queues have been idle for a while. */
    fun onUploadFailed() = notifyIdle()

    /**
     * If the sender or image manager starts a transfer, the closing notifyIdle returns early and
     * the timer stays off until a later notifyIdle call.
     */
    fun flushAndNotify() {
        if (hasWork()) {
            asyncInspectionSender.flush()
            asyncImageManager.sendNextPicture()
            notifyIdle()
        }
    }


}
