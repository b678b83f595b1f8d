package com.briraren.app.core.service

import android.app.job.JobService

object JobServiceUtil {

  /**
   * Job ids used with JobScheduler. Each must stay unique and unchanged, or cancel() targets the
   * wrong job.
   */
  val serviceIds: Map<Class<out JobService>, Int> = mapOf(
      NotificationJobService::class.java to 1996,
      AsyncProgrammerService::class.java to 1999
  )
}
