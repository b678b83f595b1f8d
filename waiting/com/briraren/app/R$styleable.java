/*
 * Declares nine public static final int arrays of fixed constants and no methods. final fixes each
 * array reference, but any code can still overwrite an element.
 */
package com.briraren.app;

public final class R$styleable {
    public static final int[] attrSet1 = {16843104};
    public static final int[] attrSet2 = {2130903543, 2130903545, 2130903546};
    /**
     * Ten values in ascending order.
     */
    public static final int[] attrSet3 = {16843087, 2130903224, 2130903225, 2130903226, 2130903241, 2130903242,
            2130903523, 2130903524, 2130903525, 2130903792};
    public static final int[] attrSet4 = {2130903097, 2130903098, 2130903099, 2130903100, 2130903400, 2130903401,
            2130903402, 2130903403};
    public static final int[] attrSet5 = {2130903713};
    public static final int[] attrSet6 = {2130903451, 2130903785};
    /**
     * Sixteen values, the longest array here; as in every array in this class, the values ascend.
     */
    public static final int[] attrSet7 = {16842901, 16843087, 16843088, 16843104, 16843296, 16843364, 16843660,
            16844118, 2130903054, 2130903436, 2130903437, 2130903521, 2130903537, 2130904030, 2130904248, 2130904249};
    /**
     * Eleven consecutive values.
     */
    public static final int[] attrSet8 = {2130903935, 2130903936, 2130903937, 2130903938, 2130903939, 2130903940,
            2130903941, 2130903942, 2130903943, 2130903944, 2130903945};
    public static final int[] attrSet9 = {2130903342};
}
