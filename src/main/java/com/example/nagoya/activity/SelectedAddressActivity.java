/*
 * Lets the user pick a city in two levels or take the city found by location. When the base class
 * marks the screen initialised, it starts one location request and loads the provinces. Tapping a
 * province loads its cities into the same list, and tapping a city or the located city returns its
 * code and name and closes the screen. The province field records which level is showing, and back
 * from the cities level reloads the provinces instead of leaving.
 */
package com.example.nagoya.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddressResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.LocationHelper;
import com.example.nagoya.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择城市: the located city, or a province and then one of its cities from the server's regions.
 * The choice goes back as "baiducode" (the city's Baidu city code) and "address_name".
 */
public class SelectedAddressActivity extends BaseActivity {
    private TextView titleTextView;
    private TextView locationTextView;
    private RecyclerView regionRecyclerView;
    /**
     * Rows currently shown; replaced as a whole only after a successful load.
     */
    private List<AddressResult.DataBean> regions = new ArrayList<>();
    /**
     * Set while the cities of a province are listed; null while the provinces are.
     */
    private AddressResult.DataBean province;
    /**
     * Filled only by a location result with a city code; until then, tapping the location line
     * does nothing.
     */
    private String locatedCity;
    private String locatedCityCode;

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, SelectedAddressActivity.class);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selected_address);
        findViewById(R.id.back_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the header button also steps from cities back to
                // provinces.
                onBackPressed();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        locationTextView = (TextView) findViewById(R.id.location_text_view);
        locationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(locatedCityCode)) {
                    returnCity(locatedCityCode, locatedCity);
                }
            }
        });
        regionRecyclerView = (RecyclerView) findViewById(R.id.region_recycler_view);
        regionRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));
        regionRecyclerView.setAdapter(new RegionAdapter());
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        locate();
        loadRegions(null);
    }

    private void locate() {
        locationTextView.setText("定位中...");
        // The listener stops and releases the location helper on the first result, so only one fix
        // is ever used.
        LocationHelper.init(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LocationHelper.stop();
                LocationHelper.release();
                // A result without an address or with an empty city code shows a failure and
                // leaves the located city unset.
                if (location.getAddress() != null && !TextUtils.isEmpty(location.getAddress().cityCode)) {
                    locatedCity = location.getAddress().city;
                    locatedCityCode = location.getAddress().cityCode;
                    locationTextView.setText("当前定位：" + locatedCity);
                } else {
                    locationTextView.setText("定位失败");
                }
            }
        }, this);
        LocationHelper.start();
    }

    /**
     * Lists the provinces (parent null) or the cities of the given province.
     */
    private void loadRegions(final AddressResult.DataBean parent) {
        LoadingDialog.show(this);
        // Provinces are requested with parent id "0" and cities with the province's id; no session
        // is passed.
        Subscription subscription = ApiClient.create(ApiUrls.RegionChildrenApi.class)
                .getRegionChildRestData(parent == null ? "0" : parent.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtils.show(SelectedAddressActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(AddressResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            // province and the title change only when the load succeeds, so a
                            // failed city load leaves the province list and its level in place.
                            province = parent;
                            titleTextView.setText(parent == null ? "选择省份" : parent.getName());
                            regions.clear();
                            if (result.getData() != null) {
                                regions.addAll(result.getData());
                            }
                            regionRecyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            ToastUtils.show(SelectedAddressActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Used for both the located city and a tapped city, so the caller receives the same two extras
     * either way.
     */
    private void returnCity(String baiduCode, String name) {
        Intent intent = new Intent();
        intent.putExtra("baiducode", baiduCode);
        intent.putExtra("address_name", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // From the cities level, back reloads the provinces; the screen closes only from the
        // provinces level.
        if (province != null) {
            loadRegions(null);
        } else {
            super.onBackPressed();
        }
    }

    class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(SelectedAddressActivity.this)
                    .inflate(R.layout.item_selected_address_region, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final AddressResult.DataBean region = regions.get(position);
            holder.nameTextView.setText(region.getName());
            // The listener reads province when tapped, not when bound, so a row's action follows
            // the level shown at that moment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (province == null) {
                        loadRegions(region);
                    } else {
                        // Only cities return a code; a tap at the provinces level only loads that
                        // province's cities.
                        returnCity(region.getBaiduCode(), region.getName());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameTextView;

            ViewHolder(View itemView) {
                super(itemView);
                nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
            }
        }
    }
}
