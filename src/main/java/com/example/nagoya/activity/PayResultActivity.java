/*
 * Shows the outcome of a payment from a message passed in the intent and offers two ways onward.
 * The message is the visible text and, by exact string match, also picks the icon and colour. "See
 * order" opens OrderStatusActivity on the paid or awaiting-payment tab, depending on whether the
 * message reported success. "Continue shopping" opens MainActivity, and both buttons finish this
 * screen.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;

/**
 * 支付结果
 */
public class PayResultActivity extends BaseActivity{

    /**
     * Extra key for the message, used by both createIntent and initParams.
     */
    public static final String MESSAGE_KEY = "PayResult.message";

    private TextView backTextView,seeOrderTextView,continueShoppingTextView,resultTextView;
    private String message;
    private ImageView imageView;

    public static Intent createIntent(Context context, String message){
        Intent intent = new Intent(context,PayResultActivity.class);
        intent.putExtra(MESSAGE_KEY,message);
        return intent;
    }

    @Override
    protected void initParams() {
        super.initParams();
        message = getIntent().getStringExtra(MESSAGE_KEY);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_result);
        setupViews();
    }

    private void setupViews() {
        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imageView = findViewById(R.id.image_view);
        resultTextView = findViewById(R.id.pay_result_text_view);
        // Only these three exact strings restyle the view; any other message keeps the layout's
        // default icon and colour. Success sets the drawable as the background, while the two
        // failure cases set it as the image content.
        if ("支付成功".equals(message)){
            imageView.setBackgroundResource(R.drawable.pay_result_icon); //背景设置
            resultTextView.setTextColor(getResources().getColor(R.color.colorTextGreen)); // 颜色设置
        }else if ("支付失败,请重试".equals(message)){
            resultTextView.setTextColor(getResources().getColor(R.color.colorTextRed));
            imageView.setImageResource(R.drawable.pay_result_fail); //图片设置
        }else if ("用户取消了支付".equals(message)){
            resultTextView.setTextColor(getResources().getColor(R.color.colorTextRed));
            imageView.setImageResource(R.drawable.pay_result_fail); //图片设置
        }
        resultTextView.setText(message);
        seeOrderTextView = findViewById(R.id.pay_result_see_order);
        continueShoppingTextView = findViewById(R.id.pay_result_continue_shopping);
        seeOrderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 30 opens the paid tab and 201 the awaiting-payment tab of
                // OrderStatusActivity.
                if ("支付成功".equals(message)){
                    Intent intent = OrderStatusActivity.createIntent(PayResultActivity.this,30);
                    startActivity(intent);
                }else {
                    Intent intent = OrderStatusActivity.createIntent(PayResultActivity.this,201);
                    startActivity(intent);
                }
                // Finishing removes the result screen, so back from the order list does not return
                // here.
                finish();
            }
        });
        continueShoppingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = MainActivity.newIntent(PayResultActivity.this);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Only delegates to the default behaviour; the back text view also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
