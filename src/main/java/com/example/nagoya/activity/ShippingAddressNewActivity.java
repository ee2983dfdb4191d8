/*
 * Shows a form that either creates a new shipping address or, when started with "editmode" true
 * and an "id", loads that address and saves changes to it. In edit mode the fetched address fills
 * the fields, the region id and the default checkbox, and the checkbox listener keeps isDefault at
 * 1 or 0. The region is picked in a cascading dialog whose provider requests the child regions of
 * the chosen parent at each level; the picked county's id becomes regionId. Submitting checks the
 * inputs and calls the update or add endpoint. On a 200 code the screen finishes with RESULT_OK,
 * which the list screen uses to reload.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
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
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.GetAddressByIDResult;
import com.example.nagoya.dialog.AddressSelectorDialog;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.PhoneUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.ClearEditText;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class ShippingAddressNewActivity extends BaseActivity implements OnAddressSelectedListener {

    private RelativeLayout toolBarLayout;
    private TextView backTextView;
    private TextView titleTextView;
    private ClearEditText nameEditText;
    private ClearEditText phoneEditText;
    private TextView regionTextView;
    private ClearEditText detailEditText;
    private TextView normalAddressTextView;
    private CheckBox defaultCheckBox;
    private TextView confirmTextView;
    /**
     * Created in initAddressSelector before the region view gets its click handler, and dismissed
     * by onAddressSelected once a county is chosen.
     */
    private AddressSelectorDialog addressDialog;
    /**
     * The raw province and city lists from the most recent region fetches; each new fetch at a
     * level replaces the list for that level.
     */
    private List<AddressResult.DataBean> provinces;
    private List<AddressResult.DataBean> cities;

    // Id of the selected county, sent as the address region
    private String regionId = "";
    /**
     * Id of the address being edited, read from the "id" extra; it is 0 when the extra is absent
     * and is used only by the edit-mode load and update.
     */
    private int addressId;
    /**
     * 1 when the default checkbox is checked and 0 otherwise; sent unchanged with both add and
     * update.
     */
    private int isDefault = 0;
    private boolean editMode = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, ShippingAddressNewActivity.class);
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        if (intent != null) {
            addressId = intent.getIntExtra("id", 0);
            // bindViews and markInitialized both read editMode, so the title and whether an
            // address is loaded both follow this extra.
            editMode = intent.getBooleanExtra("editmode", false);
        } else {
            editMode = false;
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shipping_address_new);
        bindViews();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        if (editMode) {
            // A new-address form starts empty; only edit mode fills it from the server.
            loadAddress();
        }
    }

    private void loadAddress() {
        // Fetches the address by addressId and, on a 200 code, fills the form on the main thread;
        // otherwise it toasts the server message. The loading dialog is dismissed in both onNext
        // and onError.
        LoadingDialog.show(ShippingAddressNewActivity.this);
        ApiUrls.AddressByIdApi getAddressApi = ApiClient.create(ApiUrls.AddressByIdApi.class, UserSession.GETINSTANCE.getSession());
        Subscription getAddressSubscription = getAddressApi.getAddressById(addressId)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        GetAddressByIDResult result = (GetAddressByIDResult) o;
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            GetAddressByIDResult.DataBean data = result.getData();
                            // Keeping the loaded region id means an edit can be saved without
                            // reopening the region picker.
                            regionId = data.getRegion()+"";
                            nameEditText.setText(data.getConsignee());
                            phoneEditText.setText(data.getMob());
                            detailEditText.setText(data.getAddress());
                            regionTextView.setText(data.getRegionName());
                            // setChecked fires the checkbox listener only when the state changes,
                            // so isDefault follows the loaded value. When the box is already
                            // unchecked, isDefault is already 0.
                            if (data.getIsDefault() == 1) {
                                defaultCheckBox.setChecked(true);
                            } else {
                                defaultCheckBox.setChecked(false);
                            }
                        } else {
                            ToastUtils.show(ShippingAddressNewActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(getAddressSubscription);
    }

    private void bindViews() {
        // Built first, so the dialog and its province request are in place before the region view
        // becomes clickable.
        initAddressSelector();
        toolBarLayout = findViewById(R.id.tool_bar_layout);
        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTextView = findViewById(R.id.title_text_view);
        if (editMode) {
            titleTextView.setText("编辑收货地址");
        } else {
            titleTextView.setText("新建收货地址");
        }
        nameEditText = findViewById(R.id.input_shipping_adderss_edit_text);
        phoneEditText = findViewById(R.id.input_phone_edit_text);
        regionTextView = findViewById(R.id.select_shipping_address_text_view);
        regionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers a click before the dialog exists.
                if (addressDialog != null) {
                    addressDialog.show();
                }
            }
        });
        detailEditText = findViewById(R.id.input_detail_address_edit_text);
        normalAddressTextView = findViewById(R.id.normal_address_text_view);
        defaultCheckBox = findViewById(R.id.select_check_box);
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isDefault = 1;
                } else {
                    isDefault = 0;
                }
            }
        });
        confirmTextView = findViewById(R.id.confirm_text_view);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /**
     * The confirm button routes on editMode alone: edit mode updates the address with addressId,
     * and otherwise a new address is added.
     */
    private void submit() {
        if (editMode) {
            updateAddress();
        } else {
            addAddress();
        }
    }

    /**
     * Checks run in order and only the first failing check's message is shown. For example, an
     * empty name together with an invalid phone shows only the empty-name message. Nothing is sent
     * until every check passes.
     */
    private void updateAddress() {
        String consigneeName = nameEditText.getText().toString().trim();
        String mobile = phoneEditText.getText().toString().trim();
        String addressDetail = detailEditText.getText().toString().trim();
        String message = "";
        if (TextUtils.isEmpty(consigneeName)) {
            message = "收货人不能为空";
        } else if (TextUtils.isEmpty(mobile)) {
            message = "手机号不能为空";
        } else if (!PhoneUtils.isMobileNumber(mobile)) {
            message = "请输入正确手机号";
        } else if (TextUtils.isEmpty(regionId)) {
            message = "请选择所在地区";
        } else if (TextUtils.isEmpty(addressDetail)) {
            message = "请输入详细地址";
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(this, message);
        } else {
            LoadingDialog.show(ShippingAddressNewActivity.this);
            ApiUrls.AddressUpdateApi updateApi = ApiClient.create(ApiUrls.AddressUpdateApi.class, UserSession.GETINSTANCE.getSession());
            // Sends the trimmed fields, addressId as a string, the current isDefault flag and the
            // region id, with an empty last argument.
            Subscription updateSubscription = updateApi.updateAddress(addressDetail, consigneeName, addressId + "", isDefault, mobile, regionId, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object o) {
                            CommonResult result = (CommonResult) o;
                            LoadingDialog.dismiss();
                            // On 200 the screen returns RESULT_OK and closes; the server's message
                            // is toasted whether or not the code was 200.
                            if ("200".equals(result.getResult().getCode())) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            ToastUtils.show(ShippingAddressNewActivity.this, result.getResult().getMessage());
                        }
                    });
            subscriptions.add(updateSubscription);
        }
    }

    /**
     * Runs the same checks and messages as updateAddress, but calls the add endpoint with no
     * address id.
     */
    private void addAddress() {
        String consigneeName = nameEditText.getText().toString().trim();
        String mobile = phoneEditText.getText().toString().trim();
        String addressDetail = detailEditText.getText().toString().trim();
        String message = "";
        if (TextUtils.isEmpty(consigneeName)) {
            message = "收货人不能为空";
        } else if (TextUtils.isEmpty(mobile)) {
            message = "手机号不能为空";
        } else if (!PhoneUtils.isMobileNumber(mobile)) {
            message = "请输入正确手机号";
        } else if (TextUtils.isEmpty(regionId)) {
            message = "请选择所在地区";
        } else if (TextUtils.isEmpty(addressDetail)) {
            message = "请输入详细地址";
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(this, message);
        } else {
            LoadingDialog.show(ShippingAddressNewActivity.this);
            ApiUrls.AddressAddApi addApi = ApiClient.create(ApiUrls.AddressAddApi.class, UserSession.GETINSTANCE.getSession());
            Subscription addSubscription = addApi.addAddress(addressDetail, consigneeName, isDefault, mobile, regionId, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object o) {
                            CommonResult result = (CommonResult) o;
                            LoadingDialog.dismiss();
                            if ("200".equals(result.getResult().getCode())) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            ToastUtils.show(ShippingAddressNewActivity.this, result.getResult().getMessage());
                        }
                    });
            subscriptions.add(addSubscription);
        }
    }

    /**
     * Builds the region dialog and registers this activity as its selection listener. The provider
     * answers each level by asking RegionChildrenApi for the children of a parent id; unlike the
     * address calls, this client is created without the user session. Each reply is turned into
     * the selector's model objects and sent to the waiting receiver. On an error or a non-200 code
     * nothing is sent, so that level gets no list.
     */
    private void initAddressSelector() {
        addressDialog = new AddressSelectorDialog(this);
        addressDialog.setOnAddressSelectedListener(this);
        addressDialog.showSelector(new AddressProvider() {

            @Override
            public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
                // "0" requests the top-level regions
                ApiClient.create(ApiUrls.RegionChildrenApi.class).getRegionChildRestData("0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                AddressResult result = (AddressResult) o;
                                if ("200".equals(result.getResult().getCode())) {
                                    provinces = result.getData();
                                    List<Province> provinceList = new ArrayList<>();
                                    for (int i = 0; i < provinces.size(); i++) {
                                        AddressResult.DataBean dataBean = provinces.get(i);
                                        Province province = new Province();
                                        // Region ids arrive as strings and are parsed with
                                        // Integer.parseInt, which throws NumberFormatException for
                                        // any non-numeric id.
                                        province.id = Integer.parseInt(dataBean.getId());
                                        province.name = dataBean.getName();
                                        provinceList.add(province);
                                    }
                                    addressReceiver.send(provinceList);
                                }
                            }
                        });
            }

            @Override
            public void provideCitiesWith(final int provinceId, final AddressReceiver<City> addressReceiver) {
                // The chosen province id is sent as the parent to get its cities; each City keeps
                // province_id to link it back.
                ApiClient.create(ApiUrls.RegionChildrenApi.class).getRegionChildRestData(String.valueOf(provinceId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                AddressResult result = (AddressResult) o;
                                if ("200".equals(result.getResult().getCode())) {
                                    cities = result.getData();
                                    List<City> cityList = new ArrayList<>();
                                    for (int i = 0; i < cities.size(); i++) {
                                        AddressResult.DataBean dataBean = cities.get(i);
                                        City city = new City();
                                        city.province_id = provinceId;
                                        city.id = Integer.parseInt(dataBean.getId());
                                        city.name = dataBean.getName();
                                        cityList.add(city);
                                    }
                                    addressReceiver.send(cityList);
                                }
                            }
                        });
            }

            @Override
            public void provideCountiesWith(final int cityId, final AddressReceiver<County> addressReceiver) {
                // Counties are requested with the chosen city id and, unlike provinces and cities,
                // are not kept in a field.
                ApiClient.create(ApiUrls.RegionChildrenApi.class).getRegionChildRestData(String.valueOf(cityId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                AddressResult result = (AddressResult) o;
                                if ("200".equals(result.getResult().getCode())) {
                                    List<AddressResult.DataBean> areas = result.getData();
                                    List<County> countyList = new ArrayList<>();
                                    for (int i = 0; i < areas.size(); i++) {
                                        AddressResult.DataBean dataBean = areas.get(i);
                                        County county = new County();
                                        county.city_id = cityId;
                                        county.id = Integer.parseInt(dataBean.getId());
                                        county.name = dataBean.getName();
                                        countyList.add(county);
                                    }
                                    addressReceiver.send(countyList);
                                }
                            }
                        });
            }

            @Override
            public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
                // No street level: selection ends at the county
                addressReceiver.send(null);
            }
        });
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        regionId = county.id +"";
        regionTextView.setText(province.name + city.name + county.name);
        addressDialog.dismiss();
    }

}
