/*
 * Creates a new SecurityComponent on every call by wrapping the context and version in a
 * SecurityModule and handing it to the generated DaggerSecurityComponent builder.
 */
package com.solraria.kaas.core.security.internal.di.component;

import android.content.Context;

import com.solraria.kaas.core.security.internal.di.module.SecurityModule;

public final class DefaultEcuCommandCreator implements EcuCommandCreator {

    @Override
    public final SecurityComponent create(Context context,  int version) {
        return new DaggerSecurityComponent.Builder().setDevice(new SecurityModule(context, version)).build();
    }
}
