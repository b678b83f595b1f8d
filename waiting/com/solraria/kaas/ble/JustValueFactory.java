/*
 * Throws NullPointerException carrying message when throwable is null; otherwise returns RxJava's
 * JustValue, which yields value for any input.
 */
package com.solraria.kaas.ble;

import io.reactivex.internal.functions.Functions;

import java.util.Objects;

public final class JustValueFactory {
    public static Functions.JustValue requireNonNullJustValue(Throwable throwable, String message, Throwable value) {
        Objects.requireNonNull(throwable, message);
        return new Functions.JustValue(value);
    }
}
