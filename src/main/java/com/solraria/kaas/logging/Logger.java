/*
 * Six log levels, from v (verbose) through wtf, share the same three call shapes: a message with
 * trailing arguments, a throwable followed by a message with arguments, or a throwable alone.
 * Every call carries a tag.
 */
package com.solraria.kaas.logging;

/**
 * A sink for Plop's log entries (one per Plop.Tree); the integrator supplies it.
 */
public interface Logger {

    /**
     * The message and its args arrive separately, so any formatting of the message is left to the
     * implementation.
     */
    void v(String tag, String message, Object... args);

    void v(String tag, Throwable e, String message, Object... args);

    void v(String tag, Throwable e);

    void d(String tag, String message, Object... args);

    void d(String tag, Throwable e, String message, Object... args);

    void d(String tag, Throwable e);

    void i(String tag, String message, Object... args);

    void i(String tag, Throwable e, String message, Object... args);

    void i(String tag, Throwable e);

    void w(String tag, String message, Object... args);

    void w(String tag, Throwable e, String message, Object... args);

    void w(String tag, Throwable e);

    void e(String tag, String message, Object... args);

    void e(String tag, Throwable e, String message, Object... args);

    void e(String tag, Throwable e);

    void wtf(String tag, String message, Object... args);

    void wtf(String tag, Throwable e, String message, Object... args);

    void wtf(String tag, Throwable e);
}
