/*
 * An Action that, on each run, calls one ResultObserver lifecycle handler picked by the id: 0
 * completes, 1 disposes, and any other value runs the finally handler.
 */
package com.solraria.kaas.library.a;

import io.reactivex.functions.Action;

public final class LifecycleAction implements Action {
  public final int id;

  public final UseCase.ResultObserver target;

  public LifecycleAction(UseCase.ResultObserver target, int id) {
    this.id = id;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (id) {
      case 0: {
        UseCase.ResultObserver.handleComplete(target);
        break;
      }
      case 1: {
        UseCase.ResultObserver.handleDispose(target);
        break;
      }
      // Every id other than 0 and 1, negatives included, ends up here.
      default: {
        UseCase.ResultObserver.handleFinally(target);
        break;
      }
    }
  }
}
