/*
 * Collects a buyer's review of each product in an order and submits it in two stages. On start the
 * order's comment data is loaded. A rateable order fills a list of per-item entries, while codes
 * 101 and 102 close the screen. Three shared rating bars give delivery, service and packaging
 * scores that are applied to every item. Submitting first uploads each rated item's photos in its
 * own request and gathers the returned image lists by item id; only when every item has answered
 * is the combined comment sent, and on success the caller gets result code 1 with the list
 * position it passed in.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.example.nagoya.R;
import com.example.nagoya.adapter.ProductCommentAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddCommentBean;
import com.example.nagoya.bean.AddCommentImgResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ShowCommentResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.BitmapUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProductCommentActivity extends BaseActivity {

    private String orderId;
    /**
     * Position passed in by the caller, -1 when absent. It is echoed back in the result intent so
     * the caller can tell which row was reviewed.
     */
    private int position;

    /**
     * Null until the comment data loads. Both submitComments and onActivityResult read it.
     */
    private ShowCommentResult.DataBean commentData;

    private RelativeLayout toolBarLayout;
    private TextView backTextView;
    private TextView titleTextView;
    private ImageView messageImageView;

    private RecyclerView recyclerView;
    /**
     * Its getCurrentPosition is read in onActivityResult to find the item the picked photos belong
     * to.
     */
    private ProductCommentAdapter commentAdapter;

    // 一
    private MaterialRatingBar oneRatingBar;
    private TextView oneTextView;

    // 二
    private MaterialRatingBar twoRatingBar;
    private TextView twoTextView;

    // 三
    private MaterialRatingBar threeRatingBar;
    private TextView threeTextView;

    private TextView submitTextView;

    public static Intent createIntent(Context context, String id, int pos) {
        Intent intent = new Intent(context, ProductCommentActivity.class);
        intent.putExtra("orderId", id);
        intent.putExtra("position", pos);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        orderId = getIntent().getStringExtra("orderId");
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_comment);
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        LoadingDialog.show(this);
        // Fetches the order's reviewable items with type 0, the same type later used for the image
        // upload and the saved comment.
        Subscription subscription = ApiClient.create(ApiUrls.ShowCommentApi.class, UserSession.GETINSTANCE.getSession())
                .showComment(orderId, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        ShowCommentResult result = (ShowCommentResult) o;
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            // The adapter receives the same item list that submitComments later
                            // reads, so per-row evaluations, ratings and photos are taken from
                            // those objects.
                            commentData = result.getData();
                            commentAdapter = new ProductCommentAdapter(commentData.getItemList(), ProductCommentActivity.this);
                            recyclerView.setAdapter(commentAdapter);
                        } else if ("101".equals(result.getResult().getCode())) {
                            ToastUtils.show(ProductCommentActivity.this, "此订单中的商品已经下架, 无需评价!");
                            finish();
                        } else if ("102".equals(result.getResult().getCode())) {
                            ToastUtils.show(ProductCommentActivity.this, "商品已评价!");
                            finish();
                        } else {
                            ToastUtils.show(ProductCommentActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void initWindow() {
        toolBarLayout = (RelativeLayout) findViewById(R.id.tool_bar_layout);
        backTextView = (TextView) findViewById(R.id.back_text_view);
        // 返回
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        messageImageView = (ImageView) findViewById(R.id.message_image_view);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 一
        oneRatingBar = (MaterialRatingBar) findViewById(R.id.one_rating_bar);
        // Ratings at or below 0 are raised to 1, so submitted scores are at least 1. The label
        // shows the whole-number part: 3.5 is shown as "3分". This bar's score is sent as the
        // delivery speed score.
        oneRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0) {
                    ratingBar.setRating(1);
                    rating = 1;
                }
                oneTextView.setText("" + (int) rating + "分");
            }
        });
        oneTextView = (TextView) findViewById(R.id.one_text_view);

        // 二
        twoRatingBar = (MaterialRatingBar) findViewById(R.id.two_rating_bar);
        // Same clamp to 1 and label rule as the first bar; this score is sent as the service
        // score.
        twoRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0) {
                    ratingBar.setRating(1);
                    rating = 1;
                }
                twoTextView.setText("" + (int) rating + "分");
            }
        });
        twoTextView = (TextView) findViewById(R.id.two_text_view);

        // 三
        threeRatingBar = (MaterialRatingBar) findViewById(R.id.three_rating_bar);
        // Same clamp to 1 and label rule as the first bar; this score is sent as the packaging
        // score.
        threeRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0) {
                    ratingBar.setRating(1);
                    rating = 1;
                }
                threeTextView.setText("" + (int) rating + "分");
            }
        });
        threeTextView = (TextView) findViewById(R.id.three_text_view);
        submitTextView = (TextView) findViewById(R.id.submit_text_view);
        // Only the first tap in any 600 ms window triggers a submit, so a quick double tap does
        // not start two rounds of uploads.
        RxView.clicks(submitTextView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        submitComments();
                    }
                });
    }

    private void submitComments() {
        // Ignored until the comment data has loaded.
        if (commentData == null) {
            return;
        }
        final AddCommentBean addCommentBean = new AddCommentBean();
        addCommentBean.setType(0);
        List<AddCommentBean.CommentsBean> commentsBeanList = new ArrayList<AddCommentBean.CommentsBean>();
        for (int position = 0; position < commentData.getItemList().size(); position++) {
            ShowCommentResult.DataBean.ItemListBean oneBean = commentData.getItemList().get(position);
            // Items with status -2 are skipped in both loops, so the number of comments matches
            // the number of upload requests.
            if (oneBean.getStatus() != -2) {
                AddCommentBean.CommentsBean bean = new AddCommentBean.CommentsBean();
                bean.setClientId(UserSession.GETINSTANCE.getId());
                bean.setCompanyId(commentData.getCompany().getCompanyId());
                // One empty review stops the whole submit before the dialog is shown or any
                // request is sent. Comments already built for earlier items are discarded.
                if (TextUtils.isEmpty(oneBean.getEvaluate())) {
                    ToastUtils.show(this, "评论内容不能为空！");
                    return;
                }
                // Newlines become spaces; for example "good\nfast" is sent as "good fast".
                bean.setContent(oneBean.getEvaluate().replaceAll("\n", " "));
                // The three order-level scores are copied into every item's comment, while the
                // item score comes from each item's own rating.
                bean.setDeliverySpeedScore((int) oneRatingBar.getRating());
                if (oneBean.isAnonymous()) {
                    bean.setIsAnonymous(1);
                } else {
                    bean.setIsAnonymous(0);
                }
                bean.setItemScore(oneBean.getRating());
                bean.setItempackScore((int) threeRatingBar.getRating());
                bean.setOrderId(commentData.getId());
                bean.setServiceScore((int) twoRatingBar.getRating());
                bean.setItemId(oneBean.getId());
                commentsBeanList.add(bean);
            }
        }
        addCommentBean.setComments(commentsBeanList);

        LoadingDialog.show(this);

        // Image paths returned by the server, keyed by item id as a string. All upload callbacks
        // share this map, and they run on the main thread.
        final Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        for (int position = 0; position < commentData.getItemList().size(); position++) {
            ShowCommentResult.DataBean.ItemListBean oneBean = commentData.getItemList().get(position);
            if (oneBean.getStatus() != -2) {
                ArrayList<String> photosList = oneBean.getSelectedPhotos();
                // One request is sent per rated item, even an item with no photos, because the
                // save waits for an answer from each of them.
                Map<String, RequestBody> expensesMultiPart = new HashMap<String, RequestBody>();
                for (int index = 0; index < photosList.size(); index++) {
                    File oneFile = new File(photosList.get(index));
                    // Keys are numbered by index, so an item's third photo is sent as icon2.png;
                    // the index also keeps the keys in this map distinct.
                    RequestBody rfbody
                            = RequestBody.create(MediaType.parse("image/png"), oneFile);
                    // The part key also carries the uploaded file name
                    expensesMultiPart.put("file\"; filename=\"icon" + index + ".png", rfbody);
                }
                // Sends the item's photos with the order id, the item id and type 0. The response
                // names the item the images belong to.
                Subscription subscription = ApiClient.create(ApiUrls.CommentImageApi.class, UserSession.GETINSTANCE.getSession())
                        .uploadCommentImages(expensesMultiPart, commentData.getId(), commentData.getItemList().get(position).getId(), 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed upload only closes the dialog. The map never fills, so
                                // the comment is not saved and the user may submit again.
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(Object o) {
                                AddCommentImgResult result = (AddCommentImgResult) o;
                                if ("200".equals(result.getResult().getCode())) {
                                    AddCommentImgResult.DataBean bean = result.getData();
                                    // Keyed by the item id the server echoes back, not by loop
                                    // position, so answers may arrive in any order.
                                    map.put(bean.getItemId() + "", bean.getImgs());
                                    // The save starts once every rated item's upload has answered.
                                    if (map.size() == addCommentBean.getComments().size()) {
                                        uploadComment(addCommentBean, map);
                                    }
                                } else if ("101".equals(result.getResult().getCode())) {
                                    LoadingDialog.dismiss();
                                    ToastUtils.show(ProductCommentActivity.this, result.getResult().getMessage());
                                    Intent intent = new Intent();
                                    intent.putExtra("position", ProductCommentActivity.this.position);
                                    setResult(1, intent);
                                    finish();
                                } else {
                                    // Other codes keep the screen open. Answers already collected
                                    // stay in this map, which the next submit replaces with a new
                                    // one.
                                    LoadingDialog.dismiss();
                                    ToastUtils.show(ProductCommentActivity.this, result.getResult().getMessage());
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        }
    }

    /**
     * For each comment, finds the map entry whose parsed key equals the comment's item id and
     * attaches its image list; a comment without an entry gets no images. The combined comment is
     * then saved in one request.
     */
    public void uploadComment(AddCommentBean addCommentBean, Map<String, ArrayList<String>> map) {
        List<AddCommentBean.CommentsBean> commentsBeanList = addCommentBean.getComments();
        for (int position = 0; position < commentsBeanList.size(); position++) {
            AddCommentBean.CommentsBean comment = commentsBeanList.get(position);
            for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
                // Keys were built as itemId + "", so they parse back to the same int.
                int itemId = Integer.parseInt(entry.getKey() + "");
                ArrayList<String> imagesList = entry.getValue();
                if (itemId == comment.getItemId()) {
                    comment.setImgs(imagesList);
                }
            }
        }

        // 提交评论
        Subscription subscription = ApiClient.create(ApiUrls.CommentSaveApi.class, UserSession.GETINSTANCE.getSession())
                .saveComment(addCommentBean)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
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
                        // On success the result carries the position field; the loop variable of
                        // the same name is out of scope here.
                        if ("200".equals(result.getResult().getCode())) {
                            ToastUtils.show(ProductCommentActivity.this, "评价成功！");
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            setResult(1, intent);
                            finish();
                        } else {
                            ToastUtils.show(ProductCommentActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles both the picker's request code and 666; any other result goes only to the
        // superclass.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)) {
            LoadingDialog.show(this);
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            final List<String> photoList = photos;
            // The adapter's current position selects the item the photos belong to, so the row
            // that opened the picker must have set it.
            final ShowCommentResult.DataBean.ItemListBean item = commentData.getItemList().get(commentAdapter.getCurrentPosition());
            // The item's earlier photos are dropped first, so a new pick replaces them rather than
            // adding to them. An empty or missing result leaves the item with no photos.
            item.getSelectedPhotos().clear();
            Observable
                    .create(new Observable.OnSubscribe() {
                        @Override
                        public void call(Object o) {
                            Observer<? super String> subscriber = (Observer) o;
                            if (photoList != null && photoList.size() > 0) {
                                item.getSelectedPhotos().addAll(photoList);
                                for (int index = 0; index < item.getSelectedPhotos().size(); index++) {
                                    String path = item.getSelectedPhotos().get(index);
                                    // Each chosen file is compressed into a copy in the cache
                                    // directory, and the item keeps the copy's path once it is
                                    // written. This runs on the worker scheduler, not the main
                                    // thread.
                                    String target = new File(getCacheDir(), "comment_" + item.getId() + "_" + index + ".jpg").getPath();
                                    // If compression fails, the original path stays in the list.
                                    // Copies are named by item id and index, so item 15's first
                                    // photo becomes comment_15_0.jpg, and picking again for the
                                    // same item overwrites the earlier copies.
                                    if (BitmapUtils.compressToFile(path, 2048, target)) {
                                        item.getSelectedPhotos().set(index, target);
                                    }
                                }
                            }
                            // A single value is emitted only to signal that the work is done; the
                            // subscriber ignores its content.
                            subscriber.onNext("dd");
                            subscriber.onCompleted();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String s) {
                            // Runs on the main thread, where the item's photo grid is refreshed to
                            // show the new paths.
                            LoadingDialog.dismiss();
                            item.getPhotoAdapter().notifyDataSetChanged();
                        }
                    });
        }
    }
}
