/*
 * Forwards a Disposable to a ResultObserver's subscribe handler when id is 0, and to its start
 * handler for any other id. The caller supplies the id at construction.
 */
package com.solraria.kaas.library.a;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class DisposableConsumer implements Consumer {
  public final int id;

  public final UseCase.ResultObserver target;

  public DisposableConsumer(UseCase.ResultObserver target, int id) {
    this.id = id;
    this.target = target;
  }

  @Override
  public final void accept(Object value) {
    switch (id) {
      case 0: {
        // The value is cast to Disposable, so this consumer only fits streams that emit
        // Disposables.
        UseCase.ResultObserver.handleSubscribe(target, (Disposable) value);
        break;
      }
      default: {
        UseCase.ResultObserver.handleStart(target, (Disposable) value);
        break;
      }
    }
  }
}
