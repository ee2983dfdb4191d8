/*
 * Shows the welcome screen while deciding how the app starts, then opens a deep-link target, the
 * guide or the main screen. With network and stored credentials it tries a login first; if the
 * login fails, or no credentials are stored, it gets a device location and registers the current
 * region instead. Either path ends in waitThenNavigate, which holds the screen until at least
 * splashDuration has passed since startTime. Both paths write their results into the shared
 * UserSession singleton. Pending requests are cancelled in onDestroy.
 */
package com.example.nagoya.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.nagoya.R;
import com.example.nagoya.bean.LoginBDAddressResult;
import com.example.nagoya.bean.LoginResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.LocationHelper;
import com.example.nagoya.utils.NetworkUtils;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class SplashActivity extends AppCompatActivity {

    /**
     * Minimum time the splash stays visible, in milliseconds; waitThenNavigate overwrites it with
     * the time still left.
     */
    private long splashDuration = 3000L;
    private long startTime;
    private CountDownTimer countDownTimer;
    /**
     * Holds the value read before the stored flag is cleared, so routeToTarget still sees true on
     * the first run.
     */
    private boolean firstEnter = true;
    private Subscription bdLocationSubscription;
    private Subscription loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.activity_welcome);
        // elapsedRealtime is used because it is not affected by changes to the wall clock.
        startTime = SystemClock.elapsedRealtime();
        //是否第一次运行
        firstEnter = PreferenceUtils.getBoolean(this, "firstEnter", true);
        // The stored flag is cleared at once, so the guide is offered only on this run even if the
        // user leaves early.
        if (firstEnter) {
            PreferenceUtils.putBoolean(this, "firstEnter", false);
        }

        String userName = PreferenceUtils.getString(this, "user_name", "");
        String password = PreferenceUtils.getString(this, "password", "");
        // Without network both requests are skipped; with both credentials non-empty an auto-login
        // is tried, otherwise the app falls back to location.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, "无法连接网络，请检查WiFi或移动网络是否开启");
            waitThenNavigate();
        } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            loginRequest(userName, password);
        } else {
            requestLocation();
        }
    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread. Any error or
     * non-success code falls back to requestLocation, so a failed login still reaches navigation
     * through the location path.
     */
    private void loginRequest(String userName, final String password) {
        loginSubscription = ApiClient.create(ApiUrls.LoginApi.class)
                .login(userName, password, UserSession.GETINSTANCE.getLatitude(), UserSession.GETINSTANCE.getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        requestLocation();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((LoginResult) o);
                    }

                    public void handleResult(LoginResult result) {
                        // Only the code "200" counts as a successful login; any other code drops
                        // to the anonymous location path.
                        if ("200".equals(result.getResult().getCode())) {
                            LoginResult.DataBean data = result.getData();
                            UserSession.GETINSTANCE.setRegionId(data.getRegionId());
                            UserSession.GETINSTANCE.setRegionName(data.getRegionName());
                            UserSession.GETINSTANCE.setSession(data.getJSESSIONID());
                            UserSession.GETINSTANCE.setLogin(true);
                            UserSession.GETINSTANCE.setId(result.getData().getId());
                            UserSession.GETINSTANCE.setName(data.getName());
                            UserSession.GETINSTANCE.setAccount(data.getAccount());
                            UserSession.GETINSTANCE.setCmakey(result.getData().getCmakey());
                            UserSession.GETINSTANCE.setIsExpert(data.getIsExpert());
                            UserSession.GETINSTANCE.setAuthStatus(result.getData().getAuthStatus());
                            // The name and password are read again from preferences rather than
                            // taken from the method arguments.
                            String mUserName = PreferenceUtils.getString(getApplicationContext(), "user_name", "");
                            String mPassword = PreferenceUtils.getString(getApplicationContext(), "password", "");
                            UserSession.GETINSTANCE.setUserName(mUserName);
                            UserSession.GETINSTANCE.setPassword(mPassword);
                            waitThenNavigate();
                        } else {
                            requestLocation();
                        }
                    }
                });
    }

    /**
     * Clears any login state first, so the session is anonymous before the region response fills
     * it.
     */
    private void requestLocation() {
        UserSession.GETINSTANCE.clearLogin();
        UserSession.GETINSTANCE.setUnLogin(false);
        LocationHelper.init(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LocationHelper.stop();
                LocationHelper.release();
                // Coordinates are kept in the session as strings, built by concatenation with an
                // empty string.
                UserSession.GETINSTANCE.setLatitude(location.getLatitude() + "");
                UserSession.GETINSTANCE.setLongitude(location.getLongitude() + "");
                String cityCode = location.getAddress().cityCode;
                Observable<LoginBDAddressResult> bdAddressResult = ApiClient.create(BdAddressApi.class)
                        .saveCurrentRegion(cityCode, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

                // On success the server's session and region are stored with login set to false.
                // On error the app still navigates, so a server failure never leaves the splash
                // stuck.
                bdLocationSubscription = bdAddressResult
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                waitThenNavigate();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((LoginBDAddressResult) o);
                            }

                            public void handleResult(LoginBDAddressResult bdAddressResult) {

                                LoginBDAddressResult.DataBean data = bdAddressResult.getData();

                                UserSession.GETINSTANCE.setSession(data.getJSESSIONID());
                                UserSession.GETINSTANCE.setRegionId(data.getRegionId());
                                UserSession.GETINSTANCE.setRegionName(data.getName());
                                UserSession.GETINSTANCE.setLogin(false);
                                waitThenNavigate();
                            }
                        });
            }
        }, this);
        // start is called after init has registered the listener that receives the fix.
        LocationHelper.start();
    }

    /**
     * Form-encoded POST: bdcode carries the city code, x the latitude and y the longitude, as
     * passed in requestLocation.
     */
    public interface BdAddressApi {
        @POST("common/saveCurrentRegion")
        @FormUrlEncoded
        Observable<LoginBDAddressResult> saveCurrentRegion(@Field("bdcode") String bdcode, @Field("x") String x, @Field("y") String y);
    }


    /**
     * Example: if the work took 1200 ms, elapsed is 1200, splashDuration becomes 3000 − 1200 =
     * 1800, and routing happens after 1800 ms. With an elapsed time above 3000, it routes
     * immediately. With exactly 3000, a zero-length timer is started.
     */
    public void waitThenNavigate() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;

        if (elapsed > splashDuration) {
            routeToTarget();
        } else {
            splashDuration -= elapsed;
            // onTick does nothing, so the 1000 ms interval has no visible effect; only onFinish
            // matters.
            countDownTimer = new CountDownTimer(splashDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    routeToTarget();
                }
            }.start();
        }

    }

    private void routeToTarget() {
        // A deep link takes precedence over the first-run check. Its last path segment picks the
        // screen, and the itemid query parameter is passed on.
        Uri data = getIntent().getData();

        if (data != null) {
            String lastPathSegment = data.getLastPathSegment();
            if ("productdetail".equals(lastPathSegment)) {
                startActivity(ProductInfoActivtiy.createIntent(SplashActivity.this, data.getQueryParameter("itemid")));
                finish();
            } else if ("shopdetail".equals(lastPathSegment)) {
                startActivity(ShopDetailInfoActivity.createIntent(SplashActivity.this, data.getQueryParameter("itemid")));
                finish();
            }
        } else if (firstEnter) {
            openGuide();
        } else {
            openMain();
        }
    }


    /**
     * finish removes the splash, so Back from the guide does not return to it.
     */
    private void openGuide() {
        startActivity(GuideActivity.createIntent(SplashActivity.this));
        finish();
    }

    /**
     * As with the guide, finishing keeps the splash off the back stack.
     */
    private void openMain() {
        startActivity(MainActivity.newIntent(SplashActivity.this));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending requests stops their callbacks from navigating after this
        // activity is destroyed.
        if (bdLocationSubscription != null && !bdLocationSubscription.isUnsubscribed()) {
            bdLocationSubscription.unsubscribe();
        }
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
