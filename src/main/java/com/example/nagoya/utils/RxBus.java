/*
 * Publishes any object through one PublishSubject and gives typed streams of it. The instance is
 * static, so all subscribers share it.
 */
package com.example.nagoya.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus on RxJava 1: post an event, and every current subscriber of
 * toObservable(its class) receives it. Events posted before a subscription are not replayed.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    /**
     * The serialized wrapper orders onNext calls that arrive from several threads, which a bare
     * PublishSubject does not allow.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType filters with instanceof, so a subscriber to a supertype also receives its
        // subtypes.
        return bus.ofType(eventType);
    }
}
