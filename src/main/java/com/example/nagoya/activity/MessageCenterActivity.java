/*
 * Menu screen with a back link and two rows that each open MessageActivity. The system row passes
 * index 0 and the service row passes index 1. All views are looked up and wired once, inside
 * initContent, right after the layout is set.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;

public class MessageCenterActivity extends BaseActivity {

    private TextView backTextView;
    private RelativeLayout systemLayout;
    private RelativeLayout serviceLayout;

    /**
     * Builds a plain explicit Intent with no extras, because this screen reads no input.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MessageCenterActivity.class);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_center);
        // Must come after setContentView, since every findViewById call in initWindow needs the
        // inflated layout.
        initWindow();
    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only pops this screen off the back stack and sets no result.
                finish();
            }
        });
        systemLayout = (RelativeLayout) findViewById(R.id.system_layout);
        systemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MessageActivity.newIntent(MessageCenterActivity.this, 0);
                startActivity(intent);
            }
        });
        serviceLayout = (RelativeLayout) findViewById(R.id.service_layout);
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MessageActivity.newIntent(MessageCenterActivity.this, 1);
                startActivity(intent);
            }
        });
    }
}
