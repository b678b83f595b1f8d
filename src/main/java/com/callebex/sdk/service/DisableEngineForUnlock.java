/*
 * Holds the outcome of a low-voltage unlock while the engine is disabled, and reports that stored
 * outcome to the unlock callback once onDisableEngine fires.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class DisableEngineForUnlock extends BleDisableEngineCallback {

  /**
   * The performed flag from the unlock, kept unchanged until the engine step finishes.
   */
  private boolean unlocked;

  public final UnlockDoorsHandler handler;

  public DisableEngineForUnlock(final UnlockDoorsHandler handler, final boolean unlocked) {
    super();
    this.handler = handler;
    this.unlocked = unlocked;
  }

  public void onBleError(final BleError error) {
    // An error retries the whole unlockDoors request rather than only the disable, and it is
    // reported under the unlockDoors label.
    CalleBexService.handleBleError(this.handler.service, "unlockDoors", this.handler.callback, error, new UnlockDoorsAfterEngineRetry(this));
  }

  public void onDisableEngine() {
    if (this.handler.callback != null) {
      this.handler.callback.onUnlockPerformed(this.unlocked);
    }
  }
}
