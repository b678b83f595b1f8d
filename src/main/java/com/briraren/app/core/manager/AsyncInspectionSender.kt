/*
 * Keeps a per-user queue of inspection status requests, saved as JSON in shared preferences, and
 * sends them to the server one at a time. The constructor reloads the saved queue, add and
 * sendInspectionStatus append and save, and flush posts the first queued request on a background
 * thread. On success flush removes the request, marks it sent and calls itself for the next one.
 * On failure it either drops the request or leaves it queued and starts the programmer's idle
 * timer, and each send attempt also schedules the AsyncProgrammerService job.
 */
package com.briraren.app.core.manager

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.JsonSyntaxException
import com.briraren.app.core.bus.event.AsyncSenderEvent
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.net.APIException
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.InspectionService
import com.briraren.app.core.service.AsyncProgrammerService
import com.briraren.app.core.service.JobServiceUtil
import com.briraren.app.core.util.AppScope
import com.briraren.app.core.util.Json
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AsyncInspectionSender(
    val preference: VPreference,
    val restServiceProvider: RestServiceProvider,
    var userManager: UserManager,
    val context: Context,
    val asyncImageManager: AsyncImageManager
) : IAsyncInspectionSender {

    /**
     * Wraps the saved queue in a named JSON field; the map is nullable because Gson leaves it null
     * when the stored JSON lacks that field.
     */
    data class SavedInspectionRequests(val inspectionStatusChange: MutableMap<String, List<InspectionStatusRequest>>?)

    /**
     * Queued requests keyed by interventionOrConvoyId, each list in queue order; mutableMapOf
     * keeps key insertion order, so the earliest-added job is sent first.
     */
    val pendingRequests = mutableMapOf<String, List<InspectionStatusRequest>>()
    val json = Json()
    var programmer: AsyncProgrammer? = null

    /**
     * Set just before a send is launched and cleared when it ends, whether it succeeds or fails,
     * so flush calls made meanwhile return early.
     */
    var isSending = false
    override val isRunning: Boolean
        get() = isSending

    override val hasPending: Boolean
        get() = pendingRequests.isNotEmpty()

    init {
        // The key includes the current user's id, so each user has a separate saved queue; a
        // missing or blank value leaves the queue empty.
        val pref = inspectionPreferences().getString(pendingListKey, null)
        pref.takeIf { !it.isNullOrBlank() }?.let { response ->
            pendingRequests.clear()

            var savedRequests: SavedInspectionRequests? = null
            try {
                // Malformed JSON is only logged, and the queue then starts empty.
                savedRequests = json.gson.fromJson(response, SavedInspectionRequests::class.java)
            } catch (e: JsonSyntaxException) {
                VLog.logThrowable(e)
            }

            savedRequests?.inspectionStatusChange?.let { pendingRequests.putAll(it) }
        }
    }

    @SuppressLint("CheckResult")
    override fun flush() {
        // With nothing to send, only an AsyncSenderEvent is emitted on the programmer's bus (if a
        // programmer is set), and no job is scheduled.
        if (pendingRequests.isEmpty()) {
            programmer?.rxBus?.subject?.onNext(AsyncSenderEvent())
            return
        }

        // No new send starts while one is in flight or while the user manager reports no
        // connection; the request stays queued.
        if (isSending || !userManager.isConnected()) {
            return
        }

        // Takes the first request of the first job in the map; it leaves the queue only after a
        // success or a definitive error.
        val request = pendingRequests.values.flatten().firstOrNull() ?: return
        isSending = true

        // launch returns at once, so the job scheduling below runs before this send completes.
        AppScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    // Mission-end requests go to the inspection endpoint; convoy check-in,
                    // check-out and UNKNOWN stages go to the convoyer endpoint.
                    when (request.jobStage) {
                        InspectionStatusRequest.JobStage.MISSION_ENDED -> {
                             restServiceProvider.getService(InspectionService::class.java)
                                .inspection(request)
                        }

                        InspectionStatusRequest.JobStage.CONVOY_CHECKIN,
                        InspectionStatusRequest.JobStage.CONVOY_CHECKOUT,
                        InspectionStatusRequest.JobStage.UNKNOWN -> {
                            restServiceProvider.getService(InspectionService::class.java)
                                .inspectionConvoyer(request)
                        }
                    }
                }


                // Each returned image's sha1 is passed with its server id to the image manager.
                response?.images?.forEach {
                    asyncImageManager.updatePictureId(it.sha1, it.id)
                }
                // A non-null image list, even an empty one, triggers the next picture upload;
                // otherwise the programmer's idle timer is started.
                if (response?.images != null) {
                    asyncImageManager.sendNextPicture()
                } else {
                    programmer?.notifyIdle()
                }
                markTorreTixSent(request)
                removeRequest(request)
                // isSending must be cleared before the recursive flush, or that call would return
                // at once; the recursion ends when the queue is empty.
                isSending = false
                flush()
            }

            catch (e: Exception) {
                // Cleared first so the flush after a dropped request, and later retries, are not
                // blocked.
                isSending = false

                // Only an APIException can make the error definitive; any other exception leaves
                // the request queued for a later try.
                var isErrorDefinitive = false


                if (e is APIException) {
                    val errorBody = e.errorBody

                    // An error body that forbids retrying drops the request at once, whatever the
                    // retry count.
                    if (errorBody != null && !errorBody.canRetry()) {
                        isErrorDefinitive = true
                    } else {
                        // The count is kept in the default preferences under a key built from job
                        // id and stage, so all requests of one job and stage share one counter.
                        val retryKey = "retry_${request.interventionOrConvoyId}${request.jobStage}"
                        val currentRetries =
                            preference.getDefaultPreferences().getInt(retryKey, 0)

                        // The request is dropped once it has failed 5 times
                        if (currentRetries == 5) {

                            isErrorDefinitive = true

                        } else {
                            // Network failures do not count, so those are retried without limit;
                            // starting at 0, five non-network failures raise the count to 5 and
                            // the sixth drops the request.
                            if (!e.isNetwork) {
                                preference.getDefaultPreferences().edit()
                                    .putInt(retryKey, currentRetries + 1).apply()
                            }
                        }
                    }
                }


                // Dropping removes the request, saves the queue and moves on to the next one;
                // otherwise the request stays first in line and the idle timer is started.
                if (isErrorDefinitive) {

                    removeRequest(request)
                    flush()
                } else {

                    programmer?.notifyIdle()
                }
            }
        }
        // The persisted job, which needs any network, is scheduled on each send attempt; its id
        // comes from JobServiceUtil.serviceIds, and the !! throws if the service has no entry
        // there.
        val jobScheduler = ComponentName(context, AsyncProgrammerService::class.java)
        val jobManager =
            context.getSystemService("jobscheduler") as JobScheduler
        val myJobInfo =
            JobInfo.Builder(
                JobServiceUtil.serviceIds[AsyncProgrammerService::class.java]!!.toInt(),
                jobScheduler
            )
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build()

        // Only a successful schedule is logged; a failure result is ignored.
        if (jobManager.schedule(myJobInfo) == JobScheduler.RESULT_SUCCESS) {
            VLog.logMessage("Job scheduled successfully!")
        }
    }

    /** Queues an inspection behind the others of the same job and stores the queue. */
    fun add(request: InspectionStatusRequest) {
        val id = request.interventionOrConvoyId
        // The + operator builds a new list rather than changing the stored one, and the whole
        // queue is saved after every add.
        pendingRequests[id] = pendingRequests[id].orEmpty() + request
        saveRequests()
    }

    /** Queues an inspection and starts sending (the job detail's end of job). */
    fun sendInspectionStatus(request: InspectionStatusRequest) {
        add(request)
        flush()
    }

    /**
     * Matches by identity, or by equal non-null eventAt so a copy also matches; an unknown request
     * leaves the queue unchanged and unsaved, and a job whose list becomes empty is removed from
     * the map.
     */
    private fun removeRequest(request: InspectionStatusRequest) {
        val inspectionId = request.interventionOrConvoyId
        val requests = pendingRequests[request.interventionOrConvoyId]

        requests?.takeIf { it.isNotEmpty() }?.let {
            val list = requests.toMutableList()
            val requestIndex = list.indexOfFirst { it === request || (it.eventAt != null && it.eventAt == request.eventAt) }
            if (requestIndex == -1) return

            list.removeAt(requestIndex)
            if (list.isEmpty()) {
                pendingRequests.remove(inspectionId)
            } else {
                pendingRequests[inspectionId] = list
            }

            saveRequests()
        }
    }

    /**
     * Computed on every access, so a change of user switches which saved queue is read and
     * written.
     */
    private val pendingListKey: String
        get() = "_pref_list_inspection_to_send${userManager.user?.id ?: ""}"

    /** The queue's own preferences file, where the sent marks are kept too. */
    val preferences: SharedPreferences
        get() = inspectionPreferences()

    private fun inspectionPreferences(): SharedPreferences {
        return preference.getPreferences("_pref_async_inspection")
    }

    /**
     * Key of the sent mark that markTorreTixSent writes, one per job id and stage.
     */
    fun keyOf(request: InspectionStatusRequest): String {
        return "pref_sent_damage_report_${request.interventionOrConvoyId}_${request.jobStage}"
    }

    /**
     * Reads a flag under a key built from the request's hash code, defaulting to false when
     * absent.
     */
    fun isSent(request: InspectionStatusRequest): Boolean {
        return inspectionPreferences().getBoolean(
            "pref_sent_found_items_${request.interventionOrConvoyId}_${request.hashCode()}",
            false
        )
    }


    /**
     * Serialises the whole map on every change; the KTX edit applies asynchronously.
     */
    private fun saveRequests() {
        inspectionPreferences().edit {
            putString(pendingListKey, json.gson.toJson(SavedInspectionRequests(pendingRequests)))
        }
    }

    fun markTorreTixSent(inspectionStatusRequest: InspectionStatusRequest) {
        inspectionPreferences().edit {
            putBoolean(keyOf(inspectionStatusRequest), true)
        }
    }
}
