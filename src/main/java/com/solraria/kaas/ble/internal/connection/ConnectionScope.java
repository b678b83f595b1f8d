package com.solraria.kaas.ble.internal.connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Dagger scope: one instance per one BLE connection (its ConnectionComponent).
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectionScope {
}
