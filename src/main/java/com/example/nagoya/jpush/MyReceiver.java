/*
 * Handles JPush broadcasts. Every intent's extras are logged first, and then the intent's action
 * decides what else happens. Registration, custom-message, notification-received, rich-push and
 * connection-change actions are only logged. A tapped notification has its extra JSON read into a
 * JpushBean, and its shop, product and promotion values are stored in AppCache before one screen
 * is opened. printBundle turns the extras into text for the first log line: it reads the
 * notification id as an int, the connection flag as a boolean, and the extra JSON one field at a
 * time.
 */
package com.example.nagoya.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.example.nagoya.MyApplication;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.activity.SplashActivity;
import com.example.nagoya.bean.JpushBean;
import com.example.nagoya.utils.AppCache;
import com.example.nagoya.utils.LogUtil;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The whole method runs inside one try block. An exception in any step stops the rest of
        // that branch, and the broadcast then ends quietly. Examples are a null extras bundle
        // reaching printBundle, or extra text that does not parse as JSON.
        try {
            Bundle bundle = intent.getExtras();
            LogUtil.debug(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                LogUtil.debug(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LogUtil.debug(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                LogUtil.debug(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                LogUtil.debug(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LogUtil.debug(TAG, "[MyReceiver] 用户点击打开了通知");
                // The extra string must parse as a JSON object. If it doesn't, JSONException goes
                // to the outer catch, nothing is stored in AppCache and no screen opens.
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                LogUtil.error("tag", json.toString());
                Gson gson = new Gson();  //主要调用fromJson方法
                // The JSONObject is turned back into a string here only so that Gson can map its
                // keys onto JpushBean.
                JpushBean jpushBean = gson.fromJson(json.toString(), JpushBean.class);
                String shopid = jpushBean.getShop();
                String goodsid = jpushBean.getProduct();
                String promotion = jpushBean.getPromotion();

                // All three values are stored before the branch below. The splash path therefore
                // gets them too, even though it opens no target screen itself.
                AppCache.GETINSTANCE.setShop(shopid);
                AppCache.GETINSTANCE.setProduct(goodsid);
                AppCache.GETINSTANCE.setPromotion(promotion);
                // When MyApplication.topActivity is null, only SplashActivity starts. Otherwise
                // exactly one target screen opens, chosen in the order shop, product, promotion.
                // If all three values are empty, nothing starts.
                if (MyApplication.topActivity == null) {
                    Intent splashIntent = new Intent(context, SplashActivity.class);
                    // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an activity from it. The same flag pair is set on every
                    // launch in this method.
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(splashIntent);
                } else {
                    // Example: shop is empty and product is "12". The first test fails, so the
                    // product page opens with id "12", and promotion is not checked.
                    if (!TextUtils.isEmpty(shopid)) {
                        Intent shopIntent = ShopDetailInfoActivity.createIntent(context, shopid);
                        shopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(shopIntent);

                    } else if (!TextUtils.isEmpty(goodsid)) {
                        Intent productIntent = ProductInfoActivtiy.createIntent(context, goodsid);
                        productIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(productIntent);

                    } else if (!TextUtils.isEmpty(promotion)) {
                        Intent createIntent = TencentBrowserActivity.createIntent(context, promotion, "wuyong");
                        createIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(createIntent);

                    }
                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                LogUtil.debug(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // If the extra is missing, connected is reported as false.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtil.warn(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtil.debug(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Keys whose values are not strings get typed getters, because getString would return null
        // for them. Every other key falls through to getString.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or missing extra JSON adds no line. A log message is written instead,
                // and the loop moves on to the next key.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    LogUtil.info(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    // Each field of the extra JSON becomes its own line under the same outer key.
                    // For example, {"shop":"5","product":""} gives two lines, "[shop - 5]" and
                    // "[product - ]".
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A parse failure drops only this key's lines. The loop keeps going with the
                    // remaining keys.
                    LogUtil.error(TAG, "Get message extra JSON error!");
                }

            } else {
                // Any key not matched above is read as a string. A value of another type therefore
                // prints as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
