package com.solraria.kaas.library.executor;

import java.util.concurrent.Executor;

/**
 * Executor used to run tasks internally.
 */
public interface ThreadExecutor extends Executor {
}
