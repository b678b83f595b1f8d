/*
 * One Callable that runs one of three jobs, chosen by the constructor used. Kind 0 loads virtual
 * keys by id through KeyedCacheImpl, kind 1 persists remote-config fetch settings, and any other
 * kind writes a ConfigContainer to its storage file. target and value are stored as Object and
 * cast back in call() to the types that constructor took.
 */
package com.solraria.kaas.core.repository.cache;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class CacheCommitTask implements Callable {
    public final int kind;
    public final Object target;
    public final Object value;

    public CacheCommitTask(KeyedCacheImpl target, String value) {
        this.kind = 0;
        this.target = target;
        this.value = value;
    }

    public CacheCommitTask(FirebaseRemoteConfig target, FirebaseRemoteConfigSettings value) {
        this.kind = 1;
        this.target = target;
        this.value = value;
    }

    public CacheCommitTask(ConfigCacheClient target, ConfigContainer value) {
        this.kind = 2;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0:
                // The DAO's list is returned, and failures come out unchecked through
                // loadByKeyUnchecked.
                return KeyedCacheImpl.loadByKeyUnchecked((KeyedCacheImpl) this.target, (String) this.value);
            case 1:
                FirebaseRemoteConfig firebaseRemoteConfig = (FirebaseRemoteConfig) this.target;
                FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = (FirebaseRemoteConfigSettings) this.value;
                ConfigMetadataClient configMetadataClient = firebaseRemoteConfig.h;
                // Both values go into one edit that is committed inside the synchronized block, so
                // writers synchronizing on the same object cannot interleave.
                synchronized (configMetadataClient.b) {
                    configMetadataClient.a.edit().putLong("fetch_timeout_in_seconds", firebaseRemoteConfigSettings.a).putLong("minimum_fetch_interval_in_seconds", firebaseRemoteConfigSettings.b).commit();
                }
                return null;
            default:
                ConfigCacheClient configCacheClient = (ConfigCacheClient) this.target;
                ConfigContainer configContainer = (ConfigContainer) this.value;
                ConfigStorageClient configStorageClient = configCacheClient.b;
                // Locks the same storage client that CacheReadWriteTask's file read synchronizes
                // on, so that read cannot overlap this write.
                synchronized (configStorageClient) {
                    FileOutputStream openFileOutput = configStorageClient.a.openFileOutput(configStorageClient.b, 0);
                    try {
                        // Written as UTF-8; the finally closes the stream even when the write
                        // throws, and the IOException then leaves call().
                        openFileOutput.write(configContainer.toString().getBytes("UTF-8"));
                    } finally {
                        openFileOutput.close();
                    }
                }
                return null;
        }
    }
}
