/*
 * Reads the enabled flag given to the KaasModule constructor. get() returns it boxed as a Boolean,
 * with no null check, and the static isEnabled reads it without a factory instance.
 */
package com.solraria.kaas.library.internal.di.module;

import javax.inject.Provider;

public final class EnabledFactory implements Provider {

    private KaasModule module;

    public EnabledFactory(KaasModule module) {
        this.module = module;
    }

    @Override
    public final Object get() {
        return isEnabled(module);
    }

    public static boolean isEnabled(KaasModule module) {
        return module.isEnabled();
    }
}
