/*
 * Applies one of six mapping steps, picked by the selector fixed at construction. The six shared
 * static instances each pin one selector from 0 to 5, so one object can be passed to ReactiveX
 * operators wherever its step is needed. Selectors 0 to 2 delegate to SprotUtils or
 * SegProtocolImpl, and the remaining ones wrap a byte array in a new SegResponse.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Shared ReactiveX functions of the segmentation protocol; the selector picks
 * which step is applied.
 */
public final class SprotFunction implements Function
{
    public static final SprotFunction switchSegRequestToMtuExchange = new SprotFunction(0);

    public static final SprotFunction longWriteFailureMapper = new SprotFunction(1);

    public static final SprotFunction segBytesParser = new SprotFunction(2);

    public static final SprotFunction segWriteResponseParser = new SprotFunction(3);

    public static final SprotFunction segWriteErrorHandler = new SprotFunction(4);

    public static final SprotFunction segNotifyDataParser = new SprotFunction(5);

    public final int selector;

    public SprotFunction(final int selector)
    {
        this.selector = selector;
    }

    @Override
    public Object apply(final Object element)
    {
        // Selectors 3, 4 and any other value all build a SegResponse from the bytes, so
        // segWriteResponseParser, segWriteErrorHandler and segNotifyDataParser give the same
        // result. A selector outside 0 to 5 from the public constructor also lands in default and
        // needs a byte array.
        switch (this.selector) {
            case 0:
                return SprotUtils.toNotificationSource((Observable) element);
            case 1:
                return SprotUtils.handleLongWriteFailure(
                        (RxBleConnection.WriteOperationRetryStrategy.LongWriteFailure) element);
            case 2:
                return SegProtocolImpl.mapToAcknowledged((byte[]) element);
            case 3:
                return new SegResponse((byte[]) element);
            case 4:
                return new SegResponse((byte[]) element);
            default:
                return new SegResponse((byte[]) element);
        }
    }
}
