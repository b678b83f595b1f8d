package com.callebex.sdk.service.object.response;

/**
 * How far a vehicle operation got.
 */
public enum OtaState {
    RECEIVED, PERFORMED, FAILED
}
