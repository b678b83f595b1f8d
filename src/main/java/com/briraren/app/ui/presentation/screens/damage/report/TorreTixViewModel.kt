/*
 * Keeps one damage review per car global zone for the job named by jobId. setJobId is the entry
 * point: on a new id it clears reviews and the cache, then rebuildReviews fills reviews from the
 * job's damages or from its damage reports. findOrCreateReview and allReviews read that list and
 * add an empty, unreviewed entry for any zone still missing. getDisplayReview hands out a cached
 * copy of one zone's review, and job is looked up in jobManager on every access.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.AsyncImageManager
import com.briraren.app.core.manager.AsyncInspectionSender
import com.briraren.app.core.manager.Damages
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.DamageZone
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime

class TorreTixViewModel(
    val jobManager: JobManager,
    val damages: Damages,
    val inspectionSender: AsyncInspectionSender,
    val imageManager: AsyncImageManager
) : ViewModel() {
    enum class TorreTixMode {
        CLASSIC, CAR_TOO_DAMAGED
    }

    /**
     * Empty until setJobId runs; only setJobId changes it.
     */
    var jobId: String = ""
        private set
    val events = MutableLiveData<Event<TorreTixEvent>>()

    val reviews = arrayListOf<GlobalZoneDamageReview>()
    var newDamage: NewDamage? = null
    var cachedReview: GlobalZoneDamageReview? = null
    var mode: TorreTixMode = TorreTixMode.CLASSIC

    /**
     * Returns the cached copy when it is for the same global zone, so edits to it persist across
     * calls; otherwise it builds a new review with fresh DisplayableDamage objects, so changing
     * reportStatus or damageList on the copy leaves reviews untouched. Only setJobId drops the
     * cache, so later changes to reviews for the cached zone are not seen here.
     */
    fun getDisplayReview(carGlobalZone: DamageZone.DamageGlobalZone): GlobalZoneDamageReview {
        return if (cachedReview?.carGlobalZone == carGlobalZone) cachedReview!! else {
            val raw = findOrCreateReview(carGlobalZone)
            val displayableList = raw.damageList.map { d ->
                DisplayableDamage(d.damage, d.zone, d.validatedDamages, d.totalNumber, d.reportStatus)
            }
            GlobalZoneDamageReview(raw.carGlobalZone, displayableList, raw.hasBeenReviewed).also {
                cachedReview = it
            }
        }
    }

    data class NewDamage(
        val imageUrl: String,
        val zoneId: String?,
        val typeId: String?,
        val damageIdReportedByCustomer: String?,
        val createdAt: DateTime
    ) {
        /**
         * Yields null when zoneId is null, so a new damage without a zone never becomes a Damage;
         * otherwise the record carries the literal "validated".
         */
        fun toDamage(): Damage? =
            zoneId?.let {
                Damage(
                    null,
                    imageUrl,
                    null,
                    "",
                    it,
                    typeId,
                    "validated",
                    damageIdReportedByCustomer,
                    createdAt
                )
            }
    }

    /**
     * Always four entries in the order Front, Left, Rear, Right, whatever order reviews holds;
     * missing zones are created as a side effect.
     */
    val allReviews: List<GlobalZoneDamageReview>
        get() {
            return listOf(
                findOrCreateReview(DamageZone.DamageGlobalZone.Front),
                findOrCreateReview(DamageZone.DamageGlobalZone.Left),
                findOrCreateReview(DamageZone.DamageGlobalZone.Rear),
                findOrCreateReview(DamageZone.DamageGlobalZone.Right)
            )
        }

    /**
     * The returned object is the one stored in reviews, so edits to it persist; an absent zone
     * gets an empty review with hasBeenReviewed false.
     */
    fun findOrCreateReview(carGlobalZone: DamageZone.DamageGlobalZone): GlobalZoneDamageReview {
        var review = reviews.firstOrNull { it.carGlobalZone == carGlobalZone }
        if (review == null) {
            review = GlobalZoneDamageReview(
                carGlobalZone = carGlobalZone,
                damageList = listOf(),
                hasBeenReviewed = false
            )
            reviews.add(review)
        }
        return review
    }

    val job: JobInterface?
        get() = jobManager.findJob(jobId)

    /**
     * Calling again with the current id does nothing, keeping reviews and cached edits. Without
     * damage reports the job's own damages are grouped directly; with reports, null makes
     * rebuildReviews merge report damages with validated ones. A missing job or null damages also
     * ends in the null path.
     */
    fun setJobId(jobId: String) {
        if (this.jobId != jobId) {
            this.jobId = jobId
            reviews.clear()
            cachedReview = null

            if (job?.damageReports.isNullOrEmpty()) {
                rebuildReviews(job?.damages)
            } else {
                rebuildReviews(null)
            }
        }
    }

    private fun rebuildReviews(
        /**
         * List of all damages including the already validated ones.
         */
        rejectedDamagesAtEndOfLastReport: List<Damage>?
    ) {
        // With a null argument, the damages are all reports' damages plus the job's validated
        // ones; if both are empty, four empty reviews are added and the method returns. A non-null
        // but empty list adds no review, leaving findOrCreateReview to add them on demand.
        val workingDamages = rejectedDamagesAtEndOfLastReport
            ?: run {
                reviews.clear()
                // Get rejected damages at the end of last report
                val reportedDamages = job?.damageReports
                    ?.filter { !it.damages.isNullOrEmpty() }
                    ?.takeIf { it.isNotEmpty() }
                    ?.mapNotNull { it.damages }
                    ?.flatten()
                    ?.takeIf { it.isNotEmpty() }
                // Plus the validated damages of the current job
                val validatedDamages = job?.damages
                    ?.takeIf { !job?.damageReports.isNullOrEmpty() }
                    ?.filter { it.isValidated }
                    ?.takeIf { it.isNotEmpty() }
                if (reportedDamages == null && validatedDamages == null) {
                    // No damages: one empty review per global zone
                    reviews.add(GlobalZoneDamageReview(carGlobalZone = DamageZone.DamageGlobalZone.Front, damageList = listOf()))
                    reviews.add(GlobalZoneDamageReview(carGlobalZone = DamageZone.DamageGlobalZone.Left, damageList = listOf()))
                    reviews.add(GlobalZoneDamageReview(carGlobalZone = DamageZone.DamageGlobalZone.Right, damageList = listOf()))
                    reviews.add(GlobalZoneDamageReview(carGlobalZone = DamageZone.DamageGlobalZone.Rear, damageList = listOf()))
                    return
                }
                arrayListOf<Damage>().apply {
                    reportedDamages?.let { addAll(it) }
                    validatedDamages?.let { addAll(it) }
                }
            }
        // Zone ids that damages.findZoneById cannot resolve are dropped, so their damages appear
        // in no review, and global zones without damage get no entry.
        val uniqueZoneIds = workingDamages.map { it.zoneId }.distinct()
        val uniqueZones = uniqueZoneIds.mapNotNull { damages.findZoneById(it) }
        val zonesPerGlobalZones = uniqueZones.groupBy { it.globalZone }
        zonesPerGlobalZones.forEach { (globalZone, zones) ->
            val displayableDamages = arrayListOf<DisplayableDamage>()

            // Flatten all damages for global zone
            val allDamageForGlobalZone = workingDamages.filter { d ->
                zones.any { z ->
                    z.id == d.zoneId
                }
            }
            val validatedDamagesForGlobalZone = allDamageForGlobalZone.filter { it.isValidated }
            zones.forEach { z ->
                // Get all damages for zone
                val allDamageForZone = workingDamages.filter { it.zoneId == z.id }

                // totalNumber is the same for every entry of a global zone: its count of
                // non-validated damages, so 3 damages with 1 validated give each entry 2. A
                // non-validated damage lists the other validated damages of its own zone; a
                // validated one gets an empty list and PreviouslyReported.
                allDamageForZone.forEach { d ->
                    val displayableDamage = DisplayableDamage(
                        damage = d,
                        zone = z,
                        totalNumber = allDamageForGlobalZone.size - validatedDamagesForGlobalZone.size,
                        reportStatus = if (d.isValidated) TorreTixStatus.Validated.PreviouslyReported else TorreTixStatus.NoChoice,
                        validatedDamages = if (d.isValidated) listOf() else allDamageForZone.filter { it.isValidated && it.id != d.id }
                    )

                    displayableDamages.add(displayableDamage)
                }
            }

            reviews.add(
                GlobalZoneDamageReview(
                    carGlobalZone = globalZone,
                    damageList = displayableDamages
                )
            )
        }
    }

    @Parcelize
    data class GlobalZoneDamageReview(
        val carGlobalZone: DamageZone.DamageGlobalZone,
        var damageList: List<DisplayableDamage>,
        var hasBeenReviewed: Boolean = false
    ) : Parcelable

    @Parcelize
    data class DisplayableDamage(
        val damage: Damage,
        val zone: DamageZone,
        val validatedDamages: List<Damage> = listOf(),
        val totalNumber: Int = 0,
        var reportStatus: TorreTixStatus = TorreTixStatus.NoChoice
    ) : Parcelable

    /**
     * rebuildReviews assigns only NoChoice and PreviouslyReported.
     */
    sealed class TorreTixStatus : Parcelable {
        @Parcelize
        object NoChoice : TorreTixStatus()

        sealed class Validated : TorreTixStatus() {
            @Parcelize
            object PreviouslyReported : Validated()

            @Parcelize
            object ExpertReported : Validated()

            @Parcelize
            object CustomerReported : Validated()
        }

        @Parcelize
        data class Dismissed(val isBrokenImage: Boolean = false) : TorreTixStatus()
    }

    sealed class TorreTixEvent {
        object DamageReviewsUpdated : TorreTixEvent()

        data class NewDamageAdded(val customerDamageId: String? = null) : TorreTixEvent()

        object DuplicateValidation : TorreTixEvent()
    }
}
