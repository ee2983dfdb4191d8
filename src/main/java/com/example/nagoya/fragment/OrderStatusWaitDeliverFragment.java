/*
 * Fragment that only inflates its layout. It has no data loading, state or listeners, and unlike
 * the brands placeholder it extends BaseFragment rather than Fragment.
 */
package com.example.nagoya.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseFragment;

public class OrderStatusWaitDeliverFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_order_status_wait_deliver, container, false);

        return contentView;

    }
}
