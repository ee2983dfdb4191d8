/*
 * Verifies the user's identity by submitting a real name, an ID number and a verification code.
 * The code button asks the server to send a code, and the confirm button validates the three
 * fields and posts them through authClient. Both requests run on an IO thread, are observed on the
 * main thread behind the shared loading dialog, and are kept in the inherited subscriptions
 * collection. A "200" reply to authClient sets RESULT_OK and closes the screen, so a caller that
 * started it for a result can tell a successful verification from a back press.
 */
package com.example.nagoya.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.example.nagoya.view.CountdownButton;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserAuthenticationActivity extends BaseActivity
{
    private ImageView backImageView;
    private ClearEditText nameEditText;
    private ClearEditText idNumberEditText;
    private ClearEditText authCodeEditText;
    private CountdownButton verificationCodeButton;
    private TextView confirmTextView;

    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_user_authentication);
        // All view lookup and listener wiring happen in initWindow, which needs the layout set
        // first or every findViewById returns null.
        initWindow();

    }

    /**
     * The confirm listener is attached before the edit-text fields are looked up; it still works
     * because it reads those fields only on click, after this method has finished assigning them.
     */
    private void initWindow() {
        confirmTextView = (TextView) findViewById(R.id.confirm_text_view);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so entries of only spaces count as empty.
                String name = nameEditText.getText().toString().trim();
                String idNumber = idNumberEditText.getText().toString().trim();
                String authCode = authCodeEditText.getText().toString().trim();
                // An empty message means the form passed; the checks stop at the first blank field
                // in the order name, code, ID number, so with all three blank only the name prompt
                // is shown.
                String message = "";
                if(TextUtils.isEmpty(name)) {
                    message = "真实姓名不能为空";
                } else if(TextUtils.isEmpty(authCode)) {
                    message = "验证码不能为空";
                } else if(TextUtils.isEmpty(idNumber)) {
                    message = "身份证号不能为空";
                }
                if(TextUtils.isEmpty(message) == false ) {
                    ToastUtils.show(UserAuthenticationActivity.this, message);
                    return ;
                }
                // The dialog is dismissed in both handleResult and onError, so every reply or
                // failure closes it.
                LoadingDialog.show(UserAuthenticationActivity.this);
                Subscription subscription = ApiClient.create(ApiUrls.ClientAuthApi.class, UserSession.GETINSTANCE.getSession())
                        .authClient(idNumber, name, authCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object t) {
                        handleResult((CommonResult)t);
                    }
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A network failure only closes the dialog; the form keeps its contents
                        // and no message is shown.
                        LoadingDialog.dismiss();
                    }
                    public void handleResult(CommonResult response) {
                        LoadingDialog.dismiss();
                        // Only the exact code string "200" counts as verified; any other code
                        // leaves the screen open with RESULT_OK unset.
                        if("200".equals(response.getResult().getCode()) == true) {
                            UserAuthenticationActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                        // The success branch does not return, so the server message is shown both
                        // after success and after rejection.
                        ToastUtils.show(UserAuthenticationActivity.this, response.getResult().getMessage());
                    }
                });
                subscriptions.add(subscription);
            }
        });
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameEditText = (ClearEditText) findViewById(R.id.input_name_edit_text);
        idNumberEditText = (ClearEditText) findViewById(R.id.input_long_number_edit_text);
        authCodeEditText = (ClearEditText) findViewById(R.id.input_auth_code_edit_text);
        verificationCodeButton = (CountdownButton) findViewById(R.id.get_verification_code_text_view);
        // Requests a code for the current session; nothing typed into the form is sent with this
        // request.
        verificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(UserAuthenticationActivity.this);
                Subscription subscription = ApiClient.create(ApiUrls.ClientAuthCodeApi.class, UserSession.GETINSTANCE.getSession())
                        .sendAuthCode()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object t) {
                                handleResult((CommonResult)t);
                            }
                            @Override
                            public void onCompleted() {
                            }
                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                            }
                            public void handleResult(CommonResult response) {
                                LoadingDialog.dismiss();
                                // A successful send stays silent; only a non-"200" reply shows the
                                // server's message.
                                if("200".equals(response.getResult().getCode()) == false) {
                                    ToastUtils.show(UserAuthenticationActivity.this, response.getResult().getMessage());
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        });
    }
}
