/*
 * Stores one vehicle status record as an ActiveAndroid row in the Syntheses table, linked to a
 * vehicle and a key. The row holds the raw synthesis string, sync and OTA operation states, the
 * door state, a GPS fix and a separate phone GPS fix, and a BLE capture flag. The raw string is
 * parsed on demand into a Synthesis, which is kept in an unpersisted cache field. getDoorsState
 * falls back to that parsed value when no door state was stored. Callers fill the row through the
 * setters and persist it with the inherited Model save.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import java.util.Date;

/**
 * ActiveAndroid uses _id as the row id column instead of its default id column name.
 */
@Table(id = "_id", name = "Syntheses")
public class VehicleSynthesis extends Model {

    /**
     * Deleting or updating the referenced Vehicle row cascades to this row, so a synthesis row
     * does not outlive its vehicle.
     */
    @Column(name = "Vehicle", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private Vehicle vehicle;

    /**
     * Unlike the vehicle link, the key reference declares no foreign-key action.
     */
    @Column(name = "Key")
    private Key key;

    @Column(name = "ActionId")
    private int actionId;

    @Column(name = "SyncState")
    private SyncState syncState;

    @Column(name = "OperationCode")
    private OtaOperation operationCode;

    @Column(name = "OperationState")
    private OtaState operationState;

    @Column(name = "RawSynthesis")
    private String rawSynthesis;

    @Column(name = "DoorsState")
    private DoorsState doorsState;

    @Column(name = "GpsLatitude")
    private float gpsLatitude;

    @Column(name = "GpsLongitude")
    private float gpsLongitude;

    @Column(name = "GpsAccuracy")
    private float gpsAccuracy;

    @Column(name = "GpsCaptureDate")
    private Date gpsCaptureDate;

    @Column(name = "PhoneGpsLatitude")
    private float phoneGpsLatitude;

    @Column(name = "PhoneGpsLongitude")
    private float phoneGpsLongitude;

    @Column(name = "PhoneGpsAccuracy")
    private float phoneGpsAccuracy;

    @Column(name = "PhoneGpsCaptureDate")
    private Date phoneGpsCaptureDate;

    @Column(name = "IsBleCaptured")
    private boolean isBleCaptured;

    private Synthesis cachedSynthesis;

    @Override
    public String toString() {
        // Only some fields are listed: key, vehicle, the GPS accuracy and all phone GPS values are
        // left out.
        return "VehicleSynthesis{" +
        "rawSynthesis='" + this.rawSynthesis + '\'' +
        ", actionId=" + this.actionId +
        ", syncState=" + this.syncState +
         ", operationCode=" + this.operationCode +
         ", operationState=" + this.operationState +
         ", doorsState=" + this.doorsState +
         ", gpsLatitude=" + this.gpsLatitude +
         ", gpsLongitude=" + this.gpsLongitude +
         ", gpsCaptureDate=" + this.gpsCaptureDate +
         ", isBleCaptured=" + this.isBleCaptured +
         '}';
    }

    public final boolean isBleCaptured() {
        return this.isBleCaptured;
    }

    public final float getGpsAccuracy() {
        return this.gpsAccuracy;
    }

    /**
     * Only ever sets the flag to true; no method here clears it.
     */
    public final void markBleCaptured() {
        this.isBleCaptured = true;
    }

    public final int getActionId() {
        return this.actionId;
    }

    public final Key getKey() {
        return this.key;
    }

    public final void setRawSynthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
    }

    public final OtaState getOperationState() {
        return this.operationState;
    }

    public final SyncState getSyncState() {
        return this.syncState;
    }

    public final String getRawSynthesis() {
        return this.rawSynthesis;
    }

    public final float getPhoneGpsLatitude() {
        return this.phoneGpsLatitude;
    }

    /**
     * Parses rawSynthesis on the first call and returns the same object afterwards. It returns
     * null while rawSynthesis is null and tries to parse again on the next call once a raw string
     * is present.
     */
    public final Synthesis getSynthesis() {
        if (this.cachedSynthesis == null) {
            String raw = this.rawSynthesis;
            if (raw != null) {
                this.cachedSynthesis = new Synthesis(raw);
            }
        }
        return this.cachedSynthesis;
    }

    public final float getGpsLatitude() {
        return this.gpsLatitude;
    }

    /**
     * Returns null when there is neither a stored state nor a raw string.
     */
    public final DoorsState getDoorsState() {
        String raw = this.rawSynthesis;

        // Derived from the raw synthesis when no state has been stored yet
        if (this.doorsState == null && raw != null) {
            // Maps the parsed synthesis to only two states. Example: no stored state and a
            // synthesis reporting locked doors gives LOCKED, and any other synthesis gives
            // ALL_UNLOCKED. The result is written back to the field, so later calls skip parsing
            // and a later save persists it.
            this.doorsState = this.getSynthesis().isDoorsLocked() ? DoorsState.LOCKED : DoorsState.ALL_UNLOCKED;
        }

        return this.doorsState;
    }

    public final Date getPhoneGpsCaptureDate() {
        return this.phoneGpsCaptureDate;
    }

    public final OtaOperation getOperationCode() {
        return this.operationCode;
    }

    public final float getPhoneGpsLongitude() {
        return this.phoneGpsLongitude;
    }

    public final Date getGpsCaptureDate() {
        return this.gpsCaptureDate;
    }

    public final float getPhoneGpsAccuracy() {
        return this.phoneGpsAccuracy;
    }

    public final void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public final float getGpsLongitude() {
        return this.gpsLongitude;
    }

    public final void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public final void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public final void setGpsLatitude(float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public final void setOperationCode(OtaOperation operationCode) {
        this.operationCode = operationCode;
    }

    public final void setKey(Key key) {
        this.key = key;
    }

    public final void setGpsLongitude(float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public final void setOperationState(OtaState operationState) {
        this.operationState = operationState;
    }

    public final void setGpsCaptureDate(Date gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public final void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    public final void setPhoneGpsAccuracy(float phoneGpsAccuracy) {
        this.phoneGpsAccuracy = phoneGpsAccuracy;
    }

    public final void setPhoneGpsCaptureDate(Date phoneGpsCaptureDate) {
        this.phoneGpsCaptureDate = phoneGpsCaptureDate;
    }

    public final void setPhoneGpsLatitude(float phoneGpsLatitude) {
        this.phoneGpsLatitude = phoneGpsLatitude;
    }

    public final void setPhoneGpsLongitude(float phoneGpsLongitude) {
        this.phoneGpsLongitude = phoneGpsLongitude;
    }
}
