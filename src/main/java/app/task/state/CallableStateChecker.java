/*
 * Rejects any Callable state other than PENDING, so an operation cannot be started twice.
 */
package app.task.state;

import com.solraria.kaas.library.Callable;

public final class CallableStateChecker {
    /**
     * The callable argument is never read; only state decides whether this throws.
     */
    public static void checkPending(Callable callable, Callable.State state) {
        if (state != Callable.State.PENDING) {
            throw new IllegalStateException("The operation is already running or has already completed");
        }
    }
}
