/*
 * Lets the user set a new password after an earlier step has supplied an auth code and phone
 * number, which newIntent packs into the launching Intent and initView reads back into fields.
 * initContent inflates the layout and wires the back and confirm buttons. On confirm, both entries
 * are trimmed and checked in turn: empty, shorter than 6, then mismatch. The first failing check's
 * message is toasted, and a mismatch also clears both boxes. Only when all checks pass is the save
 * request sent with phone, new password and auth code; a result code of "200" closes the screen,
 * and the server's message is shown either way.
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
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.view.ClearEditText;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 重置密码
 */

public class ResetPasswordActivity extends BaseActivity {

    private ImageView backImageView;
    private String authCode;
    private String phone;

    private ClearEditText inputPasswordEditText;
    private ClearEditText confirmPasswordEditText;
    private TextView confirmTextView;

    /**
     * The extra keys "authcode" and "phone" must match the ones initView reads, or both fields
     * arrive as null.
     */
    public static Intent newIntent(Context sender, String authCode, String phone) {
        Intent intent = new Intent(sender, ResetPasswordActivity.class);
        intent.putExtra("authcode", authCode);
        intent.putExtra("phone", phone);
        return intent;
    }

    @Override
    protected void initView() {
        // If getIntent() returns null, authCode and phone keep their default null and are sent
        // that way with the save request.
        super.initView();
        Intent intent = getIntent();
        if (intent != null) {
            authCode = intent.getStringExtra("authcode");
            phone = intent.getStringExtra("phone");
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password);
        initWindow();
    }

    /**
     * Looks up the views of the inflated layout, so it has to run after setContentView.
     */
    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordActivity.this.finish();
            }
        });

        inputPasswordEditText = (ClearEditText) findViewById(R.id.input_password_edit_text);
        confirmPasswordEditText = (ClearEditText) findViewById(R.id.confirm_password_text_view);
        confirmTextView = (TextView) findViewById(R.id.confirm_text_view);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a password of only spaces count as empty, and "  abc123 " is
                // checked and sent as "abc123".
                String newPassword = "" + inputPasswordEditText.getText().toString().trim();
                String confirmPassword = "" + confirmPasswordEditText.getText().toString().trim();

                String message = "";
                // Only the first failing check sets the message. For example, "abc" against "xyz"
                // stops at the length check, so the boxes are not cleared.
                if (TextUtils.isEmpty(newPassword)) {
                    message = "密码不能为空";
                } else if (newPassword.length() < 6) {
                    message = "密码不能小于6位";
                } else if (!newPassword.equals(confirmPassword)) {
                    message = "两次输入的密码不一致，请重新输入";
                    // A mismatch empties both boxes so the user types both again.
                    inputPasswordEditText.setText("");
                    confirmPasswordEditText.setText("");
                }

                // An empty message means every check passed, so the request is sent only then.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(ResetPasswordActivity.this, message);
                } else {
                    // The request is subscribed on the IO scheduler and observed on the main
                    // thread, so the toasts and finish() in the callbacks run on the UI thread.
                    Subscription subscription = ApiClient.create(ApiUrls.ForgetPasswordSaveApi.class)
                            .saveForgetPassword(phone, newPassword, authCode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A network failure only shows a toast; the screen stays open
                                    // and the typed passwords are kept.
                                    ToastUtils.show(ResetPasswordActivity.this, "网络错误，请稍后重试");

                                }

                                @Override
                                public void onNext(Object o) {
                                    // The cast relies on the save API emitting a CommonResult.
                                    CommonResult result = (CommonResult) o;
                                    handleResult(result);
                                }

                                //处理结果
                                public void handleResult(CommonResult result) {
                                    // Putting the literal first means a null code is treated as
                                    // failure rather than throwing.
                                    if ("200".equals(result.getResult().getCode())) {
                                        ResetPasswordActivity.this.finish();
                                    }
                                    // The server message is toasted on both success and failure;
                                    // on success it appears after finish() has been called.
                                    ToastUtils.show(ResetPasswordActivity.this, result.getResult().getMessage());
                                }
                            });
                    // The subscription goes into the subscriptions collection that BaseActivity
                    // owns.
                    subscriptions.add(subscription);
                }
            }
        });
    }

}
