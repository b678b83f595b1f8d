package com.callebex.sdk.service;

final class UnlockDoorsPlainRetry extends CalleBexService.PendingAction {

  private UnlockDoorsPlainHandler owner;

  public UnlockDoorsPlainRetry(UnlockDoorsPlainHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    // Re-issues unlockDoors with the handler's keepEngine flag and callback.
    owner.service.unlockDoors(owner.keepEngine, owner.callback);
  }
}
