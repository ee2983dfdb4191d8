/*
 * Lets the user create a new demonstration farm plot or edit an existing one, then sends the plot
 * to the server and moves on to a photo step. Edit mode is chosen when the launching intent
 * carries a detail object: the form is prefilled, and the crop and season fields are locked. The
 * crop comes back from a search screen, the season from a wheel dialog, and the region from a
 * province/city/county selector that loads each level from the server. The next button checks the
 * fields and posts them; a 200 result opens the photo screen with the returned plot id. An RxBus
 * finish event closes this screen.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddDemonstrationFarmsResult;
import com.example.nagoya.bean.AddressResult;
import com.example.nagoya.bean.DemonstrationFarmsDetailResult;
import com.example.nagoya.bean.FinishDemonstrationFarmsBean;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.dialog.AddressSelectorDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.AppCache;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.RxBus;
import com.example.nagoya.view.ClearEditText;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import rx.functions.Action1;
import rx.Subscriber;
import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the listener for the address selector dialog, which is how the chosen county
 * reaches regionId.
 */
public class AddDemonstrationFarmsActivity extends BaseActivity implements
        OnAddressSelectedListener{

    /**
     * Request code used when starting the crop search screen, matched again in onActivityResult.
     */
    public static final int REQUEST_SEARCH_CROP=1;

    private TextView titleTextView;
    private ImageView backImageView;
    private TextView nextTextView;

    private TextView cropTextView;
    private EditText areaEditText;
    private TextView addressTextView;
    private TextView seasonTextView;
    private ClearEditText climateEditText;
    private ClearEditText soilEditText;

    /**
     * Each list holds the latest server response for its level; every new load replaces it.
     */
    private List<AddressResult.DataBean> provinceList;
    private List<AddressResult.DataBean> cityList;

    private AddressSelectorDialog addressDialog;
    private AlertDialog seasonDialog;

    /**
     * Both stay 0 until a season is picked or read from the edit detail, and the next button
     * rejects a 0 in either one.
     */
    private int year;
    private int month;
    /**
     * Starts as the user session's region in create mode, or the plot's region in edit mode, and
     * becomes the county id once an address is picked.
     */
    private String regionId = "";
    /**
     * Set only by a crop search result, so in edit mode, where the crop field is disabled, it is
     * sent as an empty string.
     */
    private String brandId = "";
    /**
     * Non-null means edit mode; initView reads it from the intent before the views are set up.
     */
    private DemonstrationFarmsDetailResult.DataBean farmDetail = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddDemonstrationFarmsActivity.class);
    }

    /**
     * Puts the detail under the same extra key that initView reads back, so that key must not
     * change in only one of the two places.
     */
    public static Intent createEditIntent(Context context, DemonstrationFarmsDetailResult.DataBean detail) {
        Intent intent = new Intent(context, AddDemonstrationFarmsActivity.class);
        intent.putExtra("DemonstrationFarmsDetailsFragment.detail", detail);
        return intent;
    }

    @Override
    protected void initView(){
        super.initView();
        farmDetail = (DemonstrationFarmsDetailResult.DataBean)getIntent().getSerializableExtra("DemonstrationFarmsDetailsFragment.detail");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_demonstration_farms);

        // Does all view binding, listener wiring and dialog creation once the layout has been
        // inflated.
        initWindow();
    }

    private void initWindow(){

        // Another screen can post a finish event on the bus; this screen closes only when the
        // event's flag is true.
        Subscription rxBusSubscription=RxBus.getInstance()
                .toObservable(FinishDemonstrationFarmsBean.class)
                .subscribe(new Action1<FinishDemonstrationFarmsBean>() {
                    @Override
                    public void call(FinishDemonstrationFarmsBean finishDemonstrationFarmsBean) {
                        if ( finishDemonstrationFarmsBean.isFinish() )
                            finish();
                    }
                });
        // Added to the shared subscriptions collection next to the server-call subscription.
        subscriptions.add(rxBusSubscription);

        titleTextView=(TextView)findViewById(R.id.page_title_text_view);

        backImageView=(ImageView)findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cropTextView=(TextView)findViewById(R.id.input_category_text_view);
        // Opens crop search for a result; the chosen crop is applied in onActivityResult.
        cropTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchCrop=new Intent(AddDemonstrationFarmsActivity.this,SearchCropActivity.class);
                startActivityForResult(searchCrop,REQUEST_SEARCH_CROP);
            }
        });

        areaEditText=(EditText)findViewById(R.id.input_area_edit_text);

        addressTextView=(TextView)findViewById(R.id.address_text_view);
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addressDialog and seasonDialog are created at the end of this method, so these
                // click handlers depend on that setup having run first.
                addressDialog.show();
            }
        });

        seasonTextView=(TextView)findViewById(R.id.season_text_view);
        seasonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonDialog.show();
            }
        });

        climateEditText=(ClearEditText)findViewById(R.id.input_climate_edit_text);
        soilEditText=(ClearEditText)findViewById(R.id.input_soil_edit_text);

        // Edit mode: fills the form from the existing plot and keeps its year, month and region,
        // so validation passes without picking them again.
        if (farmDetail != null) {
            titleTextView.setText("修改示范田");
            DemonstrationFarmsDetailResult.DataBean.PlotsDetailBean plotsDetail = farmDetail.getPlotsDetail();
            cropTextView.setText(farmDetail.getItemName());
            // The crop and season of an existing plot cannot be changed here: both fields are
            // disabled and greyed out.
            cropTextView.setEnabled(false);
            cropTextView.setTextColor(getResources().getColor(R.color.colorTextLightGray));
            areaEditText.setText(plotsDetail.getArea() + "");
            climateEditText.setText(plotsDetail.getClimate());
            soilEditText.setText(plotsDetail.getSoil());
            // season holds the year, a space, then the month followed by one trailing character
            String season = farmDetail.getSerson();
            // If the value has no space, sp[1] does not exist and this line throws.
            String[] sp = season.split(" ");
            // Removing the last character turns a second part of length 3 into a 2-digit month;
            // the same substring is parsed into month a few lines below.
            seasonTextView.setText(sp[0] + "年 " + sp[1].substring(0, sp[1].length() - 1) + "月播");
            seasonTextView.setEnabled(false);
            seasonTextView.setTextColor(getResources().getColor(R.color.colorTextLightGray));
            year = Integer.parseInt(sp[0]);
            month = Integer.parseInt(sp[1].substring(0, sp[1].length() - 1));
            addressTextView.setText(plotsDetail.getAddress());
            regionId = plotsDetail.getRegion();
        } else {
            // Create mode: uses the region stored in the user session as the default address until
            // the user picks one.
            UserSession userSession=UserSession.GETINSTANCE;
            String regionName=userSession.getRegionName();
            regionId=userSession.getRegionId();
            addressTextView.setText(regionName);
        }

        nextTextView=(TextView)findViewById(R.id.next_text_view);
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String area=areaEditText.getText().toString().trim();
                // The climate text is sent to the server as the floor argument.
                String floor=climateEditText.getText().toString().trim();

                UserSession userSession=UserSession.GETINSTANCE;
                userSession.getLongitude();
                userSession.getLatitude();

                String brand=brandId;
                String plotId = "";
                // In create mode plotId stays an empty string; in edit mode it carries the
                // existing plot id, so the same call covers both cases.
                if (farmDetail != null) {
                    plotId = farmDetail.getId() + "";
                }
                String region=regionId;
                String soil=soilEditText.getText().toString().trim();

                // The checks run in order and only the first failing one sets the message, so at
                // most one toast is shown per tap. Example: an empty area together with month 0
                // reports only the area.
                String toast = null;
                if(TextUtils.isEmpty(area)){
                    toast = "面积为必填";
                }
                else if (year == 0 || month == 0) {
                    toast = "请选择种植年份";
                } else if(TextUtils.isEmpty(region)){
                    toast = "请选择种植地址";
                } else if (TextUtils.isEmpty(cropTextView.getText().toString().trim())) {
                    toast = "品种为必填";
                }

                if (!TextUtils.isEmpty(toast)) {
                    ToastUtils.show(AddDemonstrationFarmsActivity.this, toast);
                } else {
                    Log.d("----111->>", userSession.getName() + "222" + userSession.getAccount());
                    // The request is built with the session token and sends "0" for both
                    // coordinate arguments. The call runs on an IO thread and its result arrives
                    // on the main thread.
                    Subscription addFarmSubscription = ApiClient
                            .create(ApiUrls.DemonstrationFarmsAddApi.class, UserSession.GETINSTANCE.getSession())
                            .addFarmPlot(area, floor, "0", "0", brand, plotId, region, month, soil, year,
                                    userSession.getName(), userSession.getAccount())
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Observer<AddDemonstrationFarmsResult>() {
                                @Override
                                public void onNext(AddDemonstrationFarmsResult addDemonstrationFarmsResult) {
                                    LoadingDialog.dismiss();
                                    // Only a result code of "200" counts as success; for any other
                                    // code the server's message is shown as a toast and the user
                                    // stays on this screen.
                                    if("200".equals(addDemonstrationFarmsResult.getResult().getCode())){
                                        Intent intent = null;
                                        // In edit mode the existing image value is passed on so
                                        // the photo screen can start from it; in create mode only
                                        // the new plot id is passed.
                                        if (farmDetail != null) {
                                            intent = AddDemonstrationFarmsPhotoActivity.newIntent(
                                                    AddDemonstrationFarmsActivity.this,
                                                    addDemonstrationFarmsResult.getData().getId(),
                                                    farmDetail.getPlotsDetail().getImg()
                                            );
                                        } else {
                                            intent = AddDemonstrationFarmsPhotoActivity.newIntent(
                                                    AddDemonstrationFarmsActivity.this,
                                                    addDemonstrationFarmsResult.getData().getId()
                                            );
                                        }

                                        AppCache cache=AppCache.GETINSTANCE;
                                        // Stores the shown address text in the app-wide cache
                                        // before the photo screen opens.
                                        cache.setExcessiveString(addressTextView.getText().toString().trim());
                                        startActivity(intent);
                                    }else{
                                        ToastUtils.show(AddDemonstrationFarmsActivity.this,addDemonstrationFarmsResult.getResult().getMessage());
                                    }
                                }

                                @Override
                                public void onCompleted() { }

                                @Override
                                public void onError(Throwable e) { LoadingDialog.dismiss(); }
                            });
                    // Tracked in subscriptions together with the RxBus subscription.
                    subscriptions.add(addFarmSubscription);
                }
            }
        });

        // Both helpers run after the fields above are bound, because their callbacks write to
        // addressTextView and seasonTextView.
        initAddressSelector();

        initSeasonDialog();
    }

    /**
     * The brand is updated only for the crop search request and only when the result is RESULT_OK,
     * so a cancelled search keeps the previous crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_SEARCH_CROP&&resultCode==RESULT_OK){
            // A missing brand_id extra becomes the string "0" and not an empty string.
            brandId = data.getIntExtra("brand_id", 0) + "";
            cropTextView.setText(data.getStringExtra("brand_name"));
        }
    }

    /**
     * Builds the season dialog with two wheels, year and month; the confirm button copies the
     * current wheel positions into year and month.
     */
    private void initSeasonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_add_demonstration_farms, null);
        builder.setView(layout);

        final LoopView yearLoopView = (LoopView) layout.findViewById(R.id.year_loop_view);
        // Three years centred on the current year; for example, if the current year is 2024 the
        // items are 2023, 2024 and 2025.
        final List years = new ArrayList<>();
        Time time = new Time();
        time.setToNow();
        int y = time.year;
        years.clear();
        years.add((y - 1) + "");
        years.add(y + "");
        years.add((y + 1) + "");
        yearLoopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                year = Integer.parseInt(years.get(index).toString());
            }
        });
        yearLoopView.setItems(years);
        // Index 1 is the middle entry, the current year.
        yearLoopView.setCurrentPosition(1);

        final LoopView monthLoopView = (LoopView) layout.findViewById(R.id.month_loop_view);
        final List months = new ArrayList<>();
        // Month labels run from "1" to "12", so a wheel index i stands for month i+1.
        for (int i = 0; i < 12; i++) {
            months.add((i + 1) + "");
        }
        monthLoopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                month = Integer.parseInt(months.get(index).toString());
            }
        });
        monthLoopView.setItems(months);
        // Index 5 starts the month wheel on "6".
        monthLoopView.setCurrentPosition(5);
        seasonDialog = builder.create();

        TextView confirm = (TextView) layout.findViewById(R.id.confirm_text_view);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both wheels directly when confirm is tapped, so the values are right even
                // if no selection callback has fired.
                year = Integer.parseInt(years.get(yearLoopView.getSelectedItem()).toString());
                month = Integer.parseInt(months.get(monthLoopView.getSelectedItem()).toString());
                seasonTextView.setText(year + "年 " + month + "月播");
                seasonDialog.dismiss();
            }
        });
    }

    /**
     * Connects the address dialog to the region API: each level is loaded by its parent id, and
     * "0" is the parent of the provinces.
     */
    private void initAddressSelector(){
        addressDialog=new AddressSelectorDialog(this);
        addressDialog.setOnAddressSelectedListener(this);
        addressDialog.showSelector(new AddressProvider(){

            @Override
            public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
                // Errors are ignored and a non-200 code sends nothing to the receiver, so the
                // selector gets no list in those cases.
                ApiClient.create(ApiUrls.RegionChildrenApi.class)
                        .getRegionChildRestData("0")
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddressResult>() {
                            @Override
                            public void onNext(AddressResult addressResult) {
                                if("200".equals(addressResult.getResult().getCode())){
                                    provinceList=addressResult.getData();
                                    List<Province> tempProvince=new ArrayList<>();
                                    for(int i=0;i<provinceList.size();i++){
                                        AddressResult.DataBean dataBean = provinceList.get(i);
                                        Province province=new Province();
                                        // Ids arrive as strings and are parsed to int, because the
                                        // selector's models use int ids; an id that is not numeric
                                        // makes parseInt throw.
                                        province.id = Integer.parseInt(dataBean.getId());
                                        province.name = (dataBean.getName());
                                        tempProvince.add(province);
                                    }
                                    addressReceiver.send(tempProvince);
                                }
                            }

                            @Override
                            public void onCompleted() { }

                            @Override
                            public void onError(Throwable e) { }
                        });
            }

            @Override
            public void provideCitiesWith(int id,final AddressReceiver<City> addressReceiver) {
                ApiClient.create(ApiUrls.RegionChildrenApi.class)
                        .getRegionChildRestData(String.valueOf(id))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddressResult>() {
                            @Override
                            public void onNext(AddressResult addressResult) {
                                if("200".equals(addressResult.getResult().getCode())){
                                    cityList=addressResult.getData();
                                    List<City> tempCity=new ArrayList<>();
                                    for(int i=0;i<cityList.size();i++){
                                        AddressResult.DataBean dataBean=cityList.get(i);
                                        City city=new City();
                                        city.province_id=id;
                                        city.id=Integer.parseInt(dataBean.getId());
                                        city.name=dataBean.getName();
                                        tempCity.add(city);
                                    }
                                    addressReceiver.send(tempCity);
                                }
                            }

                            @Override
                            public void onCompleted() { }

                            @Override
                            public void onError(Throwable e) { }
                        });
            }

            @Override
            public void provideCountiesWith(int id, final AddressReceiver<County> addressReceiver) {
                ApiClient.create(ApiUrls.RegionChildrenApi.class)
                        .getRegionChildRestData(String.valueOf(id))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddressResult>() {
                            @Override
                            public void onNext(AddressResult addressResult) {
                                if("200".equals(addressResult.getResult().getCode())){
                                    // Unlike provinces and cities, the county list is kept only in
                                    // a local variable.
                                    List<AddressResult.DataBean> countyList=addressResult.getData();
                                    List<County> tempCounties=new ArrayList<>();
                                    for(int i=0;i<countyList.size();i++){
                                        AddressResult.DataBean dataBean = countyList.get(i);
                                        County county=new County();
                                        county.city_id=id;
                                        county.id = Integer.parseInt(dataBean.getId());
                                        county.name = dataBean.getName();
                                        tempCounties.add(county);
                                    }
                                    addressReceiver.send(tempCounties);
                                }
                            }

                            @Override
                            public void onCompleted() { }

                            @Override
                            public void onError(Throwable e) { }
                        });
            }

            @Override
            public void provideStreetsWith(int id, final AddressReceiver<Street> addressReceiver) {
                // The street level is never loaded from the server; the receiver is sent null, so
                // no street list is provided.
                addressReceiver.send(null);
            }
        });
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Only the county id is kept as the region sent to the server; the province and city are
        // used only in the shown text.
        regionId = county.id + "";
        // The three names are joined with no separator between them, and the same text is later
        // stored in AppCache on success.
        addressTextView.setText(province.name+city.name+county.name);
        addressDialog.dismiss();
    }
}
