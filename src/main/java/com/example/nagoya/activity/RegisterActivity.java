/*
 * Collects a registration form and submits it to the register API: phone, optional name, password
 * entered twice, a region and a customer source. The region comes from an AddressSelectorDialog
 * whose provider loads provinces, cities and counties from the region API and stops before
 * streets; picking one sets regionCode and the region label. The source comes from a bottom sheet
 * whose eight options set sourceType. The register button first asks for READ_PHONE_STATE, and
 * only when it is granted validates the form, reads the device id and sends the request.
 */
package com.example.nagoya.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddressResult;
import com.example.nagoya.bean.RegisterResult;
import com.example.nagoya.dialog.AddressSelectorDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.PhoneUtils;
import com.example.nagoya.view.ClearEditText;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener {

    private TextView registerButton;
    private ImageView backImage;
    private TextView sourceText;
    private TextView regionText;
    private LinearLayout rootLayout;
    private Dialog sourceDialog;
    private ClearEditText phoneEdit;
    private ClearEditText nameEdit;
    private ClearEditText passwordEdit;
    private ClearEditText confirmEdit;
    /**
     * County id from the last address pick. An empty value means no region has been chosen, which
     * validation rejects; resetForm restores this empty state.
     */
    private String regionCode = "";
    private AddressSelectorDialog addressDialog;
    /**
     * Stays 0 until an option is picked in the source sheet, which sets a value from 1 to 8;
     * validation rejects 0.
     */
    private int sourceType = 0;

    // 省
    private List<AddressResult.DataBean> provinceData;
    // 市
    private List<AddressResult.DataBean> cityData;

    /**
     * 获取一个简单的Intent对象来启动当前activity
     */
    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, RegisterActivity.class);
        return intent;
    }

    /**
     * Wires the form. initAddressSelector runs once here, so the province request starts as the
     * screen opens.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        this.backImage = (ImageView) findViewById(R.id.go_back_text_view);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        this.phoneEdit = (ClearEditText) findViewById(R.id.input_phone_edit_text);
        this.nameEdit = (ClearEditText) findViewById(R.id.input_name_edit_text);
        this.passwordEdit = (ClearEditText) findViewById(R.id.input_password_edit_text);
        this.confirmEdit = (ClearEditText) findViewById(R.id.input_confirm_password_edit_text);
        this.regionText = (TextView) findViewById(R.id.click_switch_region_text_view);
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selector is built in initContent, and again here while the provinces
                // have not loaded, so a failed load is asked for once more.
                if (provinceData == null) {
                    initAddressSelector();
                }
                if(addressDialog != null) {
                    addressDialog.show();
                }
            }
        });
        initAddressSelector();
        this.registerButton = (TextView) findViewById(R.id.promptly_register_text_view);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getDeviceId in validateAndRegister needs READ_PHONE_STATE, so the form is
                // checked only after the permission result. A denial shows a hint and sends
                // nothing.
                new RxPermissions(RegisterActivity.this)
                        .request(Manifest.permission.READ_PHONE_STATE)   //申请读取手机状态权限
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    validateAndRegister();
                                } else {
                                    ToastUtils.show(RegisterActivity.this, "请在权限设置中打开获取手机信息权限");
                                }
                            }
                        });
            }
        });
        this.rootLayout = (LinearLayout) findViewById(R.id.activity_register);
        this.sourceText = (TextView) findViewById(R.id.click_switch_source_text_view);
        this.sourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSourceDialog();
            }
        });
    }

    /**
     * Builds a new bottom sheet on each call, with eight source options that are all handled by
     * onClick. After show(), the window's width is set to the screen width and it is anchored to
     * the bottom edge with no vertical offset.
     */
    public void showSourceDialog() {
        this.sourceDialog = new Dialog(RegisterActivity.this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.popu_source_select, null);
        view.findViewById(R.id.tv_baidu).setOnClickListener(this);
        view.findViewById(R.id.tv_recommend).setOnClickListener(this);
        view.findViewById(R.id.tv_member).setOnClickListener(this);
        view.findViewById(R.id.tv_wechat).setOnClickListener(this);
        view.findViewById(R.id.tv_news).setOnClickListener(this);
        view.findViewById(R.id.tv_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_other).setOnClickListener(this);
        view.findViewById(R.id.tv_toutiao).setOnClickListener(this);
        sourceDialog.setContentView(view);
        Window dialogWindow = sourceDialog.getWindow();
        // getWindow can return null, and in that case the sheet is not shown at all.
        if(dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            sourceDialog.show();
            // 获取window的属性
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // 获取屏幕宽度
            params.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
            params.gravity = Gravity.BOTTOM;
            if(params.gravity == Gravity.BOTTOM)
                params.y = 0;
            dialogWindow.setAttributes(params);
        }
    }

    /**
     * Maps the tapped source option to its numeric code and label. The activity is registered as a
     * click listener only on the sheet's options, so sourceDialog is set whenever this runs, and
     * it is dismissed on every tap.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_baidu:
                sourceType = 1;
                sourceText.setText("百度");
                break;
            case R.id.tv_friend:
                sourceType = 6;
                sourceText.setText("朋友介绍");
                break;
            case R.id.tv_member:
                sourceType = 3;
                sourceText.setText("参加会议");
                break;
            case R.id.tv_news:
                sourceType = 5;
                sourceText.setText("新闻");
                break;
            case R.id.tv_other:
                sourceType = 7;
                sourceText.setText("其它");
                break;
            case R.id.tv_recommend:
                sourceType = 2;
                sourceText.setText("种企推荐");
                break;
            case R.id.tv_toutiao:
                sourceType = 8;
                sourceText.setText("今日头条");
                break;
            case R.id.tv_wechat:
                sourceType = 4;
                sourceText.setText("微信");
                break;
            default:
                break;
        }

        sourceDialog.dismiss();
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: password empty, phone
     * empty, phone format, password shorter than 6, mismatch, no region, no source. Example: with
     * both password and phone empty, only the password message appears. A too-short or mismatched
     * password also clears both password fields.
     */
    private void validateAndRegister() {
        String phone = "" + phoneEdit.getText().toString().trim();
        String name = "" + nameEdit.getText().toString().trim();
        String password = "" + passwordEdit.getText().toString().trim();
        String confirm = "" + confirmEdit.getText().toString().trim();
        String prompt = "";
        if(TextUtils.isEmpty(password)) {
            prompt = "密码不能为空";
        }else if(TextUtils.isEmpty(phone)){
            prompt = "手机号不能为空";
        }else if(!PhoneUtils.isMobileNumber(phone)) {
            prompt = "请输入正确手机号";
        }else if(password.length()<6) {
            prompt = "密码不能小于6位，请重新输入";
            passwordEdit.setText("");
            confirmEdit.setText("");
        }else if(!password.equals(confirm)) {
            prompt = "两次输入的密码不一致，请重新输入";
            passwordEdit.setText("");
            confirmEdit.setText("");
        }else if(TextUtils.isEmpty(regionCode)) {
            prompt = "请将信息添加完整";
        }else if(sourceType == 0) {
            prompt = "请选择客户来源";
        }
        if(!TextUtils.isEmpty(prompt)){
            ToastUtils.show(RegisterActivity.this, prompt);
        }else {
            // The name is optional; a blank one is sent as the phone number.
            if(TextUtils.isEmpty(name)) {
                name = phone;
            }
            // Needs READ_PHONE_STATE, which the register button requests before this method is
            // called.
            String deviceId = ((TelephonyManager) RegisterActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // Arguments in order: phone, the region label text, device id, name, an empty string,
            // password, county id and source code.
            Subscription subscription = ApiClient.create(ApiUrls.RegisterApi.class)
                    .register(phone, regionText.getText().toString(), deviceId, name, "", password, regionCode, sourceType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RegisterResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network error leaves the form exactly as typed, so the user can
                            // retry.
                            ToastUtils.show(RegisterActivity.this, "注册失败，请检查网络后重试");
                        }

                        @Override
                        public void onNext(RegisterResult registerResult) {
                            // Only code "200" closes the screen; any other code clears the form.
                            // The server's message is shown in both cases.
                            if ("200".equals(registerResult.getResult().getCode())) {
                                RegisterActivity.this.finish();
                            } else {
                                //清空信息，重新注册
                                resetForm();
                            }
                            ToastUtils.show(RegisterActivity.this, registerResult.getResult().getMessage());
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * 注册页面重置信息
     */
    private void resetForm() {
        // The text fields and the region are cleared, but sourceType and the source label are
        // kept.
        phoneEdit.setText("");
        nameEdit.setText("");
        passwordEdit.setText("");
        confirmEdit.setText("");
        this.regionCode = "";
        regionText.setText("点击选择区域");
    }

    /**
     * 构建地址信息选择器
     */
    private void initAddressSelector() {
        // Replaces addressDialog with a new one on each call. The provider turns each region API
        // reply into the selector's models, parsing ids with Integer.parseInt. Each level is
        // requested with its parent's id, and the root "0" gives the provinces.
        addressDialog = new AddressSelectorDialog(this);
        addressDialog.setOnAddressSelectedListener(this);
        addressDialog.showSelector(new AddressProvider() {
            @Override
            public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
                ApiClient.create(ApiUrls.RegionChildrenApi.class)
                        .getRegionChildRestData("0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddressResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // An empty list answers the selector's request. provinceData stays
                                // null, so the region label rebuilds the selector on its next tap.
                                ToastUtils.show(RegisterActivity.this, "获取地区信息失败，请检查网络");
                                addressReceiver.send(new ArrayList<Province>());
                            }

                            @Override
                            public void onNext(AddressResult result) {
                                // On a non-200 code the receiver is never called. On a network
                                // error it receives an empty list.
                                if ("200".equals(result.getResult().getCode())) {
                                    // Storing the list marks the provinces as loaded, which stops
                                    // the region label from rebuilding the selector.
                                    provinceData = result.getData();
                                    List<Province> provinceList = new ArrayList<>();
                                    for(int i = 0; i < provinceData.size(); i++) {
                                        AddressResult.DataBean province = provinceData.get(i);
                                        Province p = new Province();
                                        p.id = Integer.parseInt(province.getId());
                                        p.name = province.getName();
                                        provinceList.add(p);
                                    }
                                    addressReceiver.send(provinceList);
                                }
                            }
                        });
            }

            @Override
            public void provideCitiesWith(int provinceId, final AddressReceiver<City> addressReceiver) {
                // The id is copied into a final local so the callback can link each city to its
                // province.
                final int id = provinceId;
                ApiClient.create(ApiUrls.RegionChildrenApi.class)
                        .getRegionChildRestData(String.valueOf(id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddressResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            // Errors are dropped here, so the receiver is never answered for this
                            // level.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(AddressResult result) {
                                // As with provinces, a reply other than "200" leaves the receiver
                                // unanswered.
                                if("200".equals(result.getResult().getCode())) {
                                    cityData = result.getData();
                                    List<City> cityList = new ArrayList<>();
                                    for(int i = 0; i < cityData.size(); i++) {
                                        AddressResult.DataBean city = cityData.get(i);
                                        City c = new City();
                                        c.province_id = id;
                                        c.id = Integer.parseInt(city.getId());
                                        c.name = city.getName();
                                        cityList.add(c);
                                    }
                                    addressReceiver.send(cityList);
                                }
                            }
                        });
            }

            @Override
            public void provideCountiesWith(int cityId, final AddressReceiver<County> addressReceiver) {
                // Kept so each county can be linked to the city it was requested for.
                final int id = cityId;
                ApiClient.create(ApiUrls.RegionChildrenApi.class)
                        .getRegionChildRestData(String.valueOf(cityId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddressResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            // Errors are dropped, and the selector gets no county list.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(AddressResult result) {
                                if("200".equals(result.getResult().getCode())) {
                                    List<AddressResult.DataBean> countyData = result.getData();
                                    List<County> countyList = new ArrayList<>();
                                    for(int i = 0; i < countyData.size(); i++) {
                                        AddressResult.DataBean county = countyData.get(i);
                                        County c = new County();
                                        c.city_id = id;
                                        c.id = Integer.parseInt(county.getId());
                                        c.name = county.getName();
                                        countyList.add(c);
                                    }
                                    addressReceiver.send(countyList);
                                }
                            }
                        });
            }

            @Override
            public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
                // Streets are not fetched; the receiver gets null instead of a list.
                addressReceiver.send(null);
            }
        });
    }


    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Only the county id becomes regionCode. The label joins the three names with no
        // separator, and the street argument is ignored.
        this.regionCode = "" + county.id;
        regionText.setText(province.name + city.name + county.name);
        addressDialog.dismiss();
    }
}
