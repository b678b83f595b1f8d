/*
 * Runs after a remote-config task finishes, with `kind` choosing the step. Kind 1 starts
 * fetchAndActivate and chains a new listener of kind 2. Kinds 0 and 2 log the config keys and
 * invoke the completion. None of the branches checks whether the task succeeded, so the completion
 * runs on failure too.
 */
package app.feature.listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.util.VLog

class FeatureRefreshListener(private val featureManager: FeatureManager, private val completion: () -> Unit, private val kind: Int): OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        when (kind) {
            0 -> {
                VLog.d("Refreshed with keys: ${this.featureManager.getRemoteConfig().all.keys}")
                this.completion.invoke()
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (this.featureManager.getRemoteConfig().fetchAndActivate() as Task<Any>).addOnCompleteListener(FeatureRefreshListener(featureManager = featureManager, completion = completion, 2))
            }
            else -> {
                VLog.d("Refreshed with keys: ${this.featureManager.getRemoteConfig().all.keys}")
                this.completion.invoke()
            }
        }
    }
}
