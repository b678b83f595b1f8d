/*
 * When performed, re-issues unnamedActionTwo on the owner's service with the owner's keepEngine
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionTwoRetry extends CalleBexService.PendingAction {

  private UnnamedActionTwoHandler owner;

  public UnnamedActionTwoRetry(UnnamedActionTwoHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.unnamedActionTwo(owner.keepEngine, owner.callback);
  }
}
