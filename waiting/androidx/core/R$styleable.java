/*
 * Declares five public int arrays for lookup by other code. Arrays a and e begin with the same
 * value, so one value can appear in several arrays. Final pins each reference, but not the
 * contents.
 */
package androidx.core;

public final class R$styleable {
    public static final int[] a = {16843173, 16843551, 16844359, 2130903093, 2130903625};
    public static final int[] b = {2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511};
    public static final int[] c = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903503, 2130903512, 2130903513, 2130903514, 2130904205};
    public static final int[] d = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] e = {16843173, 16844052};
}
