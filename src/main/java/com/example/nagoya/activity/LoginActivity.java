/*
 * Runs a login screen with two modes, password and SMS code, switched by the passwordLoginMode
 * flag and drawn by updateLoginMode. Each login path checks its input locally, then sends a
 * request through ApiClient on an IO thread and handles the reply on the main thread; every
 * Subscription is added to the inherited subscriptions collection. When the reply code is "200",
 * the user data is copied into the shared UserSession singleton. The screen then either returns
 * RESULT_OK to its caller, when reloadUrl is set, or starts MainActivity, and finishes. The launch
 * extras read in initView choose that branch and, through currentCase, what the back key does.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.LoginResult;
import com.example.nagoya.bean.LoginvcodeResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.PhoneUtils;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.ClearEditText;
import com.example.nagoya.view.CountdownButton;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 登录页面，页面路由：
 * 1.注册：RegisterActivity
 * 2.登录成功：reloadUrl 时返回结果，否则进入 MainActivity
 * 3.忘记密码：ForgetPasswordActivity
 */
public class LoginActivity extends BaseActivity {
    // 根布局
    private LinearLayout rootLayout;

    //注册Button
    private TextView registerTextView;

    //返回上一页
    private ImageView backImageView;

    //密码登录下划线
    private View passwordLoginView;

    //密码登录外层布局
    private LinearLayout passwordLoginLayout;

    //验证码登录下划线
    private View noteLoginView;

    //验证码登录外层布局
    private LinearLayout noteLoginLayout;

    //手机号
    private TextView phoneTextView;

    //输入手机号
    private ClearEditText phoneEditText;

    //获取验证码按钮
    private CountdownButton verificationCodeButton;

    //密码
    private TextView passwordTextView;

    //输入密码
    private ClearEditText passwordEditText;

    //输入密码布局
    private RelativeLayout passwordLayout;

    //验证码
    private TextView authCodeTextView;

    //输入验证码
    private ClearEditText authCodeEditText;

    //输入验证码布局
    private RelativeLayout authCodeLayout;

    //忘记密码
    private TextView forgetPasswordTextView;

    //登录
    private TextView loginTextView;

    // 为1时，返回键清除登录状态并回到首页
    private int currentCase;

    // 标记密码登录
    private boolean passwordLoginMode = true;

    //重新加载URL
    private boolean reloadUrl;

    private String pendingText;

