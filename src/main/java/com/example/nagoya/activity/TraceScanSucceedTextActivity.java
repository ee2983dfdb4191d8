/*
 * Displays a success page for a scanned trace code whose body is plain text supplied by the caller
 * under the "text" extra, below the platform title bar with a back arrow that closes the page.
 */
package com.example.nagoya.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;

/**
 * 二维码追溯扫描认证成功页
 */
public class TraceScanSucceedTextActivity extends Activity {
    private TextView titleTextView;
    private ImageView backImageView;
    private TextView successTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trace_scan_succeed_text);
        titleTextView = (TextView) findViewById(R.id.all_tv);
        titleTextView.setText("青禾农业二维码追溯平台");
        backImageView = (ImageView) findViewById(R.id.all_iv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        successTextView = (TextView) findViewById(R.id.success_text_view);
        // The key is a bare string, so the launching code must use exactly "text"; with no such
        // extra the text view is left empty.
        String text = getIntent().getStringExtra("text");
        successTextView.setText(text);
    }
}
