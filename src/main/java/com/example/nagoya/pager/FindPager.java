/*
 * Builds the discovery page and wires three tappable rows to other screens: local coupons, a QR
 * scanner that opens only after a runtime camera permission check, and a fixed web page shown in
 * an in-app browser activity. createView inflates the layout and hands it to initViews, which
 * binds the rows and attaches their click listeners. Listeners therefore exist only after
 * createView has run. Each tap builds its Intent from the host activity held by BasePage and
 * starts the target from there.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.LocalCouponsActivity;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.example.nagoya.zxing.CaptureActivity;

/**
 * 发现页
 */
public class FindPager extends BasePage {
    private TextView titleTextView;
    private ImageView messageImageView;
    private LinearLayout couponLayout;
    private LinearLayout demonstrateLayout;
    private LinearLayout scanLayout;

    public FindPager(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        // With a null parent, the layout root's own layout params are ignored until the host
        // attaches the returned view.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_find_pager, null);
        initViews(view);
        return view;
    }

    @Override
    public void unsubscribeAll() {
        // Only delegates to BasePage; the permission subscriptions created below are never added
        // to a tracked list, so they are not released here.
        super.unsubscribeAll();
    }

    private void initViews(View view) {
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        messageImageView = (ImageView) view.findViewById(R.id.message_image_view);
        couponLayout = (LinearLayout) view.findViewById(R.id.coupon_layout);
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = LocalCouponsActivity.newIntent(activity);
                activity.startActivity(intent);
            }
        });
        scanLayout = (LinearLayout) view.findViewById(R.id.scan_layout);
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a fresh permission request. The single Boolean emitted is true if
                // CAMERA was already granted or the user accepts the system dialog, and false
                // otherwise.
                new com.tbruyelle.rxpermissions.RxPermissions(activity).request("android.permission.CAMERA").subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // The raw Action1 receives Object, so the value is cast to Boolean before
                        // it is handled.
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(Boolean granted) {
                        if (granted) {
                            Intent intent = CaptureActivity.newIntent(activity);
                            activity.startActivity(intent);
                        } else {
                            // On refusal the scanner is not opened, and the toast asks the user to
                            // enable camera permission in settings.
                            ToastUtils.show(activity, "请在权限设置中打开相机权限");
                        }
                    }
                });
            }
        });
        demonstrateLayout = (LinearLayout) view.findViewById(R.id.demonstrate_field_layout);
        demonstrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is the host part of the same URL.
                Intent intent = TencentBrowserActivity.createIntent(activity,
                        "https://farmland.seedstore.example/index.html?iswebview=1", "farmland.seedstore.example");
                activity.startActivity(intent);
            }
        });
    }
}
