/*
 * Applies one of two steps, picked by the selector. Selector 0 passes an inner Observable through
 * as an ObservableSource, so that flatMap can flatten the RX notification stream. Any other value
 * removes the two-byte header from response bytes.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * ReactiveX functions used by {@link VehicleDataUtils}; the selector picks
 * which step is applied.
 */
public final class VehicleDataStepFunction implements Function
{
    public static final VehicleDataStepFunction observableToSource = new VehicleDataStepFunction(0);

    public static final VehicleDataStepFunction headerStripper = new VehicleDataStepFunction(1);

    public final int selector;

    public VehicleDataStepFunction(final int selector)
    {
        this.selector = selector;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(final Object element)
    {
        // The unchecked casts mean an element of the wrong type fails with ClassCastException
        // rather than at compile time.
        switch (this.selector) {
            case 0:
                return VehicleDataUtils.asObservableSource((Observable<byte[]>) element);
            default:
                return VehicleDataUtils.stripResponseHeader((byte[]) element);
        }
    }
}
