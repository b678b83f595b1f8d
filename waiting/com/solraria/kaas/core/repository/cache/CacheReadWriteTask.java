/*
 * A Callable that runs one of five cache jobs, chosen by the constructor used: listing all shared
 * devices through SharedDeviceDao, saving changed user metadata, saving changed key/value
 * metadata, calling a RemoteConfigComponent with "firebase", and reading a ConfigContainer back
 * from a ConfigStorageClient's file. Both metadata jobs take the pending value and clear its mark
 * under a lock. They then write JSON to a file for the session outside the lock, logging rather
 * than throwing on failure. SharedDeviceCacheImpl uses kind 0 to defer its query.
 */
package com.solraria.kaas.core.repository.cache;

import android.util.Log;

import com.solraria.kaas.core.repository.cache.dao.SharedDeviceDao;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.crashlytics.internal.metadata.KeysMap;
import com.google.firebase.crashlytics.internal.metadata.MetaDataStore;
import com.google.firebase.crashlytics.internal.metadata.MetaDataStore$1;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheReadWriteTask implements Callable {
    // Selects the task run by call(); set by the constructor used.
    public final int kind;
    /**
     * Set only by the constructor that also sets kind, so each cast in call() matches the object
     * supplied.
     */
    public final Object target;

    public CacheReadWriteTask(SharedDeviceDao target) {
        this.kind = 0;
        this.target = target;
    }

    /**
     * Kind 2 here and kind 1 for UserMetadata, so constructor order differs from kind order.
     */
    public CacheReadWriteTask(UserMetadata.SerializeableKeysMap target) {
        this.kind = 2;
        this.target = target;
    }

    public CacheReadWriteTask(UserMetadata target) {
        this.kind = 1;
        this.target = target;
    }

    public CacheReadWriteTask(RemoteConfigComponent target) {
        this.kind = 3;
        this.target = target;
    }

    public CacheReadWriteTask(ConfigStorageClient target) {
        this.kind = 4;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0:
                // Runs when the wrapping Single is subscribed, and the DAO's list is returned as
                // is.
                return ((SharedDeviceDao) this.target).getAll();
            case 1: {
                UserMetadata userMetadata = (UserMetadata) this.target;
                String value;
                boolean dirty = false;
                // Reading the value and clearing the mark happen as one step under the lock. When
                // two tasks run together, only one sees the mark and writes; the other returns
                // null without touching the file.
                synchronized (userMetadata.f) {
                    if (userMetadata.f.isMarked()) {
                        value = userMetadata.f.getReference();
                        userMetadata.f.set(value, false);
                        dirty = true;
                    } else {
                        value = null;
                    }
                }
                // The file is written after the lock is released, so another task entering that
                // block waits only for the mark check, not for disk I/O.
                if (dirty) {
                    MetaDataStore metaDataStore = userMetadata.a;
                    String session = userMetadata.c;
                    File file = metaDataStore.a.g(session, "user-data");
                    BufferedWriter bufferedWriter = null;
                    try {
                        String json = new MetaDataStore$1(value).toString();
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), MetaDataStore.b));
                        bufferedWriter.write(json);
                        bufferedWriter.flush();
                    } catch (Exception e) {
                        if (Logger.a.a(6)) {
                            Log.e("FirebaseCrashlytics", "Error serializing user metadata.", e);
                        }
                    } finally {
                        // Runs even if the writer was never created, so null can reach this call.
                        CommonUtils.a(bufferedWriter, "Failed to close user metadata file.");
                    }
                }
                return null;
            }
            case 2: {
                UserMetadata.SerializeableKeysMap serializeableKeysMap = (UserMetadata.SerializeableKeysMap) this.target;
                serializeableKeysMap.b.set(null);
                Map<String, String> keys;
                synchronized (serializeableKeysMap) {
                    // Same take-and-clear step as the user metadata job, but locked on the keys
                    // map object itself; the map is read from the reference while the lock is
                    // held.
                    if (serializeableKeysMap.a.isMarked()) {
                        keys = serializeableKeysMap.a.getReference().a();
                        AtomicMarkableReference<KeysMap> reference = serializeableKeysMap.a;
                        reference.set(reference.getReference(), false);
                    } else {
                        keys = null;
                    }
                }
                if (keys != null) {
                    UserMetadata userMetadata = serializeableKeysMap.this$0;
                    MetaDataStore metaDataStore = userMetadata.a;
                    String session = userMetadata.c;
                    File file = serializeableKeysMap.c ? metaDataStore.a.g(session, "internal-keys") : metaDataStore.a.g(session, "keys");
                    BufferedWriter bufferedWriter = null;
                    try {
                        String json = new JSONObject(keys).toString();
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), MetaDataStore.b));
                        bufferedWriter.write(json);
                        bufferedWriter.flush();
                    } catch (Exception e) {
                        if (Logger.a.a(6)) {
                            Log.e("FirebaseCrashlytics", "Error serializing key/value metadata.", e);
                        }
                    } finally {
                        CommonUtils.a(bufferedWriter, "Failed to close key/value metadata file.");
                    }
                }
                return null;
            }
            case 3:
                return ((RemoteConfigComponent) this.target).b("firebase");
            default: {
                ConfigStorageClient configStorageClient = (ConfigStorageClient) this.target;
                // Locks the storage client, which is the monitor CacheCommitTask holds while
                // writing this file, so the read cannot overlap that write.
                synchronized (configStorageClient) {
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = configStorageClient.a.openFileInput(configStorageClient.b);
                        // The count from available() sizes the buffer for one read, and the bytes
                        // are decoded as UTF-8 and handed to ConfigContainer as a JSONObject.
                        int available = fileInputStream.available();
                        byte[] bytes = new byte[available];
                        fileInputStream.read(bytes, 0, available);
                        return ConfigContainer.a(new JSONObject(new String(bytes, "UTF-8")));
                    } catch (JSONException | FileNotFoundException e) {
                        return null;
                    } finally {
                        // The stream is still null when openFileInput threw before opening it.
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }
                }
            }
        }
    }
}
