/*
 * When performed, re-issues disableEngine on the owner's service with the owner's keepEngine flag
 * and callback.
 */
package com.callebex.sdk.service;

final class DisableEngineRetry extends CalleBexService.PendingAction {

  private DisableEngineHandler owner;

  public DisableEngineRetry(DisableEngineHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.disableEngine(owner.keepEngine, owner.callback);
  }
}
