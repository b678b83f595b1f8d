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

    void checkStateNotRunning(State s);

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
