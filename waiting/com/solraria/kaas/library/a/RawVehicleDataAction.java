/*
 * Action that, when run, passes the stored owner and argument to UseCase.onTerminate; kind is kept
 * as a public field alongside them.
 */
package com.solraria.kaas.library.a;

import io.reactivex.functions.Action;

public final class RawVehicleDataAction implements Action {
  
  public final int kind;
  public final UseCase owner;
  public final Object argument;
  
  public RawVehicleDataAction(UseCase owner, Object argument, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.argument = argument;
  }
  
  @Override
  public final void run() {
    UseCase.onTerminate(owner, argument);
  }
}
