/*
 * Factory interface for the three kinds of transfer operation placed on the connection's transfer
 * queue.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;

/**
 * Makes the queued transfer operations (notification read, read, write) for one connection.
 */
public interface OperationsProvider {

    NotificationTransferOperation provideNotificationTransferOperation(SegResponse segResponse, Notification notification);

    /**
     * Read and write operations take a request with the id chosen for it; the notification
     * operation instead takes an already received SegResponse and its Notification.
     */
    ReadTransferOperation provideReadTransferOperation(Request request, int requestId);

    WriteTransferOperation provideWriteTransferOperation(Request request, int requestId);
}
