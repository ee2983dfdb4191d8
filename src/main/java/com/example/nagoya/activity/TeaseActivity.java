/*
 * Feedback form: the user enters text and a mobile number, both are checked on the device, and the
 * pair is posted as a work order with the current session and user name. The screen closes once
 * the server accepts it. An input filter limits what can be typed or pasted into the text field.
 */
package com.example.nagoya.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

public class TeaseActivity extends BaseActivity {
    private TextView backTextView;
    private EditText claimContentEditText;
    private EditText numberEditText;
    private TextView submitTextView;


    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tease);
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
        claimContentEditText = (EditText) findViewById(R.id.claim_content_edit_text);
        // Replaces any filters set in the layout with contentFilter alone.
        claimContentEditText.setFilters(new InputFilter[]{contentFilter});
        numberEditText = (EditText) findViewById(R.id.number_edit_text);
        submitTextView = (TextView) findViewById(R.id.sumbit_text_view);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so whitespace-only input counts as empty.
                String content = claimContentEditText.getText().toString().trim();
                String phone = numberEditText.getText().toString().trim();

                // Only the first failing check is reported, in this order: empty text, empty
                // number, then a number that PhoneUtils rejects.
                String error = "";

                if (TextUtils.isEmpty(content)){
                    error = "请输入您的意见！";
                }else if (TextUtils.isEmpty(phone)){
                    error = "请输入手机号！";
                }else if (!PhoneUtils.isMobileNumber(phone)){
                    error = "请输入正确的手机号码！";
                }

                if (!TextUtils.isEmpty(error)) {
                    ToastUtils.show(TeaseActivity.this,error);
                }else {

                    // The fixed last argument 4 is sent with every submission.
                    Subscription subscription = ApiClient.create(ApiUrls.WorkOrderSaveApi.class, UserSession.GETINSTANCE.getSession())
                            .saveWorkOrder(content, phone, UserSession.GETINSTANCE.getUserName(), 4)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On a network error the form stays open and no message is
                                    // shown.
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResult((CommonResult) o);
                                }

                                public void handleResult(CommonResult result) {
                                    LoadingDialog.dismiss();
                                    // The server message is shown either way; only code "200"
                                    // closes the screen.
                                    ToastUtils.show(TeaseActivity.this, result.getResult().getMessage());

                                    if ("200".equals(result.getResult().getCode())) {
                                        finish();
                                    }
                                }
                            });
                    subscriptions.add(subscription);

                }

            }
        });
    }


    InputFilter contentFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String regex = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";//汉字、字母、数字及单个常用符号之外的输入被过滤

            // Each inserted chunk is kept whole if it is entirely letters, digits and ideographs
            // in U+4E00 to U+9FA5, or is exactly one character from the symbol set; otherwise it
            // is dropped. Example: typing "!" is kept, but pasting "ab!" is rejected. A deletion
            // has an empty source and matches neither pattern, but returning "" still removes the
            // text.
            if (!source.toString().matches(regex) && !source.toString().matches("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]")) {
                return "";
            } else {
                // Returning null keeps the source as typed.
                return null;
            }
        }
    };

}
