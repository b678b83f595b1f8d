/*
 * Moves jobs kept in the default shared preferences as sets of JSON strings (convoys and
 * interventions) into the current job system. restoreLegacyJobs runs on the IO dispatcher. For a
 * convoyor it matches the stored convoys against a fresh server list and hands the survivors to
 * JobManager. For a preparator, and only when convoys changed nothing, it cancels each stored
 * intervention remotely and keeps those still pending. handleMigrationError counts non-network
 * failures in preferences; at the limit it notifies the user and drops the stored jobs. An
 * in-memory flag shared by needsMigration and restoreLegacyJobs stops overlapping runs on the same
 * instance.
 */
package com.briraren.app.core.model.legacy

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import androidx.core.content.getSystemService
import com.google.gson.Gson
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.Intervention
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.net.request.fetchConvoysInRange
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import com.virtuo.preparators.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class LegacyJobsMigrationManager(
    private val context: Context,
    private val userManager: UserManager,
    private val preference: VPreference,
    private val gson: Gson,
    private val restServiceProvider: RestServiceProvider,
    private val jobManager: JobManager,
) {

    /**
     * Reports false while a run is active even if stored jobs remain, so a caller checking mid-run
     * does not start another one.
     */
    fun needsMigration() = !isRestorationInProgress
            && (this.hasLegacyConvoys() || this.hasLegacyInterventions())

    /**
     * Entries that fail to parse are not counted, so a key holding only corrupt JSON reports no
     * legacy convoys.
     */
    fun hasLegacyConvoys() = this.getLegacyConvoys().isNotEmpty()

    fun hasLegacyInterventions() = this.getLegacyInterventions().isNotEmpty()

    fun handleMigrationError(e: Exception) {
        // Only an API exception flagged as network returns early; other API errors and non-API
        // exceptions are recorded and counted.
        val networkException = e.findApiException()?.takeIf { it.isNetwork }
        if (networkException != null) {
            // Do not clear any data in case of network failure.
            return
        }

        CrashlyticsUtil.recordException(Exception("Unable to migrate legacy jobs", e))

        // Network failures returned above, so they never count toward this limit. With a limit of
        // 2, the first counted failure keeps the jobs for one more try and the second gives up.
        val tryCount = getMigrationTryCount()
        if (tryCount + 1 >= MAX_MIGRATION_TRY_COUNT) {
            // The user is only warned when jobs are actually about to be dropped; the clearing
            // below runs either way.
            if (this.hasLegacyConvoys() || this.hasLegacyInterventions()) {
                // A notification is displayed
                context.getSystemService<NotificationManager>()?.let { manager ->
                    val notifyIntent = Intent(context, SplashActivity::class.java)
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE keeps its extras
                    // from being changed by the receiver.
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                    )

                    val builder = createNotificationBuilder(manager).apply {
                        setContentTitle(context.getString(R.string.legacy_job_migration_error_notification_title))
                        setContentText(context.getString(R.string.legacy_job_migration_error_notification_message))
                        setPriority(NotificationCompat.PRIORITY_MAX)
                        setContentIntent(pendingIntent)
                        setAutoCancel(true)
                    }

                    // Uses notification id 0, so a later notify with the same id replaces this one
                    // instead of stacking.
                    manager.notify(0, builder.build())
                }
            }

            clearLegacyConvoys()
            // Passing null removes the stored interventions key entirely.
            saveRemainingInterventions(null)
        } else {
            incrementMigrationTryCount()
        }
    }

    fun clearLegacyConvoys() = preference.defaultPreferences.edit { remove(PREF_CURRENT_CONVOYS) }

    /**
     * Example: stored A, B, C and restored {A} leaves B and C, which are written back; restored
     * {A, B, C} leaves nothing and removes the key.
     */
    fun saveRemainingInterventions(restoredInterventions: Set<String>?) {
        // Without a set of restored interventions, every legacy intervention is dropped.
        val remainingInterventions = getLegacyInterventions()
            .filterNot { restoredInterventions?.contains(it.id) ?: true }

        if (remainingInterventions.isEmpty()) {
            preference.defaultPreferences.edit { remove(PREF_CURRENT_INTERVENTIONS) }
        } else {
            // Only entries that parsed on read are re-encoded, so any unparseable strings in the
            // stored set are lost on this write.
            val interventionsJson = remainingInterventions.map { gson.toJson(it) }.toSet()
            preference.defaultPreferences.edit { putStringSet(PREF_CURRENT_INTERVENTIONS, interventionsJson) }
        }
    }

    suspend fun restoreLegacyJobs() = withContext(Dispatchers.IO) {
        // Without a logged-in user nothing runs and no flag is set.
        val user = userManager.user ?: return@withContext
        // This guard and needsMigration stop a second run while one is active; the flag is only an
        // in-memory field, cleared also when a run fails so that a later start can try again.
        if (isRestorationInProgress) return@withContext

        isRestorationInProgress = true
        try {
            // When convoys were restored, interventions are skipped this run and left stored for a
            // later one.
            var schedulingChanged = if (user.isUserConvoyor) {
                restoreConvoysIfNeeded()
            } else {
                false
            }
            if (user.isUserPreparator && !schedulingChanged) {
                schedulingChanged = cancelLegacyInterventionsIfNeeded()
            }

            // Listeners are told once, after both steps, and only if either step changed stored
            // jobs.
            if (schedulingChanged) {
                jobManager.broadcastChange()
            }
        } finally {
            isRestorationInProgress = false
        }
    }

    fun createNotificationBuilder(mgr: NotificationManager): NotificationCompat.Builder {
        // Android 8.0 and later require the channel to exist before notifications on it are shown;
        // older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mgr.createNotificationChannel(
                NotificationChannel(
                    MIGRATION_NOTIFICATION_CHANNEL,
                    context.getString(R.string.legacy_job_migration_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        return NotificationCompat.Builder(context.applicationContext, MIGRATION_NOTIFICATION_CHANNEL).apply {
            setSmallIcon(R.drawable.ic_stat_notification)
        }
    }

    fun buildMigrationNotification(): Notification {
        // Throws if the system gives no NotificationManager, unlike the error path, which skips
        // notifying.
        val manager = context.applicationContext.getSystemService<NotificationManager>()!!

        val builder = createNotificationBuilder(manager).apply {
            setContentTitle(context.applicationContext.getString(R.string.legacy_job_migration_notification_title))
            setContentText(context.applicationContext.getString(R.string.legacy_job_migration_notification_message))
            setAutoCancel(false)
            // Indeterminate progress; together with setAutoCancel(false) the notification stays
            // until removed by code.
            setProgress(0, 100, true)
        }

        return builder.build()
    }

    /**
     * Not persisted, so it resets with each new instance or process.
     */
    private var isRestorationInProgress = false

    /**
     * Built on first use, so constructing this class makes no service lookup.
     */
    private val interventionService by lazy {
        restServiceProvider.getService(InterventionService::class.java)
    }

    private val conveyorService by lazy { restServiceProvider.getService(ConvoyerService::class.java) }

    /**
     * A missing key gives an empty list, and entries that Gson cannot parse are skipped.
     */
    private fun getLegacyConvoys(): List<Convoy> =
        preference.defaultPreferences.getStringSet(PREF_CURRENT_CONVOYS, null)
            ?.mapNotNull {
                try {
                    gson.fromJson(it, Convoy::class.java)
                } catch (e: Exception) {
                    null
                }
            }.orEmpty()

    fun getLegacyInterventions(): List<Intervention> =
        preference.defaultPreferences.getStringSet(PREF_CURRENT_INTERVENTIONS, null)
            ?.mapNotNull {
                try {
                    gson.fromJson(it, Intervention::class.java)
                } catch (e: Exception) {
                    null
                }
            }.orEmpty()

    /**
     * Defaults to 0 when no failure has been counted yet.
     */
    private fun getMigrationTryCount(): Int = preference.defaultPreferences.getInt(PREF_MIGRATION_TRY_COUNT, 0)

    private fun incrementMigrationTryCount() {
        val current = getMigrationTryCount()
        preference.defaultPreferences.edit { putInt(PREF_MIGRATION_TRY_COUNT, current + 1) }
    }

    /**
     * Example: stored X and Y, server returns X active and Y canceled; only X is restored, both
     * are cleared, and true is returned even if none survive.
     */
    private suspend fun restoreConvoysIfNeeded(): Boolean {
        val legacyConvoys = getLegacyConvoys()
        if (legacyConvoys.isEmpty()) return false

        // Bypass the cache to get the current convoys from the server.
        val currentConveys = withContext(Dispatchers.IO) {
            val header = hashMapOf(
                "header_no_cache" to "true",
            )
            // A null response throws here, which is not an API network error, so
            // handleMigrationError counts it as a failure.
            conveyorService.fetchConvoysInRange(headers = header)!!.convoys
        }

        val servedConvoys = legacyConvoys.filter { legacyConvoy ->
            currentConveys.any { it.identifier == legacyConvoy.identifier && it.getStatus() != Convoy.Status.CANCELED }
        }

        jobManager.restoreLegacyConvoys(servedConvoys)

        clearLegacyConvoys()

        return true
    }

    private suspend fun cancelLegacyInterventionsIfNeeded(): Boolean = withContext(Dispatchers.IO) {
        // Cancel all legacy interventions with the legacy service.
        val legacyInterventions = getLegacyInterventions()
        VLog.error("legacyInterventions size = ${legacyInterventions.size}")
        if (legacyInterventions.isEmpty()) return@withContext false

        // supervisorScope keeps one failed cancel from cancelling the others and returns only
        // after every child finishes. associate keeps the last call for a duplicate id.
        val deferredCalls = supervisorScope {
            legacyInterventions.associate { legacyIntervention ->
                legacyIntervention.id to async(Dispatchers.IO) {
                    interventionService.cancel(legacyIntervention.id)
                }
            }
        }

        val restoredInterventions = mutableSetOf<String>()

        // Migrate all the interventions that were are not out of reach (cancel did not failed from remote).
        for (interventionCall in deferredCalls) {
            try {
                interventionCall.value.await()
                restoredInterventions += interventionCall.key
            } catch (e: Exception) {
                // A failure that is not an API exception aborts the whole run before any
                // intervention is saved, so none are removed.
                val apiException = e.findApiException() ?: throw e
                // isBusinessError is true only when an error body exists and its canRetry()
                // returns false; a missing body makes it false.
                val isBusinessError = apiException.errorBody?.canRetry() == false
                // Network errors, and business errors whose body allows a retry, leave the
                // intervention stored. Any other API error counts as handled and removes it.
                if (apiException.isNetwork || (apiException.isBusiness && !isBusinessError)) {
                    continue
                }

                restoredInterventions += interventionCall.key
            }
        }

        VLog.error("migratedInterventions size = ${restoredInterventions.size}")
        // Returns false when every cancel was kept for retry, so no change is broadcast.
        if (restoredInterventions.isNotEmpty()) {
            saveRemainingInterventions(restoredInterventions)
            true
        } else {
            false
        }
    }

    companion object {
        private const val MIGRATION_NOTIFICATION_CHANNEL = "job_migration"
        private const val PREF_CURRENT_CONVOYS = "_pref_current_convoys"
        private const val PREF_CURRENT_INTERVENTIONS = "_pref_current_interventions"
        private const val PREF_MIGRATION_TRY_COUNT = "_pref_migration_try_count"

        /**
         * Compared against the stored count plus one, so the second counted failure clears the
         * jobs.
         */
        private const val MAX_MIGRATION_TRY_COUNT = 2
    }
}
