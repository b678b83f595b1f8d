/*
 * Runnable that carries one progress value and its maximum and hands them to the owner's current
 * progress listener when run.
 */
package com.callebex.sdk.ble;

import com.callebex.sdk.ble.callbacks2.ProgressListener;

final class ProgressForwarder implements Runnable { // Forwards the progress to the listener, if any

  private ProgressOwner owner;
  private float value;
  private float max;

  public ProgressForwarder(ProgressOwner owner, float value, float max) {
    this.owner = owner;
    this.value = value;
    this.max = max;
  }

  @Override
  public void run() {
    // The listener is read when run() executes, not when the forwarder is built, and a null
    // listener drops the update.
    ProgressListener listener = owner.progressListener;
    if (listener != null) {
      listener.onProgress(value, max);
    }
  }
}
