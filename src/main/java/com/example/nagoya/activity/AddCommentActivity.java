/*
 * Loads the items of one order that still await a follow-up review, lets the user enter text and
 * pick photos for each item, uploads each item's photos, and then saves all reviews in one
 * request. The caller builds the launch intent with createIntent, and initView reads its extras
 * before markInitialized fetches the item list into commentData and the adapter. A submit tap
 * builds the review beans, uploads photos per item, and counts the replies; when every upload has
 * replied, postComments attaches the returned image lists and saves. Picked photos arrive in
 * onActivityResult, are compressed on an io thread, and are stored back on the selected item.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.AddCommentAdapter;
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

import me.iwf.photopicker.PhotoPicker;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddCommentActivity extends BaseActivity {

    /**
     * Read from the launch intent and used as the key for the initial showComment request, so it
     * must be set before markInitialized runs that request.
     */
    private String orderId;

    private RecyclerView recyclerView;

    private TextView submitTextView, backTextView, titleTextView;

    private RelativeLayout toolBarLayout;

    private ImageView messageImageView;

    private AddCommentAdapter adapter;

    /**
     * Stays null until the first fetch returns code "200"; submitComments returns early while it
     * is null.
     */
    private ShowCommentResult.DataBean commentData;

    /**
     * The caller's list position, echoed back with result code 1 when the review is saved or the
     * upload reports "101"; it is -1 if the extra is absent.
     */
    private int position;

    /**
     * The extra keys "orderId" and "position" written here must match the keys read in initView.
     */
    public static Intent createIntent(Context context, String orderId, int position) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("position", position);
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
        setContentView(R.layout.activity_add_comment);
        // Must follow setContentView, because findViewById only finds views in the layout that has
        // already been inflated.
        initWindow();//初始化视图
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        //请求数据源
        LoadingDialog.show(this);
        // The request runs on the io scheduler and delivers to the main thread, so
        // handleShowComment can touch the RecyclerView directly.
        Subscription subscription = ApiClient.create(ApiUrls.ShowCommentApi.class, UserSession.GETINSTANCE.getSession()).showComment(orderId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShowCommentResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the dialog is dismissed, so adapter and commentData stay unset and
                        // the submit button does nothing.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(ShowCommentResult showCommentResult) {
                        handleShowComment(showCommentResult);
                    }

                    public void handleShowComment(ShowCommentResult showCommentResult) {
                        LoadingDialog.dismiss();
                        // Code "200" builds the adapter over the item list, "101" and "102" show a
                        // fixed message and close the screen, and any other code shows the server
                        // message but keeps the screen open with no adapter.
                        if ("200".equals(showCommentResult.getResult().getCode())) {
                            commentData = showCommentResult.getData();
                            adapter = new AddCommentAdapter(commentData.getItemList(), AddCommentActivity.this);
                            recyclerView.setAdapter(adapter);
                        } else if ("101".equals(showCommentResult.getResult().getCode())) {
                            ToastUtils.show(AddCommentActivity.this, "此订单中的商品已经下架, 无需评价!");
                            finish();
                        } else if ("102".equals(showCommentResult.getResult().getCode())) {
                            ToastUtils.show(AddCommentActivity.this, "商品已追评!");
                            finish();
                        } else {
                            ToastUtils.show(AddCommentActivity.this, showCommentResult.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void initWindow() {
        toolBarLayout = (RelativeLayout) findViewById(R.id.tool_bar_layout);
        backTextView = (TextView) findViewById(R.id.back_text_view);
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
        submitTextView = (TextView) findViewById(R.id.submit_text_view);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComments();
            }
        });
    }

    /**
     * Items with status -2 are skipped here and in the upload loop below, so both loops cover the
     * same items. An empty review text aborts before the dialog or any upload starts. Newlines
     * become spaces, so "good\nfast" is sent as "good fast". All scores and the anonymity flag are
     * sent as 0.
     */
    private void submitComments() {
        if (commentData == null) {
            return;
        }
        final AddCommentBean bean = new AddCommentBean();
        bean.setType(1);
        List<AddCommentBean.CommentsBean> beans = new ArrayList<>();
        for (int i = 0; i < commentData.getItemList().size(); i++) {
            ShowCommentResult.DataBean.ItemListBean itemBean = commentData.getItemList().get(i);
            if (itemBean.getStatus() != -2) {
                AddCommentBean.CommentsBean commentsBean = new AddCommentBean.CommentsBean();
                commentsBean.setClientId(UserSession.GETINSTANCE.getId());
                commentsBean.setCompanyId(0);
                if (TextUtils.isEmpty(itemBean.getEvaluate())) {
                    ToastUtils.show(this, "评论内容不能为空！");
                    return;
                }
                commentsBean.setContent(itemBean.getEvaluate().replaceAll("\n", " "));
                commentsBean.setDeliverySpeedScore(0);
                commentsBean.setIsAnonymous(0);
                commentsBean.setItemScore(0);
                commentsBean.setItempackScore(0);
                commentsBean.setOrderId(commentData.getId());
                commentsBean.setServiceScore(0);
                commentsBean.setItemId(itemBean.getId());
                beans.add(commentsBean);
            }
        }
        bean.setComments(beans);
        //准备图片
        LoadingDialog.show(this);
        final Map<String, ArrayList<String>> commentImages = new HashMap<>();
        //每个待评商品上传一次图片，全部返回后再提交评论
        final int uploadCount = beans.size();
        final int[] uploadedCount = {0};
        for (int i = 0; i < commentData.getItemList().size(); i++) {
            ShowCommentResult.DataBean.ItemListBean fileBean = commentData.getItemList().get(i);
            if (fileBean.getStatus() != -2) {
                ArrayList<String> filePaths = fileBean.getSelectedPhotos();
                Map<String, RequestBody> image = new HashMap<>();
                // Each photo becomes one part, and a list with no photos still sends a request.
                // The key closes the quoted part name and appends a filename, so the parts are
                // named file with filenames icon0.png, icon1.png and so on.
                for (int j = 0; j < filePaths.size(); j++) {
                    File file = new File(filePaths.get(j));
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
                    image.put("file\"; filename=\"icon" + j + ".png", requestFile);
                }
                // Each request carries the order id and this item's id, so the server reply can
                // say which item its image list belongs to.
                Subscription subscription = ApiClient.create(ApiUrls.CommentImageApi.class, UserSession.GETINSTANCE.getSession())
                        .uploadCommentImages(image, commentData.getId(), commentData.getItemList().get(i).getId(), 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddCommentImgResult>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(AddCommentImgResult addCommentImgResult) {
                                handleImgResult(addCommentImgResult);
                            }

                            public void handleImgResult(final AddCommentImgResult addCommentImgResult) {
                                if ("200".equals(addCommentImgResult.getResult().getCode())) {
                                    AddCommentImgResult.DataBean dataBean = addCommentImgResult.getData();
                                    // The map is keyed by the item id as a string, and
                                    // postComments parses the key back to an int to match it.
                                    commentImages.put("" + dataBean.getItemId(), dataBean.getImgs());
                                    uploadedCount[0]++;
                                    if (uploadedCount[0] == uploadCount) {
                                        postComments(bean, commentImages);
                                    }
                                } else if ("101".equals(addCommentImgResult.getResult().getCode())) {
                                    LoadingDialog.dismiss();
                                    ToastUtils.show(AddCommentActivity.this, addCommentImgResult.getResult().getMessage());
                                    //返回结果码 1 和该订单的位置
                                    Intent intent = new Intent();
                                    intent.putExtra("position", position);
                                    setResult(1, intent);
                                    finish();
                                } else {
                                    LoadingDialog.dismiss();
                                    ToastUtils.show(AddCommentActivity.this, addCommentImgResult.getResult().getMessage());
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        }

    }

    /**
     * For each comment, the method scans every image entry and sets imgs where the parsed key
     * equals the comment's item id. For example, the key "57" fills the comment whose itemId is
     * 57. A comment with no matching entry keeps whatever imgs it already had. Then the whole bean
     * is sent in a single save request.
     */
    public void postComments(final AddCommentBean bean, final Map<String, ArrayList<String>> imgs) {
        List<AddCommentBean.CommentsBean> comments = bean.getComments();
        for (int i = 0; i < comments.size(); i++) {
            AddCommentBean.CommentsBean commentsBean = comments.get(i);
            for (Map.Entry<String, ArrayList<String>> entry : imgs.entrySet()) {
                String itemId = entry.getKey() + "";
                ArrayList<String> itemImgs = entry.getValue();
                if (Integer.parseInt(itemId) == commentsBean.getItemId()) {
                    commentsBean.setImgs(itemImgs);
                }
            }
        }
        Subscription subscription = ApiClient.create(ApiUrls.CommentSaveApi.class, UserSession.GETINSTANCE.getSession()).saveComment(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(CommonResult commonResult) {
                        handleSaveResult(commonResult);
                    }

                    public void handleSaveResult(CommonResult commonResult) {
                        LoadingDialog.dismiss();
                        // Result code 1 and the position let the caller update that order's row
                        // after the screen finishes.
                        if ("200".equals(commonResult.getResult().getCode())) {
                            ToastUtils.show(AddCommentActivity.this, "追评成功！");
                            //返回结果码 1 和该订单的位置
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            setResult(1, intent);
                            finish();
                        } else {
                            ToastUtils.show(AddCommentActivity.this, commonResult.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code responds to either of two request codes, and only when the result is OK. The
        // photos belong to the item at the adapter's selected position.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)) {
            LoadingDialog.show(this);
            List<String> selected = null;
            if (data != null) {
                selected = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            final List<String> finalSelected = selected;
            final ShowCommentResult.DataBean.ItemListBean item = commentData.getItemList().get(adapter.getSelectedPosition());
            // The old selection is cleared first. An OK result that carries no photos therefore
            // leaves the item with no photos.
            item.getSelectedPhotos().clear();

            // Compression runs on the io scheduler. Each photo is written to a cache file named
            // comment_<itemId>_<index>.jpg, and that path replaces the original only if
            // compressToFile returns true; otherwise the picked path is kept. The emitted "dd" is
            // ignored and only signals that the work is done.
            Observable.create(new Observable.OnSubscribe<String>() {
                public void call(Subscriber<? super String> subscriber) {
                    if (finalSelected != null && finalSelected.size() > 0) {
                        item.getSelectedPhotos().addAll(finalSelected);
                        for (int i = 0; i < item.getSelectedPhotos().size(); i++) {
                            String photo = item.getSelectedPhotos().get(i);
                            //压缩图片
                            String compressed = new File(getCacheDir(), "comment_" + item.getId() + "_" + i + ".jpg").getAbsolutePath();
                            if (BitmapUtils.compressToFile(photo, 2048, compressed)) {
                                item.getSelectedPhotos().set(i, compressed);
                            }
                        }
                    }
                    subscriber.onNext("dd");
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<String>() {
                @Override
                public void call(String s) {
                    LoadingDialog.dismiss();
                    // The item's photo grid is refreshed on the main thread after the list has
                    // been rewritten, so it shows the new paths.
                    item.getPhotoAdapter().notifyDataSetChanged();
                }
            });


        }
    }

}
