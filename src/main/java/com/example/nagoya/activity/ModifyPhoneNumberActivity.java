/*
 * Changes the account phone number. The old number arrives as the "phone" extra and is only
 * displayed. Requesting a code checks the new number and sends it to the account-code API.
 * Confirming checks the number and both codes, then posts the new number, the new code and the old
 * code to the account-save API. On a "200" reply the session is cleared and LoginActivity is
 * started with case 1 in a new task.
 */
package com.example.nagoya.activity;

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
import com.example.nagoya.utils.PhoneUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.ClearEditText;
import com.example.nagoya.view.CountdownButton;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPhoneNumberActivity extends BaseActivity {

    private TextView backTextView;
    private TextView oldPhoneNumberTextView;
    private ClearEditText newPhoneNumberEditText;
    private CountdownButton getAuthCodeTextView;
    private ClearEditText oldAuthCodeEditText;
    private ClearEditText newAuthCodeEditText;
    private TextView confirmTextView;
    /**
     * Taken from the "phone" extra and used only for display.
     */
    private String oldPhone;
    /**
     * Shared by both click handlers: the code request stores the number here, and confirm reuses
     * it instead of re-reading the field.
     */
    private String newPhone;


    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // A missing extra leaves oldPhone null, and setText(null) then shows an empty label.
        oldPhone = intent.getStringExtra("phone");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_phone_number);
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
        oldPhoneNumberTextView = (TextView) findViewById(R.id.old_phone_number_text);
        oldPhoneNumberTextView.setText(oldPhone);
        newPhoneNumberEditText = (ClearEditText) findViewById(R.id.new_phone_numger_edit_text);
        getAuthCodeTextView = (CountdownButton) findViewById(R.id.get_auth_code_text_view);
        // The countdown button's background is set in code rather than taken from the layout.
        getAuthCodeTextView.setButtonBackground(R.drawable.shape_rect_red);
        getAuthCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites newPhone on every code request, even when validation below fails.
                newPhone = newPhoneNumberEditText.getText().toString().trim();
                if (TextUtils.isEmpty(newPhone)) {
                    ToastUtils.show(ModifyPhoneNumberActivity.this, "新手机号不能为空");
                    // The button is set enabled again after an empty number, so a failed check
                    // leaves it clickable.
                    getAuthCodeTextView.setEnabled(true);
                } else {
                    // PhoneUtils.isMobileNumber decides the format; a rejected number gets a
                    // toast, the button is re-enabled and no request is sent.
                    if (!PhoneUtils.isMobileNumber(newPhone)) {
                        ToastUtils.show(ModifyPhoneNumberActivity.this, "请输入正确的手机号");
                        getAuthCodeTextView.setEnabled(true);
                    } else {
                        LoadingDialog.show(ModifyPhoneNumberActivity.this);
                        // The code request carries only the new number and relies on the session
                        // for everything else.
                        Subscription subscription = ApiClient.create(ApiUrls.ModifyAccountCodeApi.class, UserSession.GETINSTANCE.getSession())
                                .sendModifyAccountCode(newPhone)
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
                                        // Success is silent here; only a code other than "200"
                                        // shows the server's message.
                                        if (!"200".equals(result.getResult().getCode())) {
                                            ToastUtils.show(ModifyPhoneNumberActivity.this, result.getResult().getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }
                                });
                        subscriptions.add(subscription);
                    }
                }
            }
        });

        oldAuthCodeEditText = (ClearEditText) findViewById(R.id.input_old_auth_code_edit_text);
        newAuthCodeEditText = (ClearEditText) findViewById(R.id.input_new_auth_code_edit_text);
        confirmTextView = (TextView) findViewById(R.id.confirm_text_view);

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldAuthCode = oldAuthCodeEditText.getText().toString().trim();
                String newAuthCode = newAuthCodeEditText.getText().toString().trim();
                // The field is read again only when newPhone is still empty. For example, if a
                // code was requested for number A and the field was then changed to B, confirm
                // still sends A.
                if (TextUtils.isEmpty(newPhone)) {
                    newPhone = newPhoneNumberEditText.getText().toString().trim();
                }
                // The first failing check wins, in this order: number empty, number format, old
                // code, new code.
                String errMessage = "";
                if (TextUtils.isEmpty(newPhone)) {
                    errMessage = "新手机号不能为空";
                }else if(!PhoneUtils.isMobileNumber(newPhone)){
                    errMessage = "请输入正确的手机号";
                } else if (TextUtils.isEmpty(oldAuthCode)) {
                    errMessage = "请输入旧手机号验证码";
                } else if (TextUtils.isEmpty(newAuthCode)) {
                    errMessage = "请输入新手机号验证码";
                }

                // A request is sent only when every check left errMessage empty.
                if (!TextUtils.isEmpty(errMessage)) {
                    ToastUtils.show(ModifyPhoneNumberActivity.this, errMessage);
                } else {
                    LoadingDialog.show(ModifyPhoneNumberActivity.this);
                    // Arguments go in the order new number, new code, old code.
                    Subscription subscription = ApiClient.create(ApiUrls.ModifyAccountSaveApi.class, UserSession.GETINSTANCE.getSession())
                            .saveAccount(newPhone, newAuthCode, oldAuthCode)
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
                                        ToastUtils.show(ModifyPhoneNumberActivity.this, "手机号修改成功！");
                                        // Session data is cleared before the login screen starts,
                                        // so the user must sign in again, presumably with the new
                                        // number.
                                        UserSession.GETINSTANCE.clearData();
                                        Intent intent = LoginActivity.createIntentWithCase(ModifyPhoneNumberActivity.this, 1);
                                        // NEW_TASK is added to the intent, and this activity does
                                        // not call finish itself after starting the login screen.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.show(ModifyPhoneNumberActivity.this, result.getResult().getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request only closes the dialog; the session is kept
                                    // and the screen stays open.
                                    LoadingDialog.dismiss();
                                }
                            });
                    subscriptions.add(subscription);
                }
            }
        });
    }
}
