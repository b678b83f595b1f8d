/*
 * Forwards each element to one of two static handlers, chosen by the constructor used. The
 * Subscriber/ProgressEvent constructor sends Notification elements to SprotUtils.reportProgress,
 * and the SegProtocolImpl/SegRequest constructor sends Disposable elements to
 * SegProtocolImpl.sendRequest. Both captured objects are stored as Object and cast back in accept,
 * so the element type must match the constructor.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.ProgressEvent;

import io.reactivex.Notification;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Subscriber;

/**
 * Consumer that forwards each element either to {@link SprotUtils} or to
 * {@link SegProtocolImpl}, depending on the constructor it was created with.
 */
public final class DispatchConsumer implements Consumer
{
    public final int selector;
    public final Object first;
    public final Object second;

    public DispatchConsumer(final SegProtocolImpl segProtocol, final SegRequest segRequest)
    {
        this.selector = 1;
        this.first = segProtocol;
        this.second = segRequest;
    }

    public DispatchConsumer(final Subscriber subscriber,
            final ProgressEvent progressEvent)
    {
        this.selector = 0;
        this.first = subscriber;
        this.second = progressEvent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(final Object element)
    {
        // Only the Subscriber constructor sets selector 0; every other value takes the default
        // branch. An element of the wrong type fails its cast with ClassCastException.
        switch (this.selector) {
            case 0:
                SprotUtils.reportProgress((Subscriber) this.first,
                        (ProgressEvent) this.second, (Notification) element);
                    break;
            default:
                SegProtocolImpl.sendRequest((SegProtocolImpl) this.first,
                        (SegRequest) this.second, (Disposable) element);
                    break;
        }
    }
}
