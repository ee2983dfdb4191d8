/*
 * Changes the password in two steps. The countdown button asks the server to send a verification
 * code, identified only by the current session. The confirm button then checks the code and the
 * new password locally and posts both to the password-save API. On a "200" reply the new password
 * is written to UserSession and to preferences under "password", and the screen finishes. Both
 * requests run on the io scheduler, report back on the main thread and are added to the inherited
 * subscriptions collection.
 */
package com.example.nagoya.activity;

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
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.ClearEditText;
import com.example.nagoya.view.CountdownButton;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPasswordActivity extends BaseActivity {

    private TextView backTextView;
    private ClearEditText authCodeEditText;
    private CountdownButton getAuthCodeTextView;
    private ClearEditText newPasswordEditText;
    private ClearEditText confirmPasswordEditText;
    private TextView confirmTextView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_password);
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
        authCodeEditText = (ClearEditText) findViewById(R.id.auth_code_edit_text);
        getAuthCodeTextView = (CountdownButton) findViewById(R.id.get_auth_code_text_view);
        getAuthCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed in both showResult and onError, so it never stays up after
                // the request ends.
                LoadingDialog.show(ModifyPasswordActivity.this);
                // The code request takes no arguments, so only the session identifies whose code
                // is sent.
                Subscription subscription = ApiClient.create(ApiUrls.ModifyPasswordCodeApi.class, UserSession.GETINSTANCE.getSession())
                        .sendModifyPasswordCode()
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
                                // Success is silent here; only a code other than "200" shows the
                                // server's message.
                                if (!"200".equals(result.getResult().getCode())) {
                                    ToastUtils.show(ModifyPasswordActivity.this, result.getResult().getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                            }
                        });
                subscriptions.add(subscription);
            }
        });
        newPasswordEditText = (ClearEditText) findViewById(R.id.new_password_edit_text);
        confirmPasswordEditText = (ClearEditText) findViewById(R.id.confirm_password_edit_text);
        confirmTextView = (TextView) findViewById(R.id.confirm_text_view);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final because the inner subscriber reads it after the reply arrives.
                final String newPassword = newPasswordEditText.getText().toString().trim();
                String confirmPassword = confirmPasswordEditText.getText().toString().trim();
                final String authCode = authCodeEditText.getText().toString().trim();
                // The first failing check wins, in this order: code, empty password, length,
                // match. For example, code "1234" with password "abc12" stops at the length check
                // (5 < 6), and the confirmation is never compared.
                String errMessage = "";
                if (TextUtils.isEmpty(authCode)) {
                    errMessage = "验证码不能为空";
                } else if (TextUtils.isEmpty(newPassword)) {
                    errMessage = "密码不能为空";
                } else if (newPassword.length() < 6) {
                    errMessage = "密码不能小于6位，请重新输入";
                } else if (!newPassword.equals(confirmPassword)) {
                    errMessage = "两次密码输入不一致";
                }

                // A request is sent only when every check left errMessage empty.
                if(!TextUtils.isEmpty(errMessage)){
                    ToastUtils.show(ModifyPasswordActivity.this, errMessage);
                } else{
                    LoadingDialog.show(ModifyPasswordActivity.this);
                    // Only the new password and the code are sent; the confirmation field is
                    // checked locally and never leaves the device.
                    Subscription subscription = ApiClient.create(ApiUrls.ClientPasswordSaveApi.class, UserSession.GETINSTANCE.getSession())
                            .savePassword(newPassword, authCode)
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
                                    if ("200".equals(result.getResult().getCode())) {
                                        // The session and preferences are updated before finish,
                                        // so later reads of the stored password see the new value.
                                        UserSession.GETINSTANCE.setPassword(newPassword);
                                        PreferenceUtils.putString(ModifyPasswordActivity.this, "password", newPassword);
                                        finish();
                                    }
                                    // This sits outside the if, so the server's message is toasted
                                    // on success too, right after finish is requested.
                                    ToastUtils.show(ModifyPasswordActivity.this, result.getResult().getMessage());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request only closes the dialog; no message is shown
                                    // and the inputs keep their values.
                                    LoadingDialog.dismiss();
                                }
                            });
                    subscriptions.add(subscription);
                }
            }
        });
    }
}
