/*
 * Shows the full detail of one of the user's agricultural posts, fetched by id once the screen is
 * initialized. createIntent puts the id in the intent, initView reads it into agriId, and
 * markInitialized sends it to the detail API. On a 200 reply, the handler fills the views bound in
 * initWindow and gives the image list to a looping pager. Tapping a pager image opens a gallery of
 * all the post's images, starting at the tapped one.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AgriculturalDetailInfoResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

//------------------------
//用户自身编辑的农事详情页
//------------------------
public class MyAgriculturalDetailInfoActivity extends BaseActivity {

    /**
     * Intent extra key for the post id, stored as a string.
     */
    public static final String ID_EXTRA = "MyAgriculturalDetailInfoActivity.id";

    /**
     * Read from the launching intent in initView; getStringExtra gives null if the extra is
     * absent.
     */
    private String agriId;

    private TextView backText;
    private LinearLayout reasonLayout;
    private TextView reasonText;
    private RollPagerView topPager;
    private TextView titleText;
    private ImageView statusImage;
    private TextView publishTimeText;
    private TextView seeNumText;
    private TextView priceAreaText;
    private TextView addressText;
    private TextView serviceTimeText;
    private TextView contactText;
    private TextView phoneText;
    private TextView remarkText;

    /**
     * Callers pass the id already converted to a string, as the list screen does with
     * item.getId().
     */
    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, MyAgriculturalDetailInfoActivity.class);
        intent.putExtra(ID_EXTRA, id);
        return intent;
    }

    /**
     * Copies the post id from the launching intent into agriId for the detail request.
     */
    @Override
    protected void initView() {
        super.initView();
        agriId = getIntent().getStringExtra(ID_EXTRA);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_agricultural_detail_info);
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        // The dialog closes in both onError and handleResult.
        LoadingDialog.show(this);
        // Requests the detail with the current session. The call runs on the io scheduler, and the
        // result is handled on the main thread, where the views are updated.
        Subscription subscription = ApiClient.create(ApiUrls.AgriculturalDetailApi.class, UserSession.GETINSTANCE.getSession())
                .showAgriculturalItem(agriId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is untyped, so the emission is cast to the detail result
                        // type.
                        AgriculturalDetailInfoResult result = (AgriculturalDetailInfoResult) o;
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(AgriculturalDetailInfoResult result) {
                        LoadingDialog.dismiss();
                        // Any code other than "200" shows the server message and leaves every view
                        // as the layout set it.
                        if ("200".equals(result.getResult().getCode())) {
                            AgriculturalDetailInfoResult.DataBean data = result.getData();

                            // The reason row is shown only when the status is -1 and the reviewer
                            // note is non-empty; otherwise it keeps the visibility set by the
                            // layout.
                            if (!TextUtils.isEmpty(data.getApproverRemake()) && data.getStatus() == -1) {
                                reasonLayout.setVisibility(View.VISIBLE);
                                reasonText.setText(data.getApproverRemake());
                            }
                            titleText.setText(data.getTitle());
                            // A supply value of 1 selects the g48 drawable, and any other value
                            // selects q48.
                            if (data.getSupply() == 1) {
                                statusImage.setImageResource(R.drawable.g48);
                            } else {
                                statusImage.setImageResource(R.drawable.q48);
                            }
                            publishTimeText.setText(data.getAddedTime());
                            // A browse count of 25 gives 浏览量（25）.
                            seeNumText.setText("浏览量（" + data.getBrowse() + "）");
                            // Min and max prices use two decimals joined by a spaced tilde; for
                            // example, 8 and 15 give 8.00元/亩  ～   15.00元/亩.
                            priceAreaText.setText(String.format("%.2f元/亩", data.getMinPrice()) + "  ～   "
                                    + String.format("%.2f元/亩", data.getMaxPrice()));
                            addressText.setText(data.getRegionName());
                            // Joins the server's start and end times with 至, without reformatting
                            // them.
                            serviceTimeText.setText(data.getStartTime() + " 至 " + data.getEndTime());
                            contactText.setText(data.getContact());
                            phoneText.setText(data.getMob());
                            remarkText.setText(data.getRemake());

                            // Each successful load sets a new pager adapter built from the reply's
                            // image list.
                            topPager.setAdapter(new ImagePagerAdapter(topPager, data.getImglist()));
                        } else {
                            ToastUtils.show(MyAgriculturalDetailInfoActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    //-----------
    //initialize
    //-----------
    private void initWindow() {

        backText = (TextView) findViewById(R.id.back_text_view);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reasonLayout = (LinearLayout) findViewById(R.id.reason_layout);
        reasonText = (TextView) findViewById(R.id.reason_text_view);
        topPager = (RollPagerView) findViewById(R.id.top_view_pager);
        // Sets the two dot colours of the pager's position indicator.
        topPager.setHintView(new ColorPointHintView(this, Color.parseColor("#27a746"), Color.parseColor("#d2d1d6")));

        titleText = (TextView) findViewById(R.id.title_text_view);
        statusImage = (ImageView) findViewById(R.id.status_image_view);
        publishTimeText = (TextView) findViewById(R.id.publish_time_text_view);
        seeNumText = (TextView) findViewById(R.id.see_num_text_view);
        priceAreaText = (TextView) findViewById(R.id.min_price_area_text_view);
        addressText = (TextView) findViewById(R.id.address_text_view);
        serviceTimeText = (TextView) findViewById(R.id.service_time_text_view);
        contactText = (TextView) findViewById(R.id.contact_text_view);
        phoneText = (TextView) findViewById(R.id.phone_text_view);
        remarkText = (TextView) findViewById(R.id.remark_text_view);

    }

    //----------------
    //顶部ImagePager适配器
    //----------------
    class ImagePagerAdapter extends LoopPagerAdapter {
        /**
         * Image entries from the reply; each carries a relative URL that is resolved against the
         * image host.
         */
        private List<AgriculturalDetailInfoResult.DataBean.ImglistBean> imageList;

        public ImagePagerAdapter(RollPagerView viewPager, List<AgriculturalDetailInfoResult.DataBean.ImglistBean> imageList) {
            super(viewPager);
            this.imageList = imageList;
        }

        /**
         * The size of the underlying image list, which the looping adapter repeats.
         */
        @Override
        public int getRealCount() {
            return imageList.size();
        }

        @Override
        public View getView(ViewGroup container, final int position) {
            // Builds a new ImageView for each page; it fills the pager and is center-cropped.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(MyAgriculturalDetailInfoActivity.this).load("https://img.farmapp.example/" + imageList.get(position).getUrl()).dontAnimate().into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the full list of absolute image URLs on each tap, so the gallery
                    // can page through every image from the tapped position onward.
                    ArrayList<String> urlList = new ArrayList<>();
                    for (int i = 0; i < imageList.size(); i++) {
                        urlList.add("https://img.farmapp.example/" + imageList.get(i).getUrl());
                    }
                    Intent intent = ProductInfoImagesActivity.createIntent(MyAgriculturalDetailInfoActivity.this, urlList, position);
                    startActivity(intent);
                }
            });

            return imageView;
        }
    }
}
