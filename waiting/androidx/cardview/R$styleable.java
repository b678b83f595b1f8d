package androidx.cardview;

public final class R$styleable {
    /**
     * Entries are read by their position, so their order must not change.
     */
    public static final int[] a = {16843071, 16843072, 2130903191, 2130903192, 2130903193, 2130903195, 2130903196, 2130903197, 2130903326, 2130903327, 2130903329, 2130903330, 2130903332};
}
