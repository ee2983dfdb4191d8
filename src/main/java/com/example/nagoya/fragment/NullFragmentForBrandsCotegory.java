/*
 * Fragment that only inflates its layout and has no state, data loading or listeners.
 */
package com.example.nagoya.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;

public class NullFragmentForBrandsCotegory extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_null_for_brands_category,container,false);
        return view;
    }
}
