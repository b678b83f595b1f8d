package com.solraria.kaas.ble.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Dagger scope: one instance per one device (its DeviceComponent).
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface DeviceScope {
}
