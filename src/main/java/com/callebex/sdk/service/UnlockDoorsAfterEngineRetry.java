/*
 * Retries a failed engine disable during unlock by re-issuing the full unlockDoors call with the
 * unlock handler's keepEngine flag and callback.
 */
package com.callebex.sdk.service;

final class UnlockDoorsAfterEngineRetry extends CalleBexService.PendingAction {

  private DisableEngineForUnlock owner;

  public UnlockDoorsAfterEngineRetry(DisableEngineForUnlock owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.handler.service.unlockDoors(owner.handler.keepEngine, owner.handler.callback);
  }
}
