/*
 * Routes an accepted value to one of two static handlers, chosen by the constructor that built it.
 * A StreamSubscriber target receives the value as a Subscription, and a SelectedKeyCommand target
 * receives it as a VirtualKeyPrivate.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.functions.Consumer;

import org.reactivestreams.Subscription;

public final class DispatchConsumer implements Consumer {
  public final int id;

  public final Object target;

  public DispatchConsumer(SelectedKeyCommand target) {
    this.id = 1;
    this.target = target;
  }

  public DispatchConsumer(UseCase.StreamSubscriber target) {
    this.id = 0;
    this.target = target;
  }

  @Override
  public final void accept(Object value) {
    // Only the constructors set id, to 0 or 1, so the default branch handles just the
    // SelectedKeyCommand case and each cast matches the stored target.
    switch (id) {
      case 0: {
        UseCase.StreamSubscriber.handleSubscribe((UseCase.StreamSubscriber) target, (Subscription) value);
        break;
      }
      default: {
        SelectedKeyCommand.updateSelectedKeyWrapped((SelectedKeyCommand) target, (VirtualKeyPrivate) value);
        break;
      }
    }
  }
}