    /**
     * Builds an intent with no extras, so initView uses the defaults reloadUrl false and
     * currentCase 0: a successful login opens MainActivity and the back key just closes the
     * screen.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Stores the value under the key "currentCase", which initView reads back; 1 is the only value
     * onBackPressed treats specially, and any other number acts like the default 0.
     */
    public static Intent createIntentWithCase(Context context, int currentCase) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("currentCase", currentCase);
        return intent;
    }

    /**
     * The key is spelled "reLoadUrl" with a capital L and must match initView exactly. The
     * RESULT_OK set on success only reaches a caller that started this screen for a result.
     */
    public static Intent createIntentWithReload(Context context, boolean reLoadUrl) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("reLoadUrl", reLoadUrl);
        return intent;
    }

    /**
     * Runs before initContent in the base class flow, so reloadUrl and currentCase are already set
     * when the listeners later read them.
     */
    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // When an extra is missing, the fallback defaults apply: false for reloadUrl and 0 for
        // currentCase.
        if (intent != null) {
            reloadUrl = intent.getBooleanExtra("reLoadUrl", false);
            currentCase = intent.getIntExtra("currentCase", 0);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Inflates the layout and wires every click listener; updateLoginMode is called last, so
        // the first drawing follows the field default of password mode.
        setContentView(R.layout.activity_login);
        registerTextView = (TextView) findViewById(R.id.register_text_view);
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = RegisterActivity.newIntent(LoginActivity.this);
                startActivity(intent);
            }
        });
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //密码登录
        passwordLoginView = findViewById(R.id.password_login_view);
        passwordLoginLayout = (LinearLayout) findViewById(R.id.password_login_layout);
        passwordLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs only flips the flag and redraws; text already typed in the hidden
                // fields stays and is simply not used by the other mode.
                passwordLoginMode = true;
                updateLoginMode();
            }
        });
        //验证码登录
        noteLoginView = findViewById(R.id.note_login_view);
        noteLoginLayout = (LinearLayout) findViewById(R.id.note_login_layout);
        noteLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordLoginMode = false;
                updateLoginMode();
            }
        });
        //手机号
        phoneTextView = (TextView) findViewById(R.id.phone_text_view);
        phoneEditText = (ClearEditText) findViewById(R.id.input_phone_edit_text);
        //获取验证码
        verificationCodeButton = (CountdownButton) findViewById(R.id.get_verification_code_text_view);
        verificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before checking, so " 13800000000 " counts as valid and is
                // sent without the spaces.
                final String phone = phoneEditText.getText().toString().trim();
                String result = "";
                if (TextUtils.isEmpty(phone)) {
                    result = "手机号不能为空";
                } else if (!PhoneUtils.isMobileNumber(phone)) {
                    result = "请输入正确的手机号";
                }
                // Only the first failing check is shown. The button is enabled again before
                // returning, so the user can press it after fixing the number, and no request is
                // sent.
                if (!TextUtils.isEmpty(result)) {
                    ToastUtils.show(LoginActivity.this, result);
                    verificationCodeButton.setEnabled(true);
                    return;
                }
                // The request runs on Schedulers.io() and its callbacks come back on the Android
                // main thread, so the toasts and button changes below run on the UI thread.
                Subscription subscription =
                        ApiClient.create(ApiUrls.LoginCodeApi.class, "")
                                .getLoginCode(phone)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On a transport failure, the exception message is shown
                                        // and the button is enabled and reset, so another code can
                                        // be requested at once.
                                        ToastUtils.show(LoginActivity.this, e.getMessage());
                                        verificationCodeButton.setEnabled(true);
                                        verificationCodeButton.reset();
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onVerificationCodeResult((LoginvcodeResult) o);
                                    }

                                    public void onVerificationCodeResult(LoginvcodeResult info) {
                                        // The code is compared as the string "200" with the
                                        // literal first, so a null code goes to the failure branch
                                        // instead of throwing. For example, a code of "500" resets
                                        // the countdown and shows the server message.
                                        if ("200".equals(info.getResult().getCode())) {
                                            ToastUtils.show(LoginActivity.this, info.getResult().getMessage());
                                        } else {
                                            verificationCodeButton.setEnabled(true);
                                            verificationCodeButton.reset();
                                            ToastUtils.show(LoginActivity.this, info.getResult().getMessage());
                                        }
                                    }
                                });
                // Kept with the screen's other requests in the inherited subscriptions collection,
                // the same as the two login requests below.
                subscriptions.add(subscription);
            }
        });
        // 密码
        passwordTextView = (TextView) findViewById(R.id.password_text_view);
        passwordEditText = (ClearEditText) findViewById(R.id.input_password_edit_text);
        passwordLayout = (RelativeLayout) findViewById(R.id.input_password_relative_layout);
        // 验证码
        authCodeTextView = (TextView) findViewById(R.id.auth_code_text_view);
        authCodeEditText = (ClearEditText) findViewById(R.id.input_auth_code_edit_text);
        authCodeLayout = (RelativeLayout) findViewById(R.id.input_auth_code_relative_layout);
        // 忘记密码
        forgetPasswordTextView = (TextView) findViewById(R.id.forget_password_text_view);
        forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ForgetPasswordActivity.createIntent(LoginActivity.this);
                startActivity(intent);
            }
        });
        // 登陆
        loginTextView = (TextView) findViewById(R.id.login_text_view);
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are read whatever the mode; each branch uses only the values
                // its own mode shows.
                final String phone = phoneEditText.getText().toString().trim();
                final String password = passwordEditText.getText().toString().trim();
                final String authCode = authCodeEditText.getText().toString().trim();
                String text = "";
                // Password mode checks in this order: empty phone, phone format, empty password.
                // With an empty phone and an empty password, only "手机号不能为空" is shown.
                if (passwordLoginMode) {

                    if (TextUtils.isEmpty(phone)) {
                        text = "手机号不能为空";
                    } else if (!PhoneUtils.isMobileNumber(phone)) {
                        text = "请输入正确的手机号";
                    } else if (TextUtils.isEmpty(password)) {
                        text = "密码不能为空";
                    }

                    if (!TextUtils.isEmpty(text)) {
                        ToastUtils.show(LoginActivity.this, text);
                        return;
                    }
                    UserSession userSession = UserSession.GETINSTANCE;
                    // The loading dialog is dismissed in both onError and onLoginResult, so any
                    // reply, success or failure, closes it.
                    LoadingDialog.show(LoginActivity.this);
                    // Sends the latitude and longitude held in UserSession along with the
                    // credentials, whatever values the session holds at this moment.
                    Subscription subscription = ApiClient.create(ApiUrls.LoginApi.class)
                            .login(
                                    phone,
                                    password,
                                    userSession.getLatitude(),
                                    userSession.getLongitude())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Object>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onNext(Object info) {
                                    onLoginResult((LoginResult) info);
                                }

                                public void onLoginResult(LoginResult loginInfo) {
                                    LoadingDialog.dismiss();
                                    // Only a "200" code logs the user in. Any other code leaves
                                    // UserSession untouched and the screen open, and only the
                                    // toast below runs.
                                    if ("200".equals(loginInfo.getResult().getCode())) {
                                        LoginResult.DataBean dataBean = loginInfo.getData();
                                        UserSession userSession = UserSession.GETINSTANCE;
                                        userSession.setRegionId(dataBean.getRegionId());
                                        userSession.setRegionName(dataBean.getRegionName());
                                        userSession.setSession(dataBean.getJSESSIONID());
                                        userSession.setLogin(true);
                                        userSession.setCmakey(dataBean.getCmakey());
                                        userSession.setId(dataBean.getId());
                                        userSession.setName(dataBean.getName());
                                        userSession.setAccount(dataBean.getAccount());
                                        userSession.setIsExpert(dataBean.getIsExpert());
                                        userSession.setAuthStatus(dataBean.getAuthStatus());

                                        // The phone is read from the field again, not from the
                                        // captured phone value, so what gets stored under
                                        // "user_name" is the field content when the reply arrives.
                                        // The password is stored under "password".
                                        PreferenceUtils.putString(LoginActivity.this, "user_name", phoneEditText.getText().toString().trim());
                                        PreferenceUtils.putString(LoginActivity.this, "password", password);
                                        // Returns RESULT_OK to a caller that asked for a reload;
                                        // otherwise opens MainActivity. Either way finish()
                                        // follows, so this screen leaves the back stack.
                                        if (reloadUrl) {
                                            setResult(RESULT_OK);
                                        } else {
                                            Intent intent = MainActivity.newIntent(LoginActivity.this);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                    // Runs on success as well as failure, so the server message is
                                    // always shown, even right after finish() was called on
                                    // success.
                                    ToastUtils.show(LoginActivity.this, loginInfo.getResult().getMessage());
                                }
                            });
                    subscriptions.add(subscription);
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        text = "手机号不能为空";
                    } else if (!PhoneUtils.isMobileNumber(phone)) {
                        text = "请输入正确的手机号";
                    } else if (TextUtils.isEmpty(authCode)) {
                        text = "验证码不能为空";
                    }

                    // The check result is copied to a final local for use in the anonymous
                    // listener. It is only shown after the permission is granted, so a user who
                    // denies the permission sees the permission message instead of the input
                    // error.
                    final String errorText = text;
                    // 验证码登录需要读取设备号
                    new RxPermissions(LoginActivity.this)
                            .request(new String[]{"android.permission.READ_PHONE_STATE"})
                            .subscribe(new Action1<Object>() {
                                public void onPermissionResult(Boolean result) {
                                    if (result) {
                                        if (!TextUtils.isEmpty(errorText)) {
                                            ToastUtils.show(LoginActivity.this, errorText);
                                        } else {
                                            // The device id from TelephonyManager is sent together
                                            // with the phone, the code and the session location.
                                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(LoginActivity.this.TELEPHONY_SERVICE);
                                            String deviceid = telephonyManager.getDeviceId();
                                            LoadingDialog.show(LoginActivity.this);
                                            Subscription subscription = ApiClient.create(ApiUrls.CodeLoginApi.class, "")
                                                    .login(
                                                            phone,
                                                            deviceid,
                                                            authCode,
                                                            UserSession.GETINSTANCE.getLatitude(),
                                                            UserSession.GETINSTANCE.getLongitude())
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer<Object>() {
                                                        @Override
                                                        public void onCompleted() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            LoadingDialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onNext(Object info) {
                                                            onLoginResult((LoginResult) info);
                                                        }

                                                        public void onLoginResult(LoginResult loginInfo) {
                                                            LoadingDialog.dismiss();
                                                            // Same "200" rule as the password path. This path
                                                            // saves no credentials to preferences, so only a
                                                            // password login leaves a stored user name and
                                                            // password.
                                                            if ("200".equals(loginInfo.getResult().getCode())) {
                                                                LoginResult.DataBean dataBean = loginInfo.getData();
                                                                UserSession userSession = UserSession.GETINSTANCE;
                                                                userSession.setRegionId(dataBean.getRegionId());
                                                                userSession.setRegionName(dataBean.getRegionName());
                                                                userSession.setSession(dataBean.getJSESSIONID());
                                                                userSession.setLogin(true);
                                                                userSession.setCmakey(dataBean.getCmakey());
                                                                userSession.setId(dataBean.getId());
                                                                // Read through loginInfo.getData(), which is the
                                                                // same object as dataBean, so it matches the
                                                                // password path.
                                                                userSession.setIsExpert(loginInfo.getData().getIsExpert());
                                                                userSession.setName(dataBean.getName());
                                                                // The account is set to the phone typed on this
                                                                // screen, whereas the password path uses the account
                                                                // the server returned.
                                                                userSession.setAccount(phone);
                                                                userSession.setAuthStatus(dataBean.getAuthStatus());
                                                                if (reloadUrl) {
                                                                    setResult(RESULT_OK);
                                                                } else {
                                                                    Intent intent = MainActivity.newIntent(LoginActivity.this);
                                                                    startActivity(intent);
                                                                }
                                                                finish();
                                                            }
                                                            ToastUtils.show(LoginActivity.this, loginInfo.getResult().getMessage());
                                                        }
                                                    });
                                            subscriptions.add(subscription);
                                        }
                                    } else {
                                        // A denied permission sends no request and shows no input
                                        // error; only this message appears.
                                        ToastUtils.show(LoginActivity.this, "请在权限设置中打开获取手机信息权限");
                                    }
                                }

                                @Override
                                public void call(Object o) {
                                    // The request emits one Boolean grant result, which is cast
                                    // here and passed on; a value of any other type would fail the
                                    // cast.
                                    onPermissionResult((Boolean) o);
                                }
                            });
                }
            }
        });

        //根布局
        rootLayout = (LinearLayout) findViewById(R.id.activity_login);
        updateLoginMode();
    }

    /**
     * Keeps the two modes exclusive: the code button, code field and code underline show only in
     * code mode, and the password field and password underline show only in password mode. The
     * phone row is always visible.
     */
    public void updateLoginMode() {
        if (passwordLoginMode) {
            //获取验证码Button
            verificationCodeButton.setVisibility(View.GONE);
            //数字验证码输入框
            authCodeLayout.setVisibility(View.GONE);
            //密码输入框
            passwordLayout.setVisibility(View.VISIBLE);
            //密码登录下划线显示
            passwordLoginView.setVisibility(View.VISIBLE);

            noteLoginView.setVisibility(View.GONE);
        } else {
            //获取验证码Button
            verificationCodeButton.setVisibility(View.VISIBLE);
            //数字验证码输入框
            authCodeLayout.setVisibility(View.VISIBLE);
            //密码输入框
            passwordLayout.setVisibility(View.GONE);
            //密码登录下划线隐藏
            passwordLoginView.setVisibility(View.GONE);

            noteLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first. Then, for currentCase 1, the login is cleared and
        // MainActivity is started; any other case calls finish().
        super.onBackPressed();
        if (currentCase == 1) {
            //注销，清空个人信息（UserSession）
            UserSession.GETINSTANCE.clearLogin();
            Intent intent = MainActivity.newIntent(LoginActivity.this);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy(), so the countdown is stopped while the activity's views
        // still exist.
        verificationCodeButton.cancel();
        super.onDestroy();
    }

    /**
     * 面板打开时按返回处理
     */
    @Override
    public void onPanelOpened(View view) {
        // Opening the panel is handled as a back press, so it follows the same currentCase rule,
        // including clearing the login when the case is 1.
        onBackPressed();
    }
}
