package com.briraren.app.core.service

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit

object JobServiceUtil {

  /**
   * Job ids used with JobScheduler. Each must stay unique and unchanged, or cancel() targets the
   * wrong job.
   */
  val serviceIds: Map<Class<out JobService>, Int> = mapOf(
      NotificationJobService::class.java to 1996,
      AsyncProgrammerService::class.java to 1999
  )

  /**
   * Hands the reminder job to the scheduler, persisted and daily, unless the scheduler already holds
   * it; the job reschedules itself from then on.
   */
  fun scheduleReminder(context: Context) {
    val id = serviceIds.getValue(NotificationJobService::class.java)
    val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    if (scheduler.getPendingJob(id) == null) {
      scheduler.schedule(
          JobInfo.Builder(id, ComponentName(context, NotificationJobService::class.java))
              .setPersisted(true)
              .setPeriodic(TimeUnit.DAYS.toMillis(1))
              .build()
      )
    }
  }
}
