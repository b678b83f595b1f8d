/*
 * Holds one RxJava PublishSubject of Object, created fresh with each RxBus instance.
 */
package com.briraren.app.core.bus;

import io.reactivex.subjects.PublishSubject;

public class RxBus {
    public PublishSubject<Object> subject = PublishSubject.create();
}
