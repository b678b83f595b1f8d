/*
 * Gathers the logging used by the BLE code: factory methods hand out LogConsumer callbacks that
 * carry a caller tag, and the write methods format packets, errors, segment files and responses
 * for the log. Each write method sets a log tag, SegProtocol or AuthService, just before logging.
 * The logOperation methods record the life of queued BLE operations under the TransferService tag.
 */
package com.solraria.kaas.ble.utils;

import com.solraria.kaas.ble.Utils;
import com.polidea.rxandroidble2.internal.QueueOperation;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegFile;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Consumer;

import java.util.Arrays;

import consumers.LogConsumer;

public class LoggerUtils {
    private static final int MAX_PACKET_LENGTH = 300;
    public static final String TAG_SCS = "AuthService";
    public static final String TAG_SPROT = "SegProtocol";
    public static final String TAG_TRANSFER = "TransferService";
    public static final String TAG_VDS = "VehicleDataService";
    private static final String TWO_ARGUMENTS_MESSAGE = "%s %s";

    private LoggerUtils() {
    }

    /**
     * Each factory passes the caller's tag and its own numeric kind to LogConsumer; no two
     * factories share a kind.
     */
    public static Consumer<byte[]> logSegProtocolForDebug(final String tag) {
        return new LogConsumer(tag, 5);
    }

    public static Consumer<byte[]> logCommunicationDebug(final String tag) {
        return new LogConsumer(tag, 3);
    }

    public static Consumer<Throwable> logErrorForDebug(final String tag) {
        return new LogConsumer(tag, 1);
    }

    public static Consumer<Throwable> logSegErrorForDebug(final String tag) {
        return new LogConsumer(tag, 4);
    }

    public static Consumer<SegResponse> logSegResponseForDebug(final String tag) {
        return new LogConsumer(tag, 0);
    }

    public static Consumer<SegFile> logSegFileForDebug(final String tag) {
        return new LogConsumer(tag, 2);
    }

    // Logs at most 300 bytes of the packet; a cut packet is marked with "...".
    public static void writeSegProtocol(String logTag, byte[] data) {
        // Long packets are cut to their first 300 bytes: a 450-byte packet logs 300 bytes as hex
        // with "..." added to the format, while a 120-byte packet logs all 120 bytes.
        int length = Math.min(data.length, 300);
        byte[] loggingData = Arrays.copyOfRange(data, 0, length);
        String message = TWO_ARGUMENTS_MESSAGE;
        if (length == 300) {
            message = message + "...";
        }
        Plop.tag(TAG_SPROT);
        Plop.v(message, logTag, Utils.byteArrayToHexString(loggingData));
    }

    public static void writeSegError(String logTag, Throwable throwable) {
        Plop.tag(TAG_SPROT);
        // The error goes to the log with the throwable attached and " error" added to the tag
        // text.
        Plop.e(throwable, logTag + " error");
    }

    public static void writeSegFile(String logTag, SegFile segFile) {
        Plop.tag(TAG_SPROT);
        Plop.i(TWO_ARGUMENTS_MESSAGE, logTag, segFile.toString());
    }

    public static void writeSegResponse(String logTag, SegResponse segResponse) {
        Plop.tag(TAG_SPROT);
        Plop.i(TWO_ARGUMENTS_MESSAGE, logTag, segResponse.toString());
    }

    public static void writeCommunication(String logTag, byte[] data) {
        Plop.tag(TAG_SCS);
        // Unlike writeSegProtocol, the whole array is logged as hex with no length limit.
        Plop.v(TWO_ARGUMENTS_MESSAGE, logTag, Utils.byteArrayToHexString(data));
    }

    public static void writeError(String logTag, Throwable throwable) {
        Plop.tag(TAG_SCS);
        Plop.e(throwable, logTag);
    }

    public static void logOperationQueued(QueueOperation operation) {
        Plop.tag("TransferService");
        // System.identityHashCode gives the same number for one operation object in each of its
        // log lines, so the QUEUED, STARTED, FINISHED and REMOVED lines can be matched up.
        Plop.d("QUEUED   %s(%d)", operation.getClass().getSimpleName(), Integer.valueOf(System.identityHashCode(operation)));
    }

    public static void logOperationStarted(QueueOperation operation) {
        Plop.tag("TransferService");
        Plop.d("STARTED  %s(%d)", operation.getClass().getSimpleName(), Integer.valueOf(System.identityHashCode(operation)));
    }

    public static void logOperationRunning(QueueOperation operation) {
        Plop.tag("TransferService");
        // Only this line also prints the operation's own toString, at info level.
        Plop.i("RUNNING  %s(%d) %s", operation.getClass().getSimpleName(), Integer.valueOf(System.identityHashCode(operation)), operation);
    }

    public static void logOperationFinished(QueueOperation operation, long startTimeMillis, long endTimeMillis) {
        Plop.tag("TransferService");
        // The duration is end minus start: a start of 1000 and an end of 1250 give "in 250 ms", so
        // the caller must pass the times in that order.
        Plop.d("FINISHED %s(%d) in %d ms", operation.getClass().getSimpleName(), Integer.valueOf(System.identityHashCode(operation)), Long.valueOf(endTimeMillis - startTimeMillis));
    }

    public static void logOperationRemoved(QueueOperation operation) {
        Plop.tag("TransferService");
        Plop.d("REMOVED  %s(%d)", operation.getClass().getSimpleName(), Integer.valueOf(System.identityHashCode(operation)));
    }

    public static void logOperationSkippedBecauseDisposedWhenAboutToRun(QueueOperation operation) {
        Plop.tag("TransferService");
        Plop.v("SKIPPED  %s(%d) just before running \u2014 is disposed", operation.getClass().getSimpleName(), Integer.valueOf(System.identityHashCode(operation)));
    }
}
