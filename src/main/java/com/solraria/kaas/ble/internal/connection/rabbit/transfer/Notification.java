/*
 * Describes a subscription to server notifications for one resource name, built through the nested
 * builder with an optional progress subscriber and a timeout in milliseconds. Equality and hashing
 * use only the resource, so two Notifications for the same resource with different timeouts or
 * subscribers are equal.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;

public class Notification {
    private final String resource;

    private final Subscriber<ProgressEvent> progressEventSubscriber;

    /**
     * Always in milliseconds; the builder converts whatever unit it was given.
     */
    private final long timeout;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Notification that = (Notification) o;
        return Objects.equals(resource, that.resource);
    }

    public Subscriber<ProgressEvent> getProgressEventSubscriber() {
        return progressEventSubscriber;
    }

    public String getResource() {
        return resource;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(resource);
    }

    private Notification(String resource,
                         Subscriber<ProgressEvent> progressEventSubscriber,
                         long timeout) {
        this.resource = resource;
        this.progressEventSubscriber = progressEventSubscriber;
        this.timeout = timeout;
    }

    public static class Builder {
        private final String resource;

        /**
         * Stays null unless the builder method is called.
         */
        private Subscriber<ProgressEvent> progressEventSubscriber;

        /**
         * The default of 2000 ms applies when timeout() is never called.
         */
        private long timeout = 2000;

        public Builder(String resource) {
            this.resource = resource;
        }

        public Notification build() {
            return new Notification(resource, progressEventSubscriber, timeout);
        }

        public Builder progressEventSubscriber(Subscriber<ProgressEvent> progressEventSubscriber) {
            this.progressEventSubscriber = progressEventSubscriber;
            return this;
        }

        public Builder timeout(long timeout, TimeUnit timeUnit) {
            // Converted at once, so timeout(3, SECONDS) stores 3000; a later call overwrites an
            // earlier one.
            this.timeout = timeUnit.toMillis(timeout);
            return this;
        }
    }
}
