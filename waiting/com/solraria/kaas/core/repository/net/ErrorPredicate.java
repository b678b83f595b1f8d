/*
 * Reactive predicate that reports whether a throwable is among a stored list of errors. The
 * membership check itself is delegated to RestApiImpl.foundIn.
 */
package com.solraria.kaas.core.repository.net;

import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * Tests whether a {@link Throwable} matches one of the given errors.
 */
public final class ErrorPredicate implements Predicate {

    public final int index;

    public final List errors;

    public ErrorPredicate(List errors, int index) {
        this.index = index;
        // Every branch, default included, stores the same list, so index never changes what is
        // kept. Each branch must still assign the list, because errors is final and must be
        // definitely assigned before the constructor returns.
        switch (index) {
            case 1:
                this.errors = errors;
                return;
            case 2:
                this.errors = errors;
                return;
            case 3:
                this.errors = errors;
                return;
            case 4:
                this.errors = errors;
                return;
            case 5:
                this.errors = errors;
                return;
            case 6:
                this.errors = errors;
                return;
            case 7:
                this.errors = errors;
                return;
            case 8:
                this.errors = errors;
                return;
            case 9:
                this.errors = errors;
                return;
            case 10:
                this.errors = errors;
                return;
            default:
                this.errors = errors;
                return;
        }
    }

    @Override
    public final boolean test(Object t) {
        // Every index reaches the default branch. An argument that is not a Throwable makes the
        // cast throw ClassCastException.
        switch (index) {
            default:
                return RestApiImpl.foundIn(errors, (Throwable) t);
        }
    }
}
