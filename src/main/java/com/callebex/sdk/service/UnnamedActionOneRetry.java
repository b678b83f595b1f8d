/*
 * When performed, re-issues unnamedActionOne on the owner's service with the owner's keepEngine
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionOneRetry extends CalleBexService.PendingAction {

  private UnnamedActionOneHandler owner;

  public UnnamedActionOneRetry(UnnamedActionOneHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.unnamedActionOne(owner.keepEngine, owner.callback);
  }
}
