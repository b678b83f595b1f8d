/*
 * Declares five public int arrays for other code to read. A value can recur across arrays; for
 * example, a and e both include the same second-position entry.
 */
package androidx.navigation.common;

public final class R$styleable {
    public static final int[] a = {16842960, 2130903382, 2130903443, 2130903454, 2130903634, 2130903885, 2130903886, 2130903887, 2130903888};
    public static final int[] b = {16842755, 16843245, 2130903107, 2130903841};
    public static final int[] c = {16844014, 2130903042, 2130903787, 2130904216};
    public static final int[] d = {2130904027};
    public static final int[] e = {16842753, 16842960};
}
