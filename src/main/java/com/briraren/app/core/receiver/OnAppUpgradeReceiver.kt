/*
 * Reacts to the package-replaced broadcast at most once per stored version marker. If the marker
 * in default preferences is below 19602, it asks the user-scoped migration manager whether legacy
 * jobs need migrating, and if so it enqueues a JobMigrationWorker. It then stores 19602 so that
 * later upgrades return early. Both dependencies are lazy, so broadcasts that are filtered out
 * never touch Koin.
 */
package com.briraren.app.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.impl.WorkManagerImpl
import com.briraren.app.core.model.legacy.LegacyJobsMigrationManager
import com.briraren.app.core.service.JobMigrationWorker
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class OnAppUpgradeReceiver : BroadcastReceiver(), KoinComponent {

  private val legacyMigrationManagerLazy =
      lazy { getKoin().getOrCreateScope("userScope", named("User")).get<LegacyJobsMigrationManager>() }

  private val preferencesLazy =
      inject<VPreference>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
    // An intent with no package set fails this check too, since null never equals the string.
    if (intent.`package` != "com.virtuo.preparators") return

    VLog.error("app upgraded! Intent=$intent")

    val prefs = preferencesLazy.value.defaultPreferences

    val currentVersion =
        prefs.getInt("pref_current_version", 0)
    // A missing marker reads as 0, so it goes on to the check. A stored 19602 returns here.
    if (currentVersion >= 19602) return

    if (legacyMigrationManagerLazy.value.needsMigration()) {
      VLog.error("Legacy job restoration can be launched")
      // DROP_WORK_REQUEST drops the request when the expedited quota is exhausted, instead of
      // running it as regular work.
      val req = OneTimeWorkRequest.Builder(JobMigrationWorker::class.java)
          .setExpedited(OutOfQuotaPolicy.DROP_WORK_REQUEST)
          .build()
      WorkManagerImpl.getInstance(context).enqueue(req)
    }

    // The marker is written whether or not a migration was enqueued.
    prefs.edit {
      putInt("pref_current_version", 19602)
    }
  }
}
