/*
 * When performed, re-issues unnamedActionFive on the owner's service with the owner's keepEngine
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionFiveRetry extends CalleBexService.PendingAction {

  private UnnamedActionFiveHandler owner;

  public UnnamedActionFiveRetry(UnnamedActionFiveHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.unnamedActionFive(owner.keepEngine, owner.callback);
  }
}
