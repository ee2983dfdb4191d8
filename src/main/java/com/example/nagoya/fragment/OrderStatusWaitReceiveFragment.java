/*
 * Shows a static layout for orders waiting to be received, with no data loading or state; onCreate
 * only calls the superclass.
 */
package com.example.nagoya.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseFragment;

public class OrderStatusWaitReceiveFragment extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the caller adds the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_order_status_wait_receive,container,false);
    }
}
