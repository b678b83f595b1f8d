/*
 * Declares one public int array for other code to read. Final fixes the reference but not the
 * elements.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] a = {16842948, 16842987, 16842993, 2130903475, 2130903476, 2130903477, 2130903478, 2130903479, 2130903638, 2130903930, 2130904014, 2130904025};
}
