package com.briraren.app.core.model

import com.briraren.app.core.model.server.Convoy
import java.io.Serializable

/**
 * A wrapper class in charge of Serialize/Deserialize the saved jobs of the user.
 */
data class SavedJobs(
    private var declinedJobs: MutableList<String>? = null,
    private var savedConvoys: MutableList<Convoy>? = null,
    private var savedMissions: MutableList<InterventionJobItem>? = null,
) : Serializable {


    /**
     * Set a single job as saved on the current object.
     *
     * @param job the job to save
     * @param doOverwrite should we overwrite the value of the job if it was already saved ? Defaults to true. Set to false if your job is already to the newest value.
     */
    fun saveJob(job: JobInterface, doOverwrite: Boolean = true) {
        if (job is Convoy) {
            // The index is taken before the list exists; a null list yields -1, so the job is
            // appended to the fresh list.
            val index = savedConvoys?.indexOfFirst { it.id == job.id } ?: -1
            if (savedConvoys == null) savedConvoys = arrayListOf()
            // Matching is by id only; if several entries share an id, only the first one is
            // overwritten.
            if (index == -1) savedConvoys?.add(job)
            else if (doOverwrite) savedConvoys?.set(index, job)
        } else if (job is InterventionJobItem) {
            val index = savedMissions?.indexOfFirst { it.id == job.id } ?: -1
            if (savedMissions == null) savedMissions = arrayListOf()
            if (index == -1) savedMissions?.add(job)
            else if (doOverwrite) savedMissions?.set(index, job)
        }
    }

    /**
     * Save a list of jobs compatible with a [SavedJobs] object.
     *
     * @param jobs The job(s) to save.
     * @param doOverwrite should we overwrite the value of the job if it was already saved ? Set to false if your job is already to the newest value.
     */
    fun saveJobs(jobs: List<JobInterface>, doOverwrite: Boolean) {
        // Within one batch, a repeated id is added once, then replaced by later copies only when
        // doOverwrite is true.
        jobs.forEach {
            if (it is Convoy) {
                val index = savedConvoys?.indexOfFirst { c -> c.id == it.id } ?: -1
                if (savedConvoys == null) savedConvoys = arrayListOf()
                if (index == -1) savedConvoys?.add(it)
                else if (doOverwrite) savedConvoys?.set(index, it)
            } else if (it is InterventionJobItem) {
                val index = savedMissions?.indexOfFirst { m -> m.id == it.id } ?: -1
                if (savedMissions == null) savedMissions = arrayListOf()
                if (index == -1) savedMissions?.add(it)
                else if (doOverwrite) savedMissions?.set(index, it)
            }
        }
    }

    /**
     * Add a job to the Declined By User list.
     *
     * @param job The job to add to the Declined list. This job will be used only for comparison.
     */
    fun addDeclinedJob(job: JobInterface) {
        // There is no duplicate check, so the same id can be stored several times; removeDeclined
        // drops every copy.
        if (declinedJobs == null) declinedJobs = arrayListOf()
        declinedJobs?.add(job.id)
    }

    /**
     * Get a list of all the saved jobs.
     *
     * @return A list of all saved jobs.
     */
    fun getAllJobs(): List<JobInterface> {
        // Returns a new list with convoys before missions; changing it does not touch the saved
        // lists.
        return mutableListOf<JobInterface>().apply {
            savedConvoys?.let { addAll(it) }
            savedMissions?.let { addAll(it) }
        }
    }

    /**
     *Check whether a job is declined by user.
     *
     * @return a [Boolean]
     */
    fun isDeclined(job: JobInterface): Boolean {
        // A null list means nothing was declined, giving false.
        return (declinedJobs?.contains(job.id) == true)
    }

    /**
     * Check whether this [SavedJobs] object holds no declined nor saved jobs.
     *
     * @return true if this object is empty
     */
    fun isEmpty(): Boolean {
        // Null and empty lists both count as empty.
        return (declinedJobs.isNullOrEmpty() && savedConvoys.isNullOrEmpty() && savedMissions.isNullOrEmpty())
    }

    /**
     * Remove a completed job (= when finished to run).
     *
     * @param job The job to remove from the local jobs.
     */
    fun removeCompleted(job: JobInterface) {
        // Jobs of any other type are ignored.
        if (job is InterventionJobItem) {
            savedMissions?.removeAll { it.id == job.id }
        } else if (job is Convoy) {
            savedConvoys?.removeAll { it.id == job.id }
        }
    }

    /**
     * Remove all given jobs from saved jobs.
     *
     * @param jobs List of all jobs to remove.
     */
    fun removeCompleted(jobs: List<JobInterface>) {
        // Every entry whose id is in the batch is removed, duplicates included; a type absent from
        // the batch is not scanned.
        jobs.filterIsInstance<InterventionJobItem>().takeIf { it.isNotEmpty() }?.map(JobInterface::id)?.let {
                interventionIdsToRemove -> savedMissions?.removeAll { interventionIdsToRemove.contains(it.id) }
        }
        jobs.filterIsInstance<Convoy>().takeIf { it.isNotEmpty() }?.map(JobInterface::id)?.let {
                convoyIdsToRemove -> savedConvoys?.removeAll { convoyIdsToRemove.contains(it.id)}
        }
    }

    /**
     * Remove a declined job.
     *
     * @param job Declined job to remove.
     */
    fun removeDeclined(job: JobInterface) {
        declinedJobs?.removeAll { it == job.id }
    }

}
