/*
 * Supplies shared filter predicates and one combiner for the segmentation streams. test picks a
 * check by selector: a SegResponse notify/not-notify check, or a zero/non-zero header check on raw
 * bytes. apply ignores the selector and always pairs a frame with its response through
 * SegProtocolImpl.selectResponse.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;

/**
 * Shared ReactiveX predicates of the segmentation protocol; the selector picks
 * the check, while the bi-function always combines a frame with its response.
 */
public final class SprotPredicateFunction implements Predicate, BiFunction
{
    public static final SprotPredicateFunction notNotifyFilter = new SprotPredicateFunction(0);

    public static final SprotPredicateFunction separateByMaximumSize = new SprotPredicateFunction(1);

    public static final SprotPredicateFunction tostartSegWriteRequest = new SprotPredicateFunction(2);

    public static final SprotPredicateFunction passSegResponse = new SprotPredicateFunction(3);

    public static final SprotPredicateFunction onlyOnFirstFrameSubscription = new SprotPredicateFunction(4);

    public final int selector;

    public SprotPredicateFunction(final int selector)
    {
        this.selector = selector;
    }

    @Override
    public boolean test(final Object element)
    {
        // The input type depends on the selector: 0 and default take a SegResponse, while 1 and 2
        // take a byte array. Selectors 3 and 4 both reach default, so passSegResponse and
        // onlyOnFirstFrameSubscription run the same check.
        switch (this.selector) {
            case 0:
                return SprotUtils.checkNotNotifyRequest((SegResponse) element);
            case 1:
                return SprotUtils.checkNonZeroHeader((byte[]) element);
            case 2:
                return SprotUtils.checkZeroHeader((byte[]) element);
            default:
                return SprotUtils.checkNotifyRequest((SegResponse) element);
        }
    }

    @Override
    public Object apply(final Object first, final Object second)
    {
        // Any instance works as a zip combiner; the first argument must be the frame bytes and the
        // second the SegResponse.
        return SegProtocolImpl.selectResponse((byte[]) first, (SegResponse) second);
    }
}
