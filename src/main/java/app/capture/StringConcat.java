package app.capture;

/**
 * Helper functions for string concatenation
 */
public final class StringConcat {
    /**
     * The long is appended in decimal, e.g. ("id", 42) gives "id42".
     */
    public static String concatWithLong(String one, long two) {
        return one + two;
    }
}
