/*
 * A WorkManager worker that carries out the legacy job restoration enqueued on upgrade, using the
 * migration manager from the Koin user scope. Any exception from restoreLegacyJobs goes to
 * handleMigrationError, and the work ends as failed, which WorkManager does not retry. When the
 * expedited work needs a foreground service, getForegroundInfo supplies the manager's migration
 * notification.
 */
package com.briraren.app.core.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.briraren.app.core.model.legacy.LegacyJobsMigrationManager
import com.briraren.app.core.util.VLog
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named

class JobMigrationWorker(
  appContext: Context,
  workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent {

  private val legacyMigrationManagerLazy =
      lazy { getKoin().getOrCreateScope("userScope", named("User")).get<LegacyJobsMigrationManager>() }

  val legacyMigrationManager: LegacyJobsMigrationManager
    get() = legacyMigrationManagerLazy.value

  override suspend fun doWork(): Result {
    VLog.error("Legacy job restoration launched in worker")

    try {
      legacyMigrationManager.restoreLegacyJobs()
    } catch (exception: Exception) {
      legacyMigrationManager.handleMigrationError(exception)
      return Result.Failure()
    }

    try {
      VLog.error("Legacy job restoration finished")
      return Result.Success()
    } catch (exception: Exception) {
      legacyMigrationManager.handleMigrationError(exception)
      return Result.Failure()
    }
  }

  override suspend fun getForegroundInfo(): ForegroundInfo {
    return ForegroundInfo(
        id.hashCode() or 1, legacyMigrationManager.buildMigrationNotification())
  }
}
