/*
 * Appends both strings to the builder, then returns all its text.
 */
package app.capture;

public final class StringAppender {

    public static String appendBoth(StringBuilder builder, String one, String two) {
        builder.append(one);
        builder.append(two);
        return builder.toString();
    }

}
