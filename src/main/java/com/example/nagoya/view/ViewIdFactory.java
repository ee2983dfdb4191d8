/*
 * Hands out the ids 1 up to 0x00FFFFFF in turn, then wraps back to 1, and retries the
 * compare-and-set so that concurrent callers never get the same value.
 */
package com.example.nagoya.view;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View ids for views added without one (View.generateViewId needs API 17; minSdk is 16).
 */
public class ViewIdFactory {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateId() {
        for (;;) {
            int result = nextId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
