/*
 * Runs the first step of password recovery. The user asks the server to send a code for a phone
 * number, types the code, and on next the server checks phone and code before
 * ResetPasswordActivity opens. Both buttons first check the phone locally (non-empty, then mobile
 * format) and toast the first failure. When sending fails, the countdown button is re-enabled and
 * reset so the user can ask again. Requests run on the io scheduler, deliver on the main thread,
 * and carry no session.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.PhoneUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.view.ClearEditText;
import com.example.nagoya.view.CountdownButton;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPasswordActivity extends BaseActivity {
    private ImageView backImageView;
    private ClearEditText phoneEditText;
    private ClearEditText authCodeEditText;
    private CountdownButton getAuthCodeButton;
    private TextView nextTextView;

    /**
     * Set on each next click and read inside the async callback, so the values sent on to
     * ResetPasswordActivity are the ones captured at that click.
     */
    private String phone;
    private String authCode;

    public static Intent createIntent(Context context) {
        return new Intent(context, ForgetPasswordActivity.class);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);

        initWindow();
    }

    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        phoneEditText = (ClearEditText) findViewById(R.id.input_phone_edit_text);
        authCodeEditText = (ClearEditText) findViewById(R.id.input_auth_code_edit_text);

        getAuthCodeButton = (CountdownButton) findViewById(R.id.get_auth_code_text_view);

        nextTextView = (TextView) findViewById(R.id.next_text_view);
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = phoneEditText.getText().toString().trim();
                authCode = authCodeEditText.getText().toString().trim();

                // The code is only checked for being non-empty here; whether it is valid is
                // decided by validateCode.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(ForgetPasswordActivity.this, "手机号不能为空");
                } else if (!PhoneUtils.isMobileNumber(phone)) {
                    ToastUtils.show(ForgetPasswordActivity.this, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(authCode)) {
                    ToastUtils.show(ForgetPasswordActivity.this, "验证码不能为空");
                } else {
                    // ValidCodeApi is created without a session argument, unlike the calls in the
                    // enquiry and expert screens.
                    Subscription subscription = ApiClient.create(ApiUrls.ValidCodeApi.class)
                            .validateCode(phone, authCode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CommonResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(CommonResult result) {
                                    String code = result.getResult().getCode();
                                    if ("200".equals(code)) {
                                        // newIntent takes the code before the phone.
                                        Intent intent = ResetPasswordActivity.newIntent(ForgetPasswordActivity.this, authCode, phone);
                                        startActivity(intent);
                                        // Finishing removes this step from the back stack, so
                                        // pressing back on the reset screen does not return here.
                                        finish();
                                    } else {
                                        ToastUtils.show(ForgetPasswordActivity.this, result.getResult().getMessage());
                                    }
                                }
                            });
                    subscriptions.add(subscription);
                }
            }
        });

        getAuthCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local phone shadows the field, so this button never updates the phone field
                // used by the next button.
                String phone = phoneEditText.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(ForgetPasswordActivity.this, "手机号不能为空");
                    // Both local rejections re-enable the button without calling reset, while the
                    // network failures below do both.
                    getAuthCodeButton.setEnabled(true);
                } else if (!PhoneUtils.isMobileNumber(phone)) {
                    ToastUtils.show(ForgetPasswordActivity.this, "请输入正确的手机号");
                    getAuthCodeButton.setEnabled(true);
                } else {
                    Subscription subscription = ApiClient.create(ApiUrls.ForgetPasswordCodeApi.class)
                            .sendForgetPasswordCode(phone)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CommonResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A transport failure restores the button and calls reset,
                                    // without showing any message.
                                    getAuthCodeButton.setEnabled(true);
                                    getAuthCodeButton.reset();
                                }

                                @Override
                                public void onNext(CommonResult result) {
                                    String code = result.getResult().getCode();
                                    // Only a non-200 code is acted on; on success nothing is done
                                    // here and the button keeps whatever state CountdownButton
                                    // gave it.
                                    if (!"200".equals(code)) {
                                        getAuthCodeButton.setEnabled(true);
                                        getAuthCodeButton.reset();
                                        ToastUtils.show(ForgetPasswordActivity.this, result.getResult().getMessage());
                                    }
                                }
                            });
                    // Each send request is registered with the inherited subscriptions, so
                    // repeated taps add one entry each.
                    subscriptions.add(subscription);
                }
            }
        });
    }
}
