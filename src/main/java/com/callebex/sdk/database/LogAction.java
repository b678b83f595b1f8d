/*
 * One logged SDK call, stored as an ActiveAndroid row in "LogActions" until the backend has it.
 * The fields record who made the call, when, what it aimed at, a free-text detail and whether it
 * worked. syncState tracks the upload; LogActionRepository.markSyncState moves it along.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callebex.sdk.service.object.SyncState;

/**
 * One logged SDK call, kept until the OTA backend has it.
 */
@Table(name = "LogActions")
public class LogAction extends Model {
    /**
     * LogActionRepository.markSyncState writes this value and saves each row, so the upload
     * progress survives a restart.
     */
    @Column(name = "SyncState")
    private SyncState syncState;
    /**
     * This is a primitive long, so a row that is saved without setting it stores 0.
     */
    @Column(name = "Timestamp")
    private long timestamp;
    @Column(name = "Origin")
    private String origin;
    @Column(name = "KeyId")
    private Long keyId;
    @Column(name = "ActionType")
    private String actionType;
    @Column(name = "TargetId")
    private String targetId;
    @Column(name = "TargetType")
    private String targetType;
    /**
     * For BLE calls, the service logs either the error's name on failure or the raw synthesis text
     * on success.
     */
    @Column(name = "Detail")
    private String detail;
    /**
     * This is a boxed Boolean, so a row can leave the outcome unset (null), unlike the primitive
     * flags elsewhere.
     */
    @Column(name = "Success")
    private Boolean success;

    public SyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
