/*
 * When performed, re-issues unnamedActionSix on the owner's service with the owner's keepEngine
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionSixRetry extends CalleBexService.PendingAction {

  private UnnamedActionSixHandler owner;

  public UnnamedActionSixRetry(UnnamedActionSixHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.unnamedActionSix(owner.keepEngine, owner.callback);
  }
}
