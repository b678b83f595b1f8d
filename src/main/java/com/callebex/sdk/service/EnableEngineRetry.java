/*
 * When performed, re-issues enableEngine on the owner's service with the owner's keepEngine flag
 * and callback.
 */
package com.callebex.sdk.service;

final class EnableEngineRetry extends CalleBexService.PendingAction {

  private EnableEngineHandler owner;

  public EnableEngineRetry(EnableEngineHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void perform() {
    owner.service.enableEngine(owner.keepEngine, owner.callback);
  }
}
