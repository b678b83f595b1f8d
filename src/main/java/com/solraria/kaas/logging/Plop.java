package com.solraria.kaas.logging;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stripped down timber to report on
 * different log levels (info, warning, error etc.) and log them either to the console or
 * some other transport protocol.
 */
@Keep
@SuppressWarnings("UnusedDeclaration")
public class Plop {

    /**
     * Trees receive messages in the order they were added. Adding, clearing and tagging lock this
     * list; the log methods read it without taking the lock.
     */
    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

    /**
     * Removes trailing anonymous-class suffixes, so "a.b.Foo$1$2" becomes "a.b.Foo".
     */
    private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");
    /**
     * When a name still has two or more '$', group 1 is the segment between the last two, so
     * "a.b.Outer$Inner$x" becomes "Inner".
     */
    private static final Pattern LAMBDA_CLASS = Pattern.compile(".*\\$(.*?)\\$");
    /**
     * Matches the 23-character tag limit that Android's Log.isLoggable enforces on older releases.
     */
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Add a new logging {@link Tree}.
     */
    public static void addTree(final Tree tree) {

        synchronized (TREES) {
            TREES.add(tree);
        }
    }

    /**
     * Add a list of new logging {@link Tree}s.
     */
    public static void addTrees(final List<Tree> trees) {

        synchronized (TREES) {
            TREES.addAll(trees);
        }
    }

    /**
     * Removes all {@link Tree}s {@link #addTree(Tree) installed}.
     */
    public static void cleanTrees() {

        synchronized (TREES) {
            TREES.clear();
        }
    }

    /**
     * Builds a tag from the caller's class name. Anonymous suffixes go first, then the
     * nested-class segment, then the package, then any characters past 23. For example,
     * "com.x.Foo$1" gives "Foo".
     */
    private static String createStackElementTag(StackTraceElement element) {

        String tag = element.getClassName();
        Matcher m = ANONYMOUS_CLASS.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }

        m = LAMBDA_CLASS.matcher(tag);
        if (m.find()) {
            tag = m.group(1);
        }

