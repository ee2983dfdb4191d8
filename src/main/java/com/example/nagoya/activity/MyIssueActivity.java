/*
 * Builds a menu of question lists, in which each row opens a list screen with a fixed status
 * number. Three rows open MyIssueDetailInfoActivity with statuses 1 to 3, and two rows open
 * ExpertIssueDetailInfoActivity with 1 and 2. Those two expert rows are visible only when the
 * session's isExpert is 1.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.utils.UserSession;

public class MyIssueActivity extends BaseActivity {
    private TextView backTextView;
    private RelativeLayout pendingAnswerLayout;
    private RelativeLayout answeredLayout;
    private RelativeLayout pendingReplyLayout;
    private ImageView replyImageView;
    private RelativeLayout repliedLayout;
    private ImageView repliedImageView;
    private RelativeLayout reviewLayout;
    private ImageView reviewImageView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_issue);
        // Views and listeners are set up here, after setContentView has inflated the layout they
        // come from.
        initWindow();
    }

    private void initWindow() {
        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pendingAnswerLayout = findViewById(R.id.daihuida_layout);
        pendingAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 1 and 2 here go to the expert screen; the same numbers are reused below
                // for MyIssueDetailInfoActivity, which also takes 3.
                Intent intent = ExpertIssueDetailInfoActivity.createIntent(MyIssueActivity.this, 1);
                startActivity(intent);
            }
        });
        answeredLayout = findViewById(R.id.yihuida_layout);
        answeredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ExpertIssueDetailInfoActivity.createIntent(MyIssueActivity.this, 2);
                startActivity(intent);
            }
        });
        pendingReplyLayout = findViewById(R.id.daihuifu_layout);
        pendingReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyIssueDetailInfoActivity takes both its title and its server filter from this
                // status.
                Intent intent = MyIssueDetailInfoActivity.newIntent(MyIssueActivity.this, 1);
                startActivity(intent);
            }
        });
        replyImageView = findViewById(R.id.huifu_image_view);
        repliedLayout = findViewById(R.id.yihuifu_layout);
        repliedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MyIssueDetailInfoActivity.newIntent(MyIssueActivity.this, 2);
                startActivity(intent);
            }
        });
        repliedImageView = findViewById(R.id.yihuifu_image_view);
        reviewLayout = findViewById(R.id.shenhe_layout);
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MyIssueDetailInfoActivity.newIntent(MyIssueActivity.this, 3);
                startActivity(intent);
            }
        });
        reviewImageView = findViewById(R.id.shehe_image_view);

        int isExpert = UserSession.GETINSTANCE.getIsExpert();
        // Any isExpert value other than 1 hides both expert rows with GONE, so they take no space
        // in the layout.
        if (isExpert == 1) {
            pendingAnswerLayout.setVisibility(View.VISIBLE);
            answeredLayout.setVisibility(View.VISIBLE);
        } else {
            pendingAnswerLayout.setVisibility(View.GONE);
            answeredLayout.setVisibility(View.GONE);
        }
    }
}
