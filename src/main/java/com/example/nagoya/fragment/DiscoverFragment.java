/*
 * Discover tab with three entry points: a coupon list screen, a scanner that first asks for camera
 * permission, and a web page opened in the in-app browser activity. bindViews wires each entry's
 * click listener when the view is created, and the lifecycle overrides only call through to the
 * superclass.
 */
package com.example.nagoya.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.LocalCouponsActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.example.nagoya.zxing.CaptureActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class DiscoverFragment extends BaseFragment {

    // Views 绑定start
    private TextView titleText;
    private ImageView messageImage;
    private LinearLayout couponLayout;
    private LinearLayout scanLayout;
    private LinearLayout demonstrateFieldLayout;

    // Views 绑定end

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_pager, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.title_text_view);
        messageImage = (ImageView) view.findViewById(R.id.message_image_view);

        couponLayout = (LinearLayout) view.findViewById(R.id.coupon_layout);
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LocalCouponsActivity.newIntent(getActivity());
                // Started from the host activity rather than the fragment, so no result comes back
                // to this fragment.
                getActivity().startActivity(intent);
            }
        });
        scanLayout = (LinearLayout) view.findViewById(R.id.scan_layout);
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Permission is requested on every tap. The callback gets true only when camera
                // permission is granted, and only then is the scanner opened.
                RxPermissions permission = new RxPermissions(getActivity());
                permission.request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    // 进入扫描界面
                                    Intent intent = CaptureActivity.newIntent(getActivity());
                                    getActivity().startActivity(intent);
                                } else{
                                    // A denial shows a toast pointing the user to the permission
                                    // settings.
                                    ToastUtils.show(getActivity(), "请在权限设置中打开相机权限");
                                }
                            }
                        });
            }
        });
        demonstrateFieldLayout = (LinearLayout) view.findViewById(R.id.demonstrate_field_layout);
        demonstrateFieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://fields.agrishop.example/index.html?iswebview=1";
                // Opens the demonstration-field web page in the in-app browser activity, passing
                // the page address and a separate host string.
                Intent intent = TencentBrowserActivity.createIntent(
                        getActivity(),
                        url,
                        "fields.agrishop.example"
                );

                getActivity().startActivity(intent);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
