/*
 * Shows the result page for a scanned trace address that failed certification, with a message
 * whose second line is a red, tappable link. Tapping that link opens TraceScanCompanyListActivity
 * so the user can see which companies are certified. The back arrow just closes the page.
 */
package com.example.nagoya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;

/**
 * 二维码追溯扫描认证失败页
 */
public class TraceScanFailActivity extends Activity {
    private TextView titleTextView;
    private ImageView backImageView;
    private TextView messageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trace_scan_fail);
        titleTextView = (TextView) findViewById(R.id.all_tv);
        titleTextView.setText("青禾农业二维码追溯平台");
        backImageView = (ImageView) findViewById(R.id.all_iv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageTextView = (TextView) findViewById(R.id.textView);
        // Both spans below start at the first "(" and run to the end of the text, so the wording
        // must not gain an earlier "(" or the link would start in the wrong place.
        SpannableStringBuilder ssb = new SpannableStringBuilder("1.此溯源网址未经青禾农业官方认证\n  (点击查看已认证企业)");
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), ssb.toString().indexOf("("), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(android.R.color.holo_red_light));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(TraceScanFailActivity.this, TraceScanCompanyListActivity.class);
                startActivity(intent);
            }
        };
        // Covers the same range as the red ForegroundColorSpan above, so the colored part and the
        // tappable part match exactly.
        ssb.setSpan(clickableSpan, ssb.toString().indexOf("("), ssb.length(), 0);
        messageTextView.setText(ssb);
        // Without LinkMovementMethod the TextView never routes touches to the ClickableSpan, so
        // the link would not respond.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored box TextView draws behind a link while it is
        // pressed.
        messageTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }
}
