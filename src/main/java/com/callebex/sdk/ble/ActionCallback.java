package com.callebex.sdk.ble;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * What the box answers to the running vehicle action (null action: no action runs, see ActionListener).
 * hasOtherEvents tells whether more of this action's answers are still due.
 */
abstract class ActionCallback {
    // Named apart from VehicleActionRunnable's fields, which its handler passes to this constructor.
    final boolean followUp;
    final VehicleAction expectedAction;

    ActionCallback() {
        this(false, null);
    }

    ActionCallback(boolean needsFollowUp, VehicleAction action) {
        this.followUp = needsFollowUp;
        this.expectedAction = action;
    }

    public abstract void onOtherOperation(EventValue event);

    public abstract void onActionPerformed(boolean success, boolean hasOtherEvents);

    public abstract void onActionReceived(boolean hasOtherEvents);

    public abstract void onVehicleCsmDataReceived(VehicleSynthesis vehicleSynthesis, boolean hasOtherEvents);

    public abstract void onActionError(BleError error, boolean hasOtherEvents);
}
