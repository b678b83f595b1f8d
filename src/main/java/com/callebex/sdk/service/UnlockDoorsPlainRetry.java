package com.callebex.sdk.service;

final class UnlockDoorsPlainRetry extends CalleBexService.PendingAction {

  private UnlockDoorsPlainHandler owner;

  public UnlockDoorsPlainRetry(UnlockDoorsPlainHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    // Re-issues the plain unlockDoors (forceUnlock) with the handler's keepEngine flag and callback.
    owner.service.unlockDoors(true, owner.keepEngine, owner.callback);
  }
}
