/*
 * Contract for building a SecurityComponent from an Android Context and a version number.
 */
package com.solraria.kaas.core.security.internal.di.component;

import android.content.Context;

public interface EcuCommandCreator {
    SecurityComponent create(Context context, int version);
}
