/*
 * Base fragment that gives subclasses a subscription list and unsubscribes it when the fragment is
 * destroyed.
 */
package com.example.nagoya.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    protected List<Subscription> subscriptions = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only non-null subscriptions that are still live are unsubscribed; entries stay in the
        // list afterwards, and an empty list is skipped.
        if (subscriptions.size() != 0) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }
}
