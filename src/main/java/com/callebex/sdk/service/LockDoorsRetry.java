/*
 * When performed, re-issues lockDoors with the owner's keepEngine flag and callback.
 */
package com.callebex.sdk.service;

final class LockDoorsRetry extends CalleBexService.PendingAction {

  private LockDoorsHandler owner;

  public LockDoorsRetry(LockDoorsHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.lockDoors(owner.keepEngine, owner.callback);
  }
}
