/*
 * Shows one fragment for the message id passed in the intent extra, with a back button that
 * finishes the activity.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.fragment.MessageCenterSystemFragment;

public class MessageActivity extends BaseActivity {
    public static final String EXTRA_ID = "MessageActivity.id";
    private TextView backTextView;
    /**
     * Read from the extra in initView, defaulting to 0 when absent, and handed to the fragment in
     * initContent.
     */
    private int messageId;

    public static Intent newIntent(Context context, int messageId) {
        Intent i = new Intent(context, MessageActivity.class);
        i.putExtra(EXTRA_ID, messageId);
        return i;
    }

    @Override
    protected void initView() {
        super.initView();
        messageId = getIntent().getIntExtra(EXTRA_ID, 0);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);

        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the activity is restored, the fragment manager re-attaches the previous fragment,
        // so adding again here would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            // The fragment is added only on first creation; a recreated activity keeps the one
            // restored into frame_layout.
            transaction.add(R.id.frame_layout, MessageCenterSystemFragment.newInstance(messageId));
            transaction.commit();
        }
    }
}
