/*
 * A scheduled job that drives the user-scoped AsyncProgrammer. Each run does one of three things:
 * it defers while a sync is in progress, it cancels its own scheduled job once nothing is left, or
 * it starts a flush and asks to run again. The job id it cancels is the one stored for this class
 * in JobServiceUtil.serviceIds.
 */
package com.briraren.app.core.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import com.briraren.app.core.manager.AsyncProgrammer
import com.briraren.app.core.util.VLog
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

class AsyncProgrammerService : JobService() {

  private val asyncProgrammerLazy =
      lazy { KoinJavaComponent.getKoin().getOrCreateScope("userScope", named("User")).get<AsyncProgrammer>() }

  val asyncProgrammer: AsyncProgrammer
    get() = asyncProgrammerLazy.value

  override fun onStartJob(params: JobParameters): Boolean {
    if (asyncProgrammer.isBusy()) {
      VLog.error("AsyncProgrammer already syncing, retry later")
      // Passing true asks the scheduler to retry later with backoff.
      jobFinished(params, true)
    } else if (!asyncProgrammer.hasWork()) {
      VLog.error("AsyncProgrammer syncing finished")
      (getSystemService("jobscheduler") as JobScheduler)
          .cancel(JobServiceUtil.serviceIds[AsyncProgrammerService::class.java]!!)
      jobFinished(params, false)
    } else {
      VLog.error("Sync needed and AsyncProgrammer not running, launch the sync")
      asyncProgrammer.flushAndNotify()
      // After the flush starts, the retry lets a later run see either busy or no work, and that
      // run finishes the loop.
      jobFinished(params, true)
    }
    return true
  }

  override fun onStopJob(params: JobParameters): Boolean {
    return true
  }
}
