/*
 * Receives raw synthesis data from the GATT layer and, after a debug log, passes the bytes to the
 * synthesis handler of the owner's manager as a second synthesis.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.gatt.SynthesisCallback;
import com.callebex.sdk.core.tool.OtaLogger;

final class SynthesisForwarder implements SynthesisCallback {

  private SynthesisOwner owner;

  public SynthesisForwarder(SynthesisOwner owner) {
    this.owner = owner;
  }

  @Override
  public void onSynthesisReceived(byte[] synthesisData) {
    OtaLogger.log(Log.DEBUG, "BleManager", "Synthesis 2 received");
    BleManager.getSynthesisHandler(owner.manager).onSynthesis2Received(synthesisData);
  }
}
