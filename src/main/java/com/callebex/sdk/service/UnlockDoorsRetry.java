/*
 * When performed, re-issues unlockDoors with only the owner's keepEngine flag and callback;
 * forceUnlock is not passed along.
 */
package com.callebex.sdk.service;

final class UnlockDoorsRetry extends CalleBexService.PendingAction {

  private UnlockDoorsHandler owner;

  public UnlockDoorsRetry(UnlockDoorsHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.unlockDoors(owner.keepEngine, owner.callback);
  }
}
