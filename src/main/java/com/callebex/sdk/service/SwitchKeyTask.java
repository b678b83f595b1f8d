/*
 * Makes a stored key, found by the OTA id of the given OtaKey, the service's active key. run
 * refreshes key state and accepts only a stored key that exists and is enabled. It then shifts the
 * enabled flag from the key store's current key to that key and swaps it in as active. When a
 * callback exists, it records the request and posts a KeySwitchedNotifier.
 */
package com.callebex.sdk.service;

import android.util.Log;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.sync.KeyRepository;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

final class SwitchKeyTask implements Runnable {

  private OtaKey otaKey;

  public final SwitchToKeyCallback callback;

  private CalleBexService service;

  public SwitchKeyTask(final CalleBexService service, final OtaKey otaKey, final SwitchToKeyCallback callback) {
    super();
    this.service = service;
    this.otaKey = otaKey;
    this.callback = callback;
  }

  public void run() {
    CalleBexService.refreshKeyState(this.service);
    Key toUse = null;
    final Key key = KeyRepository.findKey(this.otaKey.getOtaId(), null);
    if ((key != null) && (key.isEnabled())) {
      // The current key is disabled and saved before the chosen key is enabled. If both refer to
      // the same stored key, that key therefore ends up enabled.
      final Key current = ActiveKeyStore.getCurrent();
      if (current != null) {
        current.setEnabled(false);
        current.save();
      }
      key.setEnabled(true);
      key.save();
      toUse = key;
    }
    if (toUse == null) {
      // On a miss nothing is changed: the active key stays as it was and toUse stays null.
      OtaLogger.log(Log.ERROR, "CalleBexService", "Key has not been found or is not yet enabled!");
    } else {
      if (CalleBexService.getActiveKey(this.service) != null) {
        CalleBexService.clearActiveKey(this.service);
      }
      CalleBexService.setActiveKey(this.service, toUse);
    }
    if (this.callback != null) {
      // Recorded only when a callback exists. The recorded flag is true only if the switch
      // succeeded.
      CalleBexService.recordRequest(this.service, "switchToKey", "OtaId:" + this.otaKey.getOtaId(),    
      CalleBexService.CallSource.EXTERNAL, "onKeyUsed", "", toUse != null);

      // The notifier receives toUse, which is null when no switch happened.
      CalleBexService.getHandler(this.service).post(new KeySwitchedNotifier(this, toUse));
    }
  }
}
