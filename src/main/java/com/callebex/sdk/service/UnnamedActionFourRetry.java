/*
 * When performed, re-issues unnamedActionFour on the owner's service with the owner's keepEngine
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionFourRetry extends CalleBexService.PendingAction {

  private UnnamedActionFourHandler owner;

  public UnnamedActionFourRetry(UnnamedActionFourHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.unnamedActionFour(owner.keepEngine, owner.callback);
  }
}
