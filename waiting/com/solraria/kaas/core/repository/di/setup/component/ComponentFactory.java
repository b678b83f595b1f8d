package com.solraria.kaas.core.repository.di.setup.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;

/**
 * Generates a {@link EcuComponent}.
 */
public interface ComponentFactory {

    // API

    /**
     * Creates {@link EcuComponent} with the given instance of
     * {@link android.content.Context}, verbosity of HTTP logs and the other settings.
     *
     * @param ctx         {@link android.content.Context} used to run Android services
     * @param level       Verbosity of HTTP logs
     * @param cacheSize   Cache size value passed to the component
     * @param errors      Errors passed to the component
     * @param timeout     Timeout value passed to the component
     * @param pinner      Certificate pinning for SSL connection.
     * @return {@link EcuComponent} is an interface for dependency injection.
     */
    EcuComponent create(Context ctx, HttpLogLevel level, int cacheSize, Throwable[] errors, long timeout, CertificatePinner pinner);
}
