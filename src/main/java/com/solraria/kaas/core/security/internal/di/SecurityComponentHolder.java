/*
 * Keeps one process-wide SecurityComponent in a static field, built by a DefaultEcuCommandCreator
 * from a Context and a version when init is called. getInstance returns null until init has run,
 * and each later init replaces the stored component.
 */
package com.solraria.kaas.core.security.internal.di;

import android.content.Context;

import com.solraria.kaas.core.security.internal.di.component.DefaultEcuCommandCreator;
import com.solraria.kaas.core.security.internal.di.component.EcuCommandCreator;
import com.solraria.kaas.core.security.internal.di.component.SecurityComponent;

public final class SecurityComponentHolder {
    private static SecurityComponent instance;
    private static EcuCommandCreator creator = new DefaultEcuCommandCreator();

    public static SecurityComponent getInstance() {
        return SecurityComponentHolder.instance;
    }

    public static void init(Context context, int version) {
        SecurityComponentHolder.instance = creator.create(context, version);
    }
}
