/*
 * Each time the screen resumes, it reads one camera frame on an IO thread, decodes any QR code in
 * it and handles the result on the main thread. Text that is not an http or https address opens
 * the text result page. An address is signed together with the user's location and sent to the
 * trace search API, and the result code picks the success page or the failure page. Every path
 * that leaves the screen finishes it, and both requests are kept in the inherited subscriptions
 * list.
 */
package com.example.nagoya.zxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.TraceScanFailActivity;
import com.example.nagoya.activity.TraceScanSucceedTextActivity;
import com.example.nagoya.activity.TraceScanSuccessActivity;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.TraceSearchResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.UrlSigner;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 扫一扫: decodes a QR code from the camera's frame. A web address is looked up on the trace
 * platform (authorised -> its trace page, otherwise the failure page); any other text is shown
 * as it is.
 */
public class CaptureActivity extends BaseActivity {
    /**
     * Used both as the client field of the request and in the signed string, so the two always
     * agree.
     */
    private static final String CLIENT = "android";
    private static final String TOKEN = "YOUR_TOKEN";

    private TextView statusTextView;

    public static Intent newIntent(Context context) {
        return new Intent(context, CaptureActivity.class);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_capture);
        findViewById(R.id.back_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusTextView = (TextView) findViewById(R.id.status_text_view);
    }

    @Override
    protected void onResume() {
        // Scanning restarts on every resume, so coming back to this screen scans a fresh frame.
        super.onResume();
        scan();
    }

    private void scan() {
        // The status is reset before each try so that an earlier failure message does not linger.
        statusTextView.setText("将二维码放入框内，即可自动扫描");
        Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // One frame is decoded per scan; a missing frame, or one without a code, yields
                // null, which onNext reports.
                subscriber.onNext(decode(CameraManager.requestFrame()));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception while reading or decoding the frame ends up here and is
                        // shown the same way as no code found.
                        statusTextView.setText("未识别到二维码");
                    }

                    @Override
                    public void onNext(String text) {
                        if (text == null) {
                            statusTextView.setText("未识别到二维码");
                        } else {
                            handleResult(text);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Returns the QR code's text, or null when the frame is missing or holds no code.
     */
    private static String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        // getPixels fills one ARGB int per pixel, row by row with stride width, and
        // RGBLuminanceSource turns these into luminance.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER trades speed for a better chance on a poor frame; this is acceptable because
        // the decode runs off the main thread.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            // Any ReaderException, whether no code, a bad checksum or a bad format, counts as no
            // code.
            return null;
        }
    }

    private void handleResult(final String text) {
        if (!text.startsWith("http://") && !text.startsWith("https://")) {
            Intent intent = new Intent(this, TraceScanSucceedTextActivity.class);
            intent.putExtra("text", text);
            startActivity(intent);
            // Finishing after each result means that back returns past the scanner rather than
            // into it.
            finish();
            return;
        }
        // Latitude is sent as x and longitude as y, in the signed string and in the request alike.
        String x = UserSession.GETINSTANCE.getLatitude();
        String y = UserSession.GETINSTANCE.getLongitude();
        // The signature covers every field of the request, in the order sent.
        String sign = UrlSigner.sign("client=" + CLIENT + "&url=" + text + "&x=" + x + "&y=" + y + "&token=" + TOKEN);
        // The dialog is dismissed in onError and in onNext, the two ways this request ends here.
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.TraceSearchApi.class, UserSession.GETINSTANCE.getSession())
                .getShowInfoRestData(CLIENT, text, x, y, TOKEN, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TraceSearchResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // On a network error the screen stays open with a message and does not
                        // scan again until it is next resumed.
                        statusTextView.setText("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(TraceSearchResult result) {
                        LoadingDialog.dismiss();
                        Intent intent;
                        // The code is compared as a string; any code other than "200" leads to the
                        // failure page.
                        if ("200".equals(result.getResult().getCode())) {
                            intent = new Intent(CaptureActivity.this, TraceScanSuccessActivity.class);
                            // Only the success page gets the scanned address.
                            intent.putExtra("url", text);
                        } else {
                            intent = new Intent(CaptureActivity.this, TraceScanFailActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                });
        subscriptions.add(subscription);
    }
}
