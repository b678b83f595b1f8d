/*
 * When performed, re-issues unnamedActionThree on the owner's service with the owner's keepEngine
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionThreeRetry extends CalleBexService.PendingAction {

  private UnnamedActionThreeHandler owner;

  public UnnamedActionThreeRetry(UnnamedActionThreeHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.unnamedActionThree(owner.keepEngine, owner.callback);
  }
}
