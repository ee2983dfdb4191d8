/*
 * Inflates fragment_product_info_comment as a static view with no data loading or state, using the
 * container only for layout parameters and not attaching to it.
 */
package com.example.nagoya.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseFragment;

public class ProductInfoCommentFragment extends BaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_info_comment,container,false);
    }
}
