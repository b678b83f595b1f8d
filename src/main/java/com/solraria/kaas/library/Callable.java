package com.solraria.kaas.library;

/**
 * T is the result type of sync() and async(). F is the type reactivex() returns.
 */
public interface Callable<T, F> {
    T sync() throws Throwable;

    F reactivex();

    void async(Callback<T> callback);

    void cancel();

    State getState();

    /**
     * A callable runs once at a time: async, sync and reactivex refuse to start while it is RUNNING.
     */
    default void checkStateNotRunning(State s) {
        if (s == State.RUNNING) {
            throw new IllegalStateException("Callable is already running");
        }
    }

    enum State {
        PENDING("PENDING"),
        RUNNING("RUNNING"),
        COMPLETED("COMPLETED");

        private String state;

        State(String s) {
            this.state = s;
        }

        public final String getState() {
            return this.state;
        }
    }

}
