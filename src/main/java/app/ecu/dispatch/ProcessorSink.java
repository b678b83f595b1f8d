/*
 * Forwards values from an RxJava Consumer into a PublishProcessor, either as items or as an error,
 * depending on kind.
 */
package app.ecu.dispatch;

import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;

public final class ProcessorSink implements Consumer {
    public final int kind;
    public final PublishProcessor processor;

    public ProcessorSink(PublishProcessor processor, int i) {
        this.kind = i;
        this.processor = processor;
    }

    @Override
    public final void accept(Object obj) {
        // Kind 0 casts the value to UnencryptedData and emits it. Any other kind casts it to
        // Throwable and ends the processor with onError. A value of the wrong type throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                this.processor.onNext((UnencryptedData) obj);
                return;
            default:
                this.processor.onError((Throwable) obj);
                return;
        }
    }
}
