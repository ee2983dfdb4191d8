/*
 * Lets the user write and publish a comment on a demonstration information item. newIntent stores
 * the item id and a page title in the Intent, initView reads them into fields, and initWindow
 * shows the title and wires the publish action. Publish posts the trimmed comment with the item id
 * and the session user's name and account. On a "200" reply it sets RESULT_OK and finishes, so a
 * caller that started it for a result can tell that a comment was added.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WriteCommentActivity extends BaseActivity
{
    /**
     * Public so other code can use the same key for the item id; the title has no constant and
     * uses the literal "mPageTitle" in both newIntent and initView.
     */
    public static final String INFO_ID_KEY = "WriteCommentActivity.infoId";

    private TextView pageTitleTextView;
    private ImageView backImageView;
    private EditText commentEditText;
    private TextView publishTextView;
    private int infoId;
    private String pageTitle;

    public static Intent newIntent(Context context, int infoId, String pageTitle) {
        Intent intent = new Intent(context, WriteCommentActivity.class);
        intent.putExtra(INFO_ID_KEY, infoId);
        // Same literal as in initView; changing one without the other leaves the title null.
        intent.putExtra("mPageTitle", pageTitle);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing id extra falls back to 0, which is then sent as the item id.
        this.infoId =  getIntent().getIntExtra(INFO_ID_KEY, 0);
        this.pageTitle =  getIntent().getStringExtra("mPageTitle");
    }

    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_write_comment);
        initWindow();

    }

    private void initWindow() {
        pageTitleTextView = (TextView) findViewById(R.id.pager_title_text_view);
        // Relies on initView having filled pageTitle first; a null title shows an empty header.
        pageTitleTextView.setText(pageTitle);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentEditText = (EditText) findViewById(R.id.write_comment_edit_text);
        publishTextView = (TextView) findViewById(R.id.publish_text_view);
        publishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEditText.getText().toString().trim();
                // The trim above means a comment of only spaces is rejected here.
                if(TextUtils.isEmpty(comment)) {
                    ToastUtils.show(WriteCommentActivity.this, "评论内容不能为空");
                    return ;
                }
                UserSession userSession =UserSession.GETINSTANCE;
                LoadingDialog.show(WriteCommentActivity.this);
                // The third argument is always 0 here; the name and account come from the current
                // session singleton.
                Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoCommentAddApi.class, UserSession.GETINSTANCE.getSession())
                        .addInfoComment(comment, infoId, 0 , userSession.getName(), userSession.getAccount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object t) {
                                handleResult((CommonResult)t);
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A network failure only closes the dialog; the typed comment
                                // stays in place for another attempt.
                                LoadingDialog.dismiss();
                            }

                            public void handleResult(CommonResult response) {
                                LoadingDialog.dismiss();
                                // Only the exact code string "200" counts as published; any other
                                // code keeps the editor open.
                                if("200".equals(response.getResult().getCode()) == true) {
                                    WriteCommentActivity.this.setResult(RESULT_OK);
                                    finish();
                                }
                                // The success branch does not return, so the server message is
                                // shown whether publishing succeeded or not.
                                ToastUtils.show(WriteCommentActivity.this, response.getResult().getMessage());
                            }
                        });
                subscriptions.add(subscription);
            }
        });
    }
}
