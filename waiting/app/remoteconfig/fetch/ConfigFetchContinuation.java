/*
 * Runs after a Void task succeeds and returns a task that is already complete and holds the
 * captured ConfigContainer. When force is set, it also replaces the client's field c with such a
 * completed task. That write happens under the client's lock, so later reads of c under the same
 * lock see the new container.
 */
package app.remoteconfig.fetch;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.Map;
import java.util.Objects;

public final class ConfigFetchContinuation implements SuccessContinuation {
    public final ConfigCacheClient configCache;
    public final ConfigContainer container;
    public final boolean force;

    public ConfigFetchContinuation(ConfigCacheClient configCacheClient, boolean force, ConfigContainer configContainer) {
        this.configCache = configCacheClient;
        this.force = force;
        this.container = configContainer;
    }

    @Override
    public final Task then(Object obj) {
        ConfigCacheClient configCacheClient = this.configCache;
        boolean force = this.force;
        ConfigContainer configContainer = this.container;
        // The success value only carries Void; the cast confirms the type and nothing is read from
        // it.
        Void unused = (Void) obj;
        Map<String, ConfigCacheClient> instances = ConfigCacheClient.d;
        // Throws NullPointerException before any locking if no client was given.
        Objects.requireNonNull(configCacheClient);
        // Optionally replace the in-memory cached container with the stored one
        if (force) {
            // Synchronizing on the client object orders this write with any other code that locks
            // the same client.
            synchronized (configCacheClient) {
                configCacheClient.c = Tasks.forResult(configContainer);
            }
        }
        // Returned whether or not force is set, so the next step always receives the container.
        return Tasks.forResult(configContainer);
    }
}
