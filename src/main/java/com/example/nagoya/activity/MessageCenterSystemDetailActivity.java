/*
 * Shows one system message fetched by id. newIntent stores the id as an int extra, and initView
 * reads it into messageId. initContent inflates the layout and binds the text views.
 * markInitialized then starts the request with the current session and fills those views on the
 * main thread. A loading dialog covers the wait, and the subscription joins the inherited
 * subscriptions collection.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.SystemMessageDetailResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageCenterSystemDetailActivity extends BaseActivity {
    /**
     * The same constant is used to write the extra in newIntent and to read it in initView, so the
     * two always agree.
     */
    public static final String EXTRA_ID = "MessageCenterSystemDetailActivity.id";
    private TextView backTextView;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView dateTextView;
    private TextView nameTextView;
    /**
     * Server id of the message to load; it stays 0 when the launching intent carried no EXTRA_ID.
     */
    private int messageId;


    public static Intent newIntent(Context context, int messageId) {
        Intent intent = new Intent(context, MessageCenterSystemDetailActivity.class);
        intent.putExtra(EXTRA_ID, messageId);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // Defaults to 0 when the extra is absent, so a bare intent still issues a request, for id
        // 0.
        messageId = getIntent().getIntExtra(EXTRA_ID, 0);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_center_system_detail);
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        // The dialog is dismissed in both showMessage and onError, so every outcome closes it.
        LoadingDialog.show(this);
        // Network work runs on the io scheduler and results arrive on the main thread, which
        // showMessage needs because it touches views. The request reads messageId and the
        // callbacks use the text view fields, so both must already be set when this runs.
        Subscription subscription = ApiClient.create(ApiUrls.SystemMessageDetailApi.class, UserSession.GETINSTANCE.getSession())
                .showSystemMessage(messageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        showMessage((SystemMessageDetailResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void showMessage(SystemMessageDetailResult result) {
                        LoadingDialog.dismiss();
                        // The code is compared as the string "200". Any other code shows the
                        // server's message as a toast and leaves the views as laid out.
                        if ("200".equals(result.getResult().getCode())) {
                            SystemMessageDetailResult.DataBean messages = result.getData();
                            titleTextView.setText(messages.getTitle());
                            // Two trailing spaces are appended to the content text.
                            contentTextView.setText(messages.getContent() + "  ");
                            dateTextView.setText(messages.getTimes());
                            // Joins the sender name and getUserSender with one space; for example
                            // "A" and "B" give "A B".
                            nameTextView.setText(messages.getSenderName() + " " + messages.getUserSender());
                        } else {
                            ToastUtils.show(MessageCenterSystemDetailActivity.this, result.getResult().getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the dialog: no toast appears and the views
                        // stay unfilled.
                        LoadingDialog.dismiss();
                    }
                });
        subscriptions.add(subscription);
    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        contentTextView = (TextView) findViewById(R.id.content_text_view);
        dateTextView = (TextView) findViewById(R.id.date_text_view);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
    }
}
