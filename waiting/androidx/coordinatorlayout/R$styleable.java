/*
 * Declares two public int arrays for other code to read. Final pins each reference, but the
 * elements can still be written.
 */
package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] a = {2130903624, 2130904039};
    public static final int[] b = {16842931, 2130903640, 2130903641, 2130903642, 2130903691, 2130903704, 2130903705};
}
