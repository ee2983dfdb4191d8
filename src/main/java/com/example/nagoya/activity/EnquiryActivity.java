/*
 * Collects an enquiry for the company and name passed in the launch intent: phone, contact name,
 * planned quantity, expected price and planted area. On confirm, the fields are checked and only a
 * fully valid form is posted through the bargain API. The request runs on the io scheduler and
 * reports back on the main thread. A result code of "200" closes the screen, and the server's
 * message is toasted in either case.
 */
package com.example.nagoya.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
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

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EnquiryActivity extends BaseActivity {
    private RelativeLayout toolBarLayout;
    private TextView backTextView;
    private ClearEditText phoneEditText;
    private ClearEditText nameEditText;
    private ClearEditText countEditText;
    private ClearEditText priceEditText;
    private ClearEditText areaEditText;
    private TextView confirmTextView;
    private TextView titleTextView;
    private String companyId;
    private String name;

    @Override
    protected void initView() {
        super.initView();

        // These are read under raw keys with no helper to build the intent, so callers must use
        // exactly "companyId" and "name"; a missing key gives null.
        companyId = getIntent().getStringExtra("companyId");
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_enquiry);

        initWindow();
    }

    private void initWindow() {
        toolBarLayout = (RelativeLayout) findViewById(R.id.tool_bar_layout);

        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleTextView = (TextView) findViewById(R.id.title_text_view);

        phoneEditText = (ClearEditText) findViewById(R.id.input_phone_edit_text);
        nameEditText = (ClearEditText) findViewById(R.id.input_name_edit_text);
        countEditText = (ClearEditText) findViewById(R.id.input_count_edit_text);
        priceEditText = (ClearEditText) findViewById(R.id.input_price_edit_text);
        areaEditText = (ClearEditText) findViewById(R.id.input_area_edit_text);

        confirmTextView = (TextView) findViewById(R.id.confirm_text_view);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is trimmed, so input made only of spaces counts as empty in the
                // checks below.
                String phone = phoneEditText.getText().toString().trim();
                String contactName = nameEditText.getText().toString().trim();
                String count = countEditText.getText().toString().trim();
                String price = priceEditText.getText().toString().trim();
                String area = areaEditText.getText().toString().trim();

                // An empty string means no error. The branches set the message for the first
                // missing or invalid field, in the order phone, name, count, price, area. For
                // example, a valid phone with both name and price empty reports only the name.
                String errorMsg = "";
                if (TextUtils.isEmpty(phone)) {
                    errorMsg = "请输入手机号";
                } else if (!PhoneUtils.isMobileNumber(phone)) {
                    errorMsg = "请输入正确的手机号";
                } else if (TextUtils.isEmpty(contactName)) {
                    errorMsg = "请输入姓名";
                } else if (TextUtils.isEmpty(count)) {
                    errorMsg = "请输入计划采购量";
                } else if (TextUtils.isEmpty(price)) {
                    errorMsg = "请输入期望价格";
                } else if (TextUtils.isEmpty(area)) {
                    errorMsg = "请输入种植面积";
                }

                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(EnquiryActivity.this, errorMsg);
                } else {
                    // The dialog is dismissed in onError and onNext; onCompleted does not touch
                    // it.
                    LoadingDialog.show(EnquiryActivity.this);

                    // Argument order is area, companyId, name, phone, contactName, price, count;
                    // name is the value from the intent, while contactName is what the user typed.
                    Subscription subscription = ApiClient
                            .create(ApiUrls.BargainApi.class, UserSession.GETINSTANCE.getSession())
                            .submitBargain(area, companyId, name, phone, contactName, price, count)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CommonResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request only hides the dialog; no message is shown
                                    // and the form stays open with its input, so the user can tap
                                    // confirm again.
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onNext(CommonResult result) {
                                    LoadingDialog.dismiss();

                                    String code = result.getResult().getCode();
                                    // The server message below is toasted for both outcomes, after
                                    // finish() on success.
                                    if ("200".equals(code)) {
                                        finish();
                                    }

                                    ToastUtils.show(EnquiryActivity.this, result.getResult().getMessage());
                                }
                            });
                    // Registered with the subscriptions collection inherited from BaseActivity.
                    subscriptions.add(subscription);
                }
            }
        });
    }
}
