/*
 * Shows one demonstration farm as a header with its name and image above three tabs in a pager
 * that cannot be swiped. The farm id and name come from the intent extras that newIntent writes.
 * markInitialized fetches the farm details on an IO thread, and on a result code of "200" it
 * stores the data, fills the header and builds the three fragments from that data. The status in
 * that data decides the radio buttons: the second and third tabs open only for certain statuses,
 * and otherwise an alert is shown and the first tab is checked again. Each update event on RxBus
 * runs markInitialized again, so the page reloads.
 */
package com.example.nagoya.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.adapter.MyFragmentStatePagerAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.DemonstrationFarmsDetailResult;
import com.example.nagoya.bean.UpdateDemonstrationFarmsBean;
import com.example.nagoya.fragment.DemonstrationFarmsDetailsFragment;
import com.example.nagoya.fragment.DemonstrationFarmsManifestationFragment;
import com.example.nagoya.fragment.DemonstrationFarmsPlantFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls.DemonstrationFarmsDetailApi;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.RxBus;
import com.example.nagoya.view.NoScrollViewPager;
import com.example.nagoya.view.StickyScrollView;

import com.example.nagoya.dialog.LoadingDialog;

import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class AddDemonstrationFarmsDetailsActivity extends BaseActivity {

    private ImageView backImageView;
    private StickyScrollView scrollView;
    private ImageView demonstrationImageView;
    private TextView nameTextView;
    private TextView numberTextView;
    private RadioGroup radioGroup;
    private RadioButton oneRadioButton,twoRadioButton,threeRadioButton;
    /**
     * Farm id from the "id" extra, or 0 when the extra is absent.
     */
    private int demonstrationId;
    private String name;
    /**
     * Farm status as text, set only by a successful load. Until then it is null, and the tab
     * checks treat null or empty as allowed.
     */
    private String status;
    private NoScrollViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Data from the last "200" response. It stays null before that, so the image click listener
     * checks it before use.
     */
    private DemonstrationFarmsDetailResult.DataBean data;
    /**
     * The keys "id" and "name" must match the ones initView reads back.
     */
    public static Intent newIntent(Context context, int demonstrationId,String demonstrationName) {
        Intent intent = new Intent(context, AddDemonstrationFarmsDetailsActivity.class);
        intent.putExtra("id", demonstrationId);
        intent.putExtra("name", demonstrationName);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        demonstrationId = getIntent().getIntExtra("id", 0);
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_demonstration_farms_details);
        // The views are looked up here and the load callback writes into them, so this must have
        // run before a response arrives.
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        // onNext or onError dismisses the dialog; onCompleted leaves it as it is.
        LoadingDialog.show(this);
        DemonstrationFarmsDetailApi api = ApiClient.create(DemonstrationFarmsDetailApi.class,
                UserSession.GETINSTANCE.getSession());
        // The second argument is always 1. The request runs on the IO scheduler and the callbacks
        // run on the main thread, which is where they touch the views.
        Subscription subscription = api.showFarmDetails(demonstrationId, 1)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DemonstrationFarmsDetailResult>() {
                    @Override
                    public void onNext(DemonstrationFarmsDetailResult detailResult) {
                        LoadingDialog.dismiss();
                        // Only a code of "200" changes the page. Any other code shows the server
                        // message in a toast and keeps the earlier data and pages.
                        if ("200".equals(detailResult.getResult().getCode())) {
                            data = detailResult.getData();
                            nameTextView.setText(name);
                            // The image is loaded only for a non-empty path, with the image host
                            // prefixed to it. With an empty path the image view keeps whatever it
                            // showed before.
                            if (!TextUtils.isEmpty(data.getPlotsDetail().getImg())) {
                                Glide.with(AddDemonstrationFarmsDetailsActivity.
                                        this).load("https://img.seedshop.example/" + data.getPlotsDetail().getImg()).dontAnimate().into(demonstrationImageView);
                            }
                            // Concatenating with "" turns the status into text, so -3 becomes
                            // "-3", which is the form the tab listener compares.
                            status = data.getStatus()+"";
                            // Each successful load builds a new list and a new adapter, so a
                            // reload from RxBus replaces all three pages. The list order sets the
                            // indexes the radio listener uses: 0 for details, 1 for plant, 2 for
                            // manifestation.
                            fragments=new ArrayList<Fragment>();
                            Fragment detailsFragment=DemonstrationFarmsDetailsFragment.newInstance(data,name);
                            Fragment plantFragment=DemonstrationFarmsPlantFragment.newInstance(data);
                            Fragment manifestationFragment=DemonstrationFarmsManifestationFragment.newInstance(data);
                            fragments.add(detailsFragment);
                            fragments.add(plantFragment);
                            fragments.add(manifestationFragment);
                            viewPager.setAdapter(new

                                MyFragmentStatePagerAdapter(getSupportFragmentManager(),
                                    fragments));
                        } else {
                            ToastUtils.show(AddDemonstrationFarmsDetailsActivity.this,
                                    detailResult.getResult().getMessage());
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
        // Added to subscriptions together with the RxBus subscription made in initWindow.
        subscriptions.add(subscription);
    }

    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollView = (StickyScrollView) findViewById(R.id.observable_scroll_view);
        demonstrationImageView = (ImageView) findViewById(R.id.demonstrat_image_view);
        demonstrationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load there is no image path, so taps are ignored.
                if (data == null) {
                    return;
                }
                // The viewer gets a list with one full URL and opens at index 0.
                ArrayList<String> photos = new ArrayList<>();
                photos.add("https://img.seedshop.example/" + data.getPlotsDetail().getImg());
                Intent intent = ProductInfoImagesActivity.createIntent(AddDemonstrationFarmsDetailsActivity.this,
                        photos, 0);
                startActivity(intent);
            }
        });
        nameTextView = (TextView) findViewById(R.id.demonstrat_name_text_view);
        numberTextView = (TextView) findViewById(R.id.demonstrat_number_text_view);
        viewPager = (NoScrollViewPager) findViewById(R.id.demons_view_pager);
        // With paging off, only the radio listener and its status checks change the page.
        viewPager.setPagingEnabled(false);
        oneRadioButton = (RadioButton) findViewById(R.id.one_radio_button);
        twoRadioButton = (RadioButton) findViewById(R.id.two_radio_button);
        threeRadioButton = (RadioButton) findViewById(R.id.three_radio_button);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());
        // Each event whose isUpdate is true runs the whole load again, shows the loading dialog
        // again and rebuilds the pages.
        Subscription subscription = RxBus.getInstance().toObservable(UpdateDemonstrationFarmsBean.class).subscribe(new Action1<UpdateDemonstrationFarmsBean>() {
            @Override
            public void call(UpdateDemonstrationFarmsBean updateDemonstrationFarmsBean) {
                if (updateDemonstrationFarmsBean.isUpdate()) {
                    markInitialized();
                }
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Turns the checked radio id into a pager index of 0, 1 or 2, and blocks the second and third
     * when the status does not allow them.
     */
    class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Starts at 0, so an id that matches no case selects the first page.
            int current = 0;
            switch (checkedId) {
                case R.id.one_radio_button:
                    current = 0;
                    break;
                case R.id.two_radio_button:
                    // Only these statuses (or no status) allow switching to the other tabs
                    if("-3".equals(status)||"2".equals(status)||"7".equals(status)||"9".equals(status)
                            ||"8".equals(status)||TextUtils.isEmpty(status)) {
                        current = 1;
                    } else {
                        // Status "-1" gets its own message, and every other blocked status gets
                        // the message for this tab.
                        String alertMsg="";
                        if("-1".equals(status)) {
                            alertMsg="该示范田已被商家下线，如想继续使用请修改信息或重新提交";
                        } else {
                            alertMsg="请提交示范田并等待审核通过之后再进行添加种植技术";
                        }
                        AlertDialog.Builder builder = new AlertDialog.
                                Builder(AddDemonstrationFarmsDetailsActivity.this).
                                setTitle("提示").setMessage(alertMsg).setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                        // Checking the first button again keeps the radio group in step with the
                        // page that current falls back to.
                        oneRadioButton.setChecked(true);
                        twoRadioButton.setChecked(false);
                        current = 0;
                    }
                    break;
                case R.id.three_radio_button:
                    // Same allowed set as the second tab. For example, "7" opens page 2, while
                    // "-1" or any status not listed shows the alert and falls back to page 0.
                    if("-3".equals(status)||"2".equals(status)||"7".equals(status)||"9".equals(status)
                            ||"8".equals(status)||TextUtils.isEmpty(status)) {
                        current = 2;
                    } else {
                        String alertMsg="";
                        if("-1".equals(status)) {
                            alertMsg="该示范田已被商家下线，如想继续使用请修改信息或重新提交";
                        } else {
                            alertMsg="请提交示范田并等待审核通过之后再进行添加田间表现";
                        }
                        AlertDialog.Builder builder = new AlertDialog.
                                Builder(AddDemonstrationFarmsDetailsActivity.this).
                                setTitle("提示").setMessage(alertMsg).setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                        oneRadioButton.setChecked(true);
                        threeRadioButton.setChecked(false);
                        current = 0;
                    }
                    break;
            }
            // setCurrentItem is called only when the index differs from the page already shown.
            if (current != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(current);
            }
        }
    }
}
