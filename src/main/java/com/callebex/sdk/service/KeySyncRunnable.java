/*
 * Runs on the service executor after a non-empty key list arrives. It prepares the key store and
 * merges the server keys through KeySync. It drops the active key if the sync removed it, then
 * posts the converted result through the service handler.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.sync.KeyRepository;
import com.callebex.sdk.database.sync.KeySync;

import java.util.List;

final class KeySyncRunnable implements Runnable {

  private List keys;

  public final GetKeysResultCallback parent;

  public KeySyncRunnable(final GetKeysResultCallback parent, final List keys) {
    super();
    this.parent = parent;
    this.keys = keys;
  }

  public void run() {
    CalleBexService.prepareKeyStore(this.parent.service);
    final List synced = KeySync.syncKeys(this.keys);
    // Active-key checks only apply when a key is active; otherwise the sync result is delivered as
    // is.
    if (CalleBexService.getActiveKey(this.parent.service) != null) {
      CalleBexService.refreshKeyState(this.parent.service);
      // The active key is dropped when it no longer exists after the sync
      if (KeyRepository.findKey(CalleBexService.getActiveKey(this.parent.service).getOtaId(), null) == null) {
        CalleBexService.clearActiveKey(this.parent.service);
      }
    }
    if (this.parent.callback != null) {
      // DTO conversion happens inside the posted runnable, so it runs on the handler's thread.
      // Nothing is posted when there is no callback.
      CalleBexService.getHandler(this.parent.service).post(new Runnable() {
        @Override
        public void run() {
          KeySyncRunnable.this.parent.callback.onGetKeys(DtoConverter.convertKeys(synced));
        }
      });
    }
  }
}
