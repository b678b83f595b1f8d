package com.briraren.app.core.manager

import com.briraren.app.core.events.Event
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.SavedJobs
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VPreference
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Keeps the user's jobs (accepted, started and declined ones, and the ids of declined ones) and writes them
 * to the preferences as a [SavedJobs] JSON after each change, so they are there at the next start.
 */
class JobManager(
    private val preference: VPreference,
    private val gson: Gson
) {
    private val saved: SavedJobs = restore()

    private val mutableEvents = MutableSharedFlow<Event<JobEvent>>(extraBufferCapacity = 64)

    /** Every change to the saved jobs, for the screen that shows the job. */
    val events: Flow<Event<JobEvent>> = mutableEvents.asSharedFlow()

    /** The same changes, for the job list. */
    val publicEvents: Flow<Event<JobEvent>> = mutableEvents.asSharedFlow()

    /** The saved jobs, convoys first. */
    val jobs: List<JobInterface>
        get() = synchronized(saved) { saved.getAllJobs() }

    val savedJobs: List<JobInterface>
        get() = jobs

    fun findJob(id: String?): JobInterface? = id?.let { jobs.firstOrNull { job -> job.id == it } }

    fun retrieveJob(id: String): JobInterface? = findJob(id)

    /** Saves the job (replacing the saved copy with the same id) and tells the listeners. */
    fun updateJob(job: JobInterface, broadcast: Boolean = true) {
        synchronized(saved) { saved.saveJob(job) }
        persist()
        if (broadcast) mutableEvents.tryEmit(Event(JobEvent.JobUpdated(job.id)))
    }

    /** An accepted job is kept and no longer counts as declined. */
    fun accept(job: JobInterface) {
        synchronized(saved) { saved.removeDeclined(job) }
        updateJob(job)
    }

    /** A job the user gave up is marked declined and kept with the saved jobs, where the lists find it declined. */
    fun decline(job: JobInterface) {
        job.jobStatus = JobInterface.Status.DECLINED
        synchronized(saved) {
            saved.addDeclinedJob(job)
            saved.saveJob(job)
        }
        persist()
        mutableEvents.tryEmit(Event(JobEvent.JobUpdated(job.id)))
    }

    fun addToDeclined(job: JobInterface) {
        synchronized(saved) { saved.addDeclinedJob(job) }
        persist()
    }

    fun removeDeclined(job: JobInterface) {
        synchronized(saved) { saved.removeDeclined(job) }
        persist()
    }

    fun isDeclined(job: JobInterface): Boolean = synchronized(saved) { saved.isDeclined(job) }

    /** Drops every saved job that is completed. */
    fun removeCompleted() {
        synchronized(saved) { saved.removeCompleted(saved.getAllJobs().filter { it.isCompleted }) }
        persist()
    }

    fun removeCompleted(job: JobInterface, broadcast: Boolean) {
        synchronized(saved) { saved.removeCompleted(job) }
        persist()
        if (broadcast) mutableEvents.tryEmit(Event(JobEvent.JobUpdated(job.id)))
    }

    /** Convoys saved by the earlier app versions, as served again by the backend. */
    fun restoreLegacyConvoys(convoys: List<Convoy>) {
        synchronized(saved) { saved.saveJobs(convoys, false) }
        persist()
        broadcastChange()
    }

    fun broadcastChange() {
        mutableEvents.tryEmit(Event(JobEvent.JobsChanged))
    }

    private fun restore(): SavedJobs {
        val json = preference.defaultPreferences.getString(PREF_SAVED_JOBS, null) ?: return SavedJobs()
        return try {
            gson.fromJson(json, SavedJobs::class.java) ?: SavedJobs()
        } catch (e: Exception) {
            CrashlyticsUtil.recordException(e)
            SavedJobs()
        }
    }

    private fun persist() {
        val json = synchronized(saved) { gson.toJson(saved) }
        preference.defaultPreferences.edit().putString(PREF_SAVED_JOBS, json).apply()
    }

    /** What changed in the saved jobs. */
    sealed class JobEvent {
        class JobUpdated(val jobId: String) : JobEvent()
        object JobsChanged : JobEvent()
    }

    companion object {
        const val PREF_SAVED_JOBS = "_pref_saved_jobs"
    }
}
