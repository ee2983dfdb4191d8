/*
 * Base for page views built in code and tied to an activity; the view is created in the
 * constructor, and callers release the page's subscriptions with unsubscribeAll.
 */
package com.example.nagoya.base;

import android.app.Activity;
import android.view.View;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePage {
    public final Activity activity;
    public View view;
    public boolean loaded = false;
    protected List<Subscription> subscriptions = new ArrayList<>();
    public BasePage(Activity activity) {
        this.activity = activity;
        // createView runs from the constructor, before subclass field initializers, so an override
        // must not depend on subclass fields.
        view = createView();
    }

    /**
     * 使用代码加载View
     */
    public abstract View createView();

    public void init() {

    }

    public void unsubscribeAll() {
        if (subscriptions.size() != 0) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }
}
