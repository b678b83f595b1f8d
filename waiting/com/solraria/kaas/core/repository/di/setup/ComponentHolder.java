package com.solraria.kaas.core.repository.di.setup;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.di.setup.component.DefaultComponentFactory;
import com.solraria.kaas.core.repository.di.setup.component.EcuComponent;

/**
 * {@link ComponentHolder} is used to get an instance of {@link EcuComponent}.
 * The returned {@link EcuComponent} allows dependency injection of the
 * {@link com.solraria.kaas.core.repository.RepositoryFactory}.
 */
public final class ComponentHolder {

    private static EcuComponent component;

    static {
        // Creates one factory when the class is first loaded and does not keep it; init builds its
        // own factory on each call.
        new DefaultComponentFactory();
    }

    // API

    /**
     * Returns the component created by the last call to init.
     *
     * @return A {@link EcuComponent} instance that can be used for dependency injection,
     *         or null if init has not been called yet.
     */
    public static EcuComponent component() {
        // There is no lazy creation, so callers must call init before injecting, or they will get
        // null.
        return component;
    }

    /**
     * Creates the component from the given parameters and stores it.
     *
     * @param ctx         {@link android.content.Context} used to run Android services
     * @param level       Verbosity of HTTP logs
     * @param cacheSize   Cache size value passed to the component
     * @param errors      Errors passed to the component
     * @param timeOut     Timeout value passed to the component
     * @param certPinning Certificate pinning for SSL connection.
     */
    public static void init(Context ctx,
                            HttpLogLevel level,
                            int cacheSize,
                            Throwable[] errors,
                            long timeOut,
                            CertificatePinner certPinning) {
        // Each call builds a new component with its own single instances and replaces the stored
        // one. RepositoryFactory objects injected earlier keep the repositories and RestApi of the
        // previous component.
        component = new DefaultComponentFactory().create(ctx,
                level,
                cacheSize,
                errors,
                timeOut,
                certPinning);
    }
}
