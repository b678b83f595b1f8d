/*
 * Immutable description of one transfer request: a method, a target URI, an optional body, a
 * timeout in milliseconds and an optional progress subscriber. It is assembled with the nested
 * builder, whose get() and post() set the method and body together.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;

public class Request {
    private final Method method;

    private final URI uri;

    /**
     * Null for GET requests; the array passed to post() is stored as given, without a copy.
     */
    private final byte[] content;

    private final long timeout;

    private final Subscriber<ProgressEvent> progressEventSubscriber;

    public byte[] getContent() {
        return content;
    }

    public Method getMethod() {
        return method;
    }

    public Subscriber<ProgressEvent> getProgressEventSubscriber() {
        return progressEventSubscriber;
    }

    public long getTimeout() {
        return timeout;
    }

    public URI getUri() {
        return uri;
    }

    @Override
    public String toString() {
        // Prints the body byte by byte through Arrays.toString and leaves out the progress
        // subscriber.
        return "Request{" +
                "method=" + method +
                ", uri=" + uri +
                ", content=" + Arrays.toString(content) +
                ", timeout=" + timeout +
                '}';
    }

    private Request(Method method,
                    URI uri,
                    byte[] content,
                    long timeout,
                    Subscriber<ProgressEvent> progressEventSubscriber) {
        this.method = method;
        this.uri = uri;
        this.content = content;
        this.timeout = timeout;
        this.progressEventSubscriber = progressEventSubscriber;
    }

    public static class Builder {
        private final URI uri;

        private Method method;

        private byte[] content;

        /**
         * 2000 ms unless timeout() is called.
         */
        private long timeout = 2000;

        private Subscriber<ProgressEvent> progressEventSubscriber;

        public Builder(URI uri) {
            this.uri = uri;
        }

        public Request build() {
            return new Request(method, uri, content, timeout, progressEventSubscriber);
        }

        /**
         * Clears any body set by an earlier post(), so whichever of get() and post() is called
         * last decides both the method and the body.
         */
        public Builder get() {
            this.method = Method.GET;
            this.content = null;
            return this;
        }

        public Builder post(byte[] content) {
            this.method = Method.POST;
            this.content = content;
            return this;
        }

        public Builder progressEventSubscriber(Subscriber<ProgressEvent> progressEventSubscriber) {
            this.progressEventSubscriber = progressEventSubscriber;
            return this;
        }

        /**
         * Takes an int amount and stores milliseconds; for example, timeout(5, SECONDS) gives
         * 5000.
         */
        public Builder timeout(int timeout, TimeUnit timeUnit) {
            this.timeout = timeUnit.toMillis(timeout);
            return this;
        }
    }
}
