/*
 * Adapts an RxJava Consumer to a Callback: the id fixed at construction decides, on each accept,
 * whether the value goes to onSuccess or is passed to onFailure.
 */
package com.solraria.kaas.library.a;

import io.reactivex.functions.Consumer;

public final class CallbackConsumer implements Consumer {
  public final int id;

  public final com.solraria.kaas.library.Callback callback;

  public CallbackConsumer(com.solraria.kaas.library.Callback callback, int id) {
    this.id = id;
    this.callback = callback;
  }

  @Override
  public final void accept(Object value) {
    // Ids 0 and 2 report a success, every other id reports a failure
    switch (id) {
      case 0: {
        callback.onSuccess(value);
        break;
      }
      case 1: {
        // The cast throws ClassCastException if a value that is not a Throwable reaches a failure
        // id.
        callback.onFailure((Throwable) value);
        break;
      }
      case 2: {
        callback.onSuccess(value);
        break;
      }
      default: {
        callback.onFailure((Throwable) value);
        break;
      }
    }
  }
}
