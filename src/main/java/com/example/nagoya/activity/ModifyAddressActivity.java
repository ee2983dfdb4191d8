/*
 * Edits the user's detailed address. initView copies the optional "region" and "address" extras,
 * and initWindow shows them. The confirm button trims the typed address, rejects an empty one and
 * posts it to the address-save API. On a "200" reply the screen returns RESULT_OK with the saved
 * address under "address" and finishes, so a caller that started it for a result can read the
 * address back.
 */
package com.example.nagoya.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.ClearEditText;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyAddressActivity extends BaseActivity {

    private TextView backTextView;
    private TextView selectAddressTextView;
    private ClearEditText detailsAddressEditText;
    private TextView confirmTextView;
    /**
     * Region label taken from the "region" extra. It is only displayed and is never sent to the
     * server.
     */
    private String region;
    /**
     * Starts as the "address" extra and is overwritten with the trimmed input on each confirm
     * click, so the result intent carries exactly what was sent.
     */
    private String address;

    /**
     * Puts no extras, so region and address stay null when the screen is opened through this
     * method alone.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ModifyAddressActivity.class);
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // With a null intent both fields stay null, and the views set from them start empty.
        if (intent != null) {
            region = intent.getStringExtra("region");
            address = intent.getStringExtra("address");
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_address);
        initWindow();
    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectAddressTextView = (TextView) findViewById(R.id.select_address_text_view);
        selectAddressTextView.setText(region);
        detailsAddressEditText = (ClearEditText) findViewById(R.id.details_address_edit_text);
        detailsAddressEditText.setText(address);
        confirmTextView = (TextView) findViewById(R.id.confirm_text_view);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces, such as "   ", become empty, so it is
                // rejected below.
                address = detailsAddressEditText.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    // Empty input only shows a toast; no request is sent and the dialog is never
                    // shown.
                    ToastUtils.show(ModifyAddressActivity.this, "\u8be6\u7ec6\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
                } else {
                    LoadingDialog.show(ModifyAddressActivity.this);
                    // Only the detailed address goes to the server; the region is not part of this
                    // request.
                    Subscription subscription = ApiClient.create(ApiUrls.ClientAddressSaveApi.class, UserSession.GETINSTANCE.getSession())
                            .saveClientAddress(address)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    showResult((CommonResult) o);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                public void showResult(CommonResult result) {
                                    LoadingDialog.dismiss();
                                    // On any code other than "200" the server's message is toasted
                                    // and the screen stays open, so the user can edit and confirm
                                    // again.
                                    if ("200".equals(result.getResult().getCode())) {
                                        Intent intent = new Intent();
                                        intent.putExtra("address", address);
                                        // The result is set before finish, so the caller receives
                                        // RESULT_OK and the address under the "address" key.
                                        ModifyAddressActivity.this.setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    } else {
                                        ToastUtils.show(ModifyAddressActivity.this, result.getResult().getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request only closes the dialog; nothing is shown
                                    // and the screen stays open.
                                    LoadingDialog.dismiss();
                                }
                            });
                    // Each confirm click adds a new subscription, so repeated clicks start
                    // separate save requests.
                    subscriptions.add(subscription);
                }
            }
        });
    }
}
