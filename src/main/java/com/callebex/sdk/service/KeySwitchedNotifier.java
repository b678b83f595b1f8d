/*
 * SwitchKeyTask posts this to the service handler only when a callback exists. It converts the
 * chosen key to a DTO for onKeySwitched.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.Key;

final class KeySwitchedNotifier implements Runnable {

  private Key key;

  private SwitchKeyTask owner;

  public KeySwitchedNotifier(final SwitchKeyTask owner, final Key key) {
    super();
    this.owner = owner;
    this.key = key;
  }

  public void run() {
    this.owner.callback.onKeySwitched(DtoConverter.convertKey(this.key));
  }
}
