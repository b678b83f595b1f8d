/*
 * Receives a key-list API result and brings local key storage in line with it. Failures go
 * straight to notifyFailure. An empty or null list wipes the stored keys and the active key and
 * answers at once. A non-empty list is handed to KeySyncRunnable on the service executor, which
 * answers later through the service handler.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.sync.KeyRepository;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.ArrayList;
import java.util.List;

final class GetKeysResultCallback implements ResultCallback {

  public final GetKeysCallback callback;

  public final CalleBexService service;

  public GetKeysResultCallback(final CalleBexService service, final GetKeysCallback callback) {
    super();
    this.service = service;
    this.callback = callback;
  }

  public void failure(final HttpStatus status, final ApiCode code) {
    CalleBexService.notifyFailure(this.service, this.callback, status, code);
  }

  public void success(final Object result) {
    // This is a raw cast, so a result that is not a List throws ClassCastException here.
    final List keys = (List)result;
    if ((keys == null) || (keys.isEmpty())) {
      // No keys on the server: every locally stored key is removed
      CalleBexService.refreshKeyState(this.service);
      final List<Key> storedKeys = new Select().from(com.callebex.sdk.database.Key.class).execute();
      if ((storedKeys != null) && (!storedKeys.isEmpty())) {
        for (Key key : storedKeys) {
          KeyRepository.deleteKey(key);
        }
      }
      // The active key is cleared after the deletions. For example, three stored keys give three
      // deleteKey calls, then this clear, then onGetKeys with an empty list.
      CalleBexService.clearActiveKey(this.service);
      if (this.callback != null) {
        this.callback.onGetKeys(new ArrayList<>());
      }
    } else {

      // The sync and the callback both run off the current thread in this branch.
      CalleBexService.getExecutor(this.service).execute(new KeySyncRunnable(this, keys));
    }

  }
}
