/*
 * Adapts two static PayloadProcessor operations into one RxJava Function over byte arrays,
 * choosing between them by kind.
 */
package app.device.adapter;

import com.solraria.kaas.core.security.device.PayloadProcessor;

import io.reactivex.functions.Function;

public final class SharedDeviceFunction implements Function {
    public final int kind;
    public final PayloadProcessor owner;

    public SharedDeviceFunction(PayloadProcessor sharedDeviceId, int i) {
        this.kind = i;
        this.owner = sharedDeviceId;
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 0 runs processPayload and any other kind runs processReply. Both get the stored
        // owner first, and a non-byte[] input throws ClassCastException.
        switch (this.kind) {
            case 0:
                return PayloadProcessor.processPayload(this.owner, (byte[]) obj);
            default:
                return PayloadProcessor.processReply(this.owner, (byte[]) obj);
        }
    }
}