        // With no dot, lastIndexOf returns -1 and the whole name is kept.
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        // Truncate to the maximum tag length.
        if (tag.length() > MAX_TAG_LENGTH) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }

        return tag;
    }

    /**
     * Output a informational log message.
     *
     * @param message Message printed.
     */
    public static void i(String message) {

        // Skip when no tree is installed.
        if (TREES.isEmpty()) {
            return;
        }

        // Each tree filters on its own level and logs only when its threshold is at or below the
        // message level, so a NONE tree never logs.
        for (Tree tree : TREES) {
            if (tree.logs(Level.INFO)) {
                tree.logger.i(tree.getTag(), message);
            }
        }
    }

    /**
     * Output a formatted informational log message.
     *
     * @param message Message printed using string formatter.
     * @param args    Listed arguments that will be resolved when generating the string.
     * @see String#format(String, Object...)
     */
    public static void i(String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.INFO)) {
                tree.logger.i(tree.getTag(), message, args);
            }
        }
    }

    /**
     * Output a verbose log message.
     *
     * @param message Message printed.
     * @param t       Throwable that was triggering the exception.
     */
    public static void v(Throwable t, String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.VERBOSE)) {
                tree.logger.v(tree.getTag(), t, message, args);
            }
        }
    }

    /**
     * Output a verbose log message.
     *
     * @param message Message printed using string formatter.
     * @param args    Listed arguments that will be resolved when generating the string.
     * @see String#format(String, Object...)
     */
    public static void v(String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.VERBOSE)) {
                tree.logger.v(tree.getTag(), message, args);
            }
        }
    }

    /**
     * Output a verbose log message.
     *
     * @param t Throwable that was triggering the exception.
     */
    public static void v(Throwable t) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.VERBOSE)) {
                tree.logger.v(tree.getTag(), t);
            }
        }
    }

    /**
     * Output a warning log message.
     *
     * @param message Message printed.
     * @param t       Throwable that was triggering the exception.
     */
    public static void w(Throwable t, String message) {

        if (TREES.isEmpty()) {
            return;
        }
        for (Tree tree : TREES) {
            if (tree.logs(Level.WARN)) {
                tree.logger.w(tree.getTag(), t, message);
            }
        }
    }

    /**
     * Output a warning log message.
     *
     * @param message Message printed using string formatter.
     * @param args    Listed arguments that will be resolved when generating the string.
     * @see String#format(String, Object...)
     */
    public static void w(String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.WARN)) {
                tree.logger.w(tree.getTag(), message, args);
            }
        }
    }

    /**
     * Output a warning log message.
     *
     * @param t Throwable that was triggering the exception.
     */
    public static void w(Throwable t) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.WARN)) {
                tree.logger.w(tree.getTag(), t);
            }
        }
    }

    /**
     * Output a warning log message.
     *
     * @param message Message printed.
     * @param t       Throwable that was triggering the exception.
     */
    public static void w(Throwable t, String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.WARN)) {
                tree.logger.w(tree.getTag(), t, message, args);
            }
        }
    }

    /**
     * Output a debug log message.
     *
     * @param message Message printed.
     */
    public static void d(String message) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.DEBUG)) {
                tree.logger.d(tree.getTag(), message);
            }
        }
    }

    /**
     * Output a debug log message.
     *
     * @param message Message printed using string formatter.
     * @param args    Listed arguments that will be resolved when generating the string.
     * @see String#format(String, Object...)
     */
    public static void d(String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.DEBUG)) {
                tree.logger.d(tree.getTag(), message, args);
            }
        }
    }

    /**
     * Output an error log message.
     *
     * @param t Throwable that was the cause of the error.
     */
    public static void e(Throwable t) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.ERROR)) {
                tree.logger.e(tree.getTag(), t);
            }
        }
    }

    /**
     * Output a error log message.
     *
     * @param message Message printed.
     */
    public static void e(String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.ERROR)) {
                tree.logger.e(tree.getTag(), message, args);
            }
        }
    }

    /**
     * Output a error log message.
     *
     * @param t Throwable that was the cause of the error.
     */
    public static void e(Throwable t, String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.ERROR)) {
                tree.logger.e(tree.getTag(), t, message, args);
            }
        }
    }


    /**
     * Output a wtf log message.
     *
     * @param message Message printed using string formatter.
     * @param args    Listed arguments that will be resolved when generating the string.
     * @see String#format(String, Object...)
     */
    public static void wtf(String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            // wtf shares the ERROR threshold; it has no level of its own.
            if (tree.logs(Level.ERROR)) {
                tree.logger.wtf(tree.getTag(), message, args);
            }
        }
    }

    /**
     * Output a wtf log message.
     *
     * @param t       Throwable that was the cause of the error.
     * @param message Message printed using string formatter.
     * @param args    Listed arguments that will be resolved when generating the string.
     * @see String#format(String, Object...)
     */
    public static void wtf(Throwable t, String message, Object... args) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.ERROR)) {
                tree.logger.wtf(tree.getTag(), t, message, args);
            }
        }
    }

    /**
     * Output a wtf log message.
     *
     * @param t Throwable that was the cause of the error.
     */
    public static void wtf(Throwable t) {

        if (TREES.isEmpty()) {
            return;
        }

        for (Tree tree : TREES) {
            if (tree.logs(Level.ERROR)) {
                tree.logger.wtf(tree.getTag(), t);
            }
        }
    }

    /**
     * Set the next log's explicit tag on all {@link Tree}s.
     *
     * @param tag Set the next log's explicit tag to use, rather than using the default
     *            tag.
     */
    public static void tag(String tag) {

        // The tag is stored per thread and per tree. A tree that filters out the next message
        // discards its tag, so it never applies to a later message on this thread.
        synchronized (TREES) {
            for (Tree tree : TREES) {
                tree.explicitTag.set(tag);
            }
        }
    }

    /**
     * Possible logging levels.
     * <p>
     * The order in which they are listed is important: lower values are more verbose.
     */
    public enum Level {
        /**
         * Comparisons use value, not ordinal. NONE at 1000 is above every message level, so a tree
         * set to it logs nothing.
         */
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARN(3),
        ERROR(4),
        NONE(1000);

        private int value;

        Level(int value) {
            this.value = value;
        }
    }

    /**
     * Concrete log consumer.
     */
    public static class Tree {

        /**
         * Frames in getTag's synthetic trace: 0 is getTag, 1 the Plop method, 2 the code that
         * called Plop.
         */
        private static final int DEFAULT_CALL_STACK_INDEX = 2;

        private final Level level;
        private final Logger logger;
        private final int callStackIndex;

        /** Explicit tag to use for the next log entry */
        public final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        public Tree(Level level, Logger logger) {
            this(level, logger, DEFAULT_CALL_STACK_INDEX);
        }

        /**
         * callStackIndex must skip every frame between getTag and the code to be tagged, e.g. 3
         * when calls pass through one extra wrapper method.
         */
        public Tree(Level level, Logger logger, int callStackIndex) {
            this.logger = logger;
            this.level = level;
            this.callStackIndex = callStackIndex;
        }

        /**
         * True when this tree logs a message of messageLevel; otherwise its explicit tag is
         * dropped, so it never applies to a later message.
         */
        boolean logs(Level messageLevel) {
            if (level.value <= messageLevel.value) {
                return true;
            }
            explicitTag.remove();
            return false;
        }

        /**
         * Without an explicit tag, every call captures a full stack trace, once per tree for each
         * message that passes the level check.
         */
        public String getTag() {

            String tag = this.explicitTag.get();
            if (tag != null) {
                // Removed on first read, so an explicit tag applies to exactly one log entry per
                // tree.
                this.explicitTag.remove();
                return tag;
            }

            // Derive the tag from the caller's frame in a synthetic stack trace.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            // Throws instead of indexing past the end when the trace has too few frames, e.g.
            // after shrinking or inlining.
            if (stackTrace.length <= callStackIndex) {
                throw new IllegalStateException(
                        "Synthetic stacktrace didn't have enough elements: are you using proguard?");
            }
            return createStackElementTag(stackTrace[callStackIndex]);
        }

    }


}
