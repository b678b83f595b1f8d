/*
 * Runs the daily reminder job that JobServiceUtil schedules. It reads the user-scoped JobManager's
 * intervention jobs and the stored key-screen timestamp, then posts a notification that opens the
 * launcher screen. With no intervention jobs, it clears the timestamp and finishes without asking
 * to reschedule. Otherwise it asks for a reschedule whether or not it notified. All of the work
 * happens synchronously inside onStartJob.
 */
package com.briraren.app.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.virtuo.preparators.R
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

/***
 * Job that shows a reminder notification when an unfinished intervention has damage reports
 * and the key screen was last seen more than 30 days ago.
 */
class NotificationJobService : JobService() {

  private val preferencesLazy =
      inject<VPreference>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

  private val jobManagerLazy =
      lazy { KoinJavaComponent.getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>() }

  override fun onStartJob(params: JobParameters): Boolean {
    VLog.error("startJob()")
    val jobs = jobManagerLazy.value.jobs.filterIsInstance<InterventionJobItem>()
    if (jobs.isEmpty()) {
      VLog.error("no started interventions, cancel job")
      preferencesLazy.value.defaultPreferences.edit()
          .remove("last_seen_in_key_screen")
          .apply()
      jobFinished(params, false)
    } else {
      // A job counts only if it has damage reports, a recorded end location, and a status other
      // than DONE. Any one such job is enough.
      val hasPendingReports = jobs.any { it.damageReports.isNotEmpty() &&
              it.endVehicleLocation != null && it.jobStatus != JobInterface.Status.DONE }

      // check if last key receive time is more than 30 days ago
      val l = preferencesLazy.value.defaultPreferences
          .getLong("last_seen_in_key_screen", 0L)
      // A missing timestamp reads as 0, which is the epoch. Thirty days after that is long past,
      // so pending reports notify at once.
      val lastShow = DateTime(l)
      VLog.error("lastShow = $lastShow")
      // For example, if the key screen was last seen 31 days ago, the cutoff is yesterday, so it
      // notifies. If it was seen 10 days ago, it stays silent.
      if (hasPendingReports && lastShow.plusDays(30).isBeforeNow) {
        // Create the notification's channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
          val importance = NotificationManager.IMPORTANCE_DEFAULT
          val channel = NotificationChannel("virtuo_car", "Fleet car", importance)
          // Register the channel with the system; you can't change the importance 'or other notification behaviors after this'
          (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // Create the notification
        // The launcher screen (the splash), started the way the launcher starts it.
        val intent = (packageManager.getLaunchIntentForPackage(packageName) ?: Intent()).apply {
          // CLEAR_TASK together with NEW_TASK discards the app's existing task, so a tap starts
          // fresh. The empty fallback Intent gets the same flags.
          flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, "virtuo_car")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_send_reports))
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(getString(R.string.notification_send_reports)))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        val notification: Notification = builder.build()

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 259 replaces any reminder still showing instead of stacking another one.
        notificationManager.notify(259, notification)
      }
      // Passing true requests a reschedule with backoff even when nothing was shown.
      jobFinished(params, true)
    }
    // Returning false tells the scheduler that no work continues after onStartJob returns.
    return false
  }

  override fun onStopJob(params: JobParameters): Boolean {
    // Returning false means a job stopped by the system is not rescheduled early.
    return false
  }

}
