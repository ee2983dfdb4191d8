/*
 * Shows one field-performance record, passed in through the launching Intent, above a paged list
 * of comments fetched from the server. The record's timestamp, content rows and a three-column
 * photo grid are filled once, in bindViews. markInitialized loads page 1 and replaces the comment
 * adapter. The load-more listener then advances the shared page counter, and loadNextPage appends
 * each new page to that adapter, so markInitialized must have set commentAdapter first. A
 * successful new comment (returned from WriteCommentActivity) or a successful delete of the user's
 * own comment both call markInitialized, which reloads the list from page 1.
 */
package com.example.nagoya.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.ContentAdapter;
import com.example.nagoya.adapter.ImagesAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.DemonstrationInfoCommentResult;
import com.example.nagoya.bean.PlantPerformanceListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be started with newIntent so both extras are present; the request paths call
 * dataBean.getId() directly, so a missing record fails there.
 */
public class PerformanceDetailCommentActivity extends BaseActivity {
    public static final String EXTRA_DATA_BEAN = "PerformanceDetailCommentActivity.dataBean";
    public static final String EXTRA_UP_STATUS = "PerformanceDetailCommentActivity.upStatus";

    /**
     * Request code for WriteCommentActivity, matched again in onActivityResult to decide whether
     * to reload.
     */
    public static final int REQUEST_WRITE_COMMENT = 1;

    private TextView titleText;
    private ImageView backImage;

    /**
     * Record being shown, read from the Intent as a Serializable extra in initView.
     */
    private PlantPerformanceListResult.DataBean dataBean;
    /**
     * Status code of the record; for users with auth status "2", the values "9" and "7" block
     * writing a comment.
     */
    private String upStatus;

    private TextView timeStampText;
    private RecyclerView contentRecyclerView;

    private RecyclerView photoRecyclerView;

    private TextView countText;

    private XRecyclerView commentRecyclerView;
    private CommentAdapter commentAdapter;

    private TextView writeCommentText;

    /**
     * One-based index of the comment page last requested; markInitialized resets it to 1,
     * onLoadMore increments it and a failed next-page request decrements it.
     */
    private int page = 1;

    /**
     * Packs the record and its status under the two extra keys that initView reads back.
     */
    public static Intent newIntent(Context packageContext, PlantPerformanceListResult.DataBean dataBean, String upStatus) {
        Intent intent = new Intent(packageContext, PerformanceDetailCommentActivity.class);
        intent.putExtra(EXTRA_DATA_BEAN, dataBean);
        intent.putExtra(EXTRA_UP_STATUS, upStatus);
        return intent;
    }

    /**
     * bindViews fills the record views only when dataBean is already set, so these extras must be
     * read before initContent runs.
     */
    @Override
    protected void initView() {
        super.initView();
        dataBean = (PlantPerformanceListResult.DataBean) getIntent().getSerializableExtra(EXTRA_DATA_BEAN);
        upStatus = getIntent().getStringExtra(EXTRA_UP_STATUS);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_performance_detail_comment);
        bindViews();
    }

    /**
     * Shows the loading dialog, which is dismissed in both onNext and onError, and restarts paging
     * from page 1.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();

        LoadingDialog.show(this);
        page = 1;

        // Loads page 1 and always builds a new CommentAdapter, discarding any pages appended
        // earlier. This path is also used to refresh after a new comment or a delete. The request
        // runs on the Schedulers.io() scheduler and delivers its result on AndroidSchedulers.mainThread().
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoCommentListApi.class, UserSession.GETINSTANCE.getSession())
                .listInfoComments(dataBean.getId(), page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DemonstrationInfoCommentResult>() {
                    @Override
                    public void onNext(DemonstrationInfoCommentResult demonstrationInfoCommentResult) {
                        LoadingDialog.dismiss();
                        // Only the code string "200" counts as success; any other code toasts the
                        // server's message and leaves the current adapter unchanged.
                        if ("200".equals(demonstrationInfoCommentResult.getResult().getCode())) {
                            // Only the first element of the data list is used, for both the total
                            // count and the first page of comments.
                            DemonstrationInfoCommentResult.DataBean data = demonstrationInfoCommentResult.getData().get(0);
                            countText.setText("(" + data.getCommentNum() + ")");
                            commentAdapter = new CommentAdapter(data.getPlotsComments());
                            commentRecyclerView.setAdapter(commentAdapter);
                            // Re-enables load-more in case an earlier empty page had set no-more
                            // to true.
                            commentRecyclerView.setNoMore(false);
                        }else {
                            ToastUtils.show(PerformanceDetailCommentActivity.this, demonstrationInfoCommentResult.getResult().getMessage());
                        }
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the dialog, so on a first load
                        // commentAdapter stays null and the list stays empty.
                        LoadingDialog.dismiss();
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Looks up the views, wires the back button, load-more and write-comment handlers, and fills
     * the record views from dataBean.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.pager_title_text_view);
        backImage = (ImageView) findViewById(R.id.back_image_view);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        timeStampText = (TextView) findViewById(R.id.time_stamp_text_view);
        contentRecyclerView = (RecyclerView) findViewById(R.id.content_recycler_view);
        contentRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));

        photoRecyclerView = (RecyclerView) findViewById(R.id.photo_recycler_view);

        countText = (TextView) findViewById(R.id.count_text_view);
        commentRecyclerView = (XRecyclerView) findViewById(R.id.comment_recycler_view_view);
        // Both progress styles are integers stored as string resources; a non-numeric value would
        // make parseInt throw here.
        commentRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        commentRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // Pull-to-refresh is disabled, so only the onLoadMore() callback takes effect. The onRefresh()
        // refresh callback is left empty.
        commentRecyclerView.setPullRefreshEnabled(false);
        commentRecyclerView.setLoadingMoreEnabled(true);
        commentRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadMore() {
                // The page number moves forward before the request is sent. A request that errors
                // or fails steps it back, so the next attempt asks for the same page.
                page++;
                loadNextPage();
            }
        });

        commentRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));

        writeCommentText = (TextView) findViewById(R.id.write_comment_text_view);

        // With no record the timestamp, content and photo views stay empty, but the write-comment
        // click still reads dataBean.getId().
        if (dataBean != null) {
            timeStampText.setText(dataBean.getRecordTime());
            contentRecyclerView.setAdapter(new ContentAdapter(dataBean.getInfoValue(), this));

            // Collects each image's URI in order for the grid; getInfoImgs() must not return null.
            List<PlantPerformanceListResult.DataBean.InfoImgsBean> infoImgsBeans = dataBean.getInfoImgs();
            ArrayList<String> photoUrls = new ArrayList<>();
            for (int i = 0; i < infoImgsBeans.size(); i++) {
                photoUrls.add(infoImgsBeans.get(i).getUri());
            }
            ImagesAdapter imagesAdapter = new ImagesAdapter(PerformanceDetailCommentActivity.this, photoUrls);
            photoRecyclerView.setLayoutManager(new GridLayoutManager(PerformanceDetailCommentActivity.this, 3));
            photoRecyclerView.setAdapter(imagesAdapter);

        }

        // Looks up the same view as the earlier lookup, then attaches the click handler.
        writeCommentText = (TextView) findViewById(R.id.write_comment_text_view);
        writeCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth status becomes a String through + "" so it can be compared with "2" and
                // "-1". For example, status 2 with upStatus "7" shows the pending-end dialog,
                // status -1 with upStatus "9" still opens the writer, and any other status asks
                // for real-name verification.
                String authStatus = UserSession.GETINSTANCE.getAuthStatus() + "";
                if ("2".equals(authStatus)) {
                    if("9".equals(upStatus) || "7".equals(upStatus)){
                        // Starts empty, but the enclosing condition guarantees one of the two
                        // branches below sets it.
                        String message="";
                        if("9".equals(upStatus)){
                            message = "历史示范田不能进行评论！";
                        }else if("7".equals(upStatus)){
                            message = "待结束示范田不能进行评论！";
                        }
                        new AlertDialog.Builder(PerformanceDetailCommentActivity.this)
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }else{
                        // Opens the writer for this record with a fixed category label; the result
                        // comes back to onActivityResult.
                        Intent intent = WriteCommentActivity.newIntent(PerformanceDetailCommentActivity.this, dataBean.getId(), "田间表现");
                        startActivityForResult(intent, REQUEST_WRITE_COMMENT);
                    }

                } else if ("-1".equals(authStatus)) {
                    // Status "-1" skips the upStatus check and opens the writer directly.
                    Intent intent = WriteCommentActivity.newIntent(PerformanceDetailCommentActivity.this, dataBean.getId(), "田间表现");
                    startActivityForResult(intent, REQUEST_WRITE_COMMENT);
                } else {
                    new AlertDialog.Builder(PerformanceDetailCommentActivity.this)
                            .setTitle("提示")
                            .setMessage("请先实名认证后再进行评论！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Requests the page currently held in page and appends it to the existing adapter. A
     * successful response with no comments marks the end of the list. A non-200 code or an error
     * steps page back. For example, after page 1 loads, a scroll requests page 2; if that fails,
     * page returns to 1 and the next scroll asks for page 2 again.
     */
    public void loadNextPage() {
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoCommentListApi.class, UserSession.GETINSTANCE.getSession())
                .listInfoComments(dataBean.getId(), page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DemonstrationInfoCommentResult>() {
                    @Override
                    public void onNext(DemonstrationInfoCommentResult demonstrationInfoCommentResult) {
                        // Stops the load-more footer before the result is handled, so it is
                        // cleared on both success and server-side failure.
                        commentRecyclerView.loadMoreComplete();
                        if ("200".equals(demonstrationInfoCommentResult.getResult().getCode())) {
                            // The total count is refreshed from every page, so it follows comments
                            // added or removed elsewhere.
                            countText.setText("(" + demonstrationInfoCommentResult.getData().get(0).getCommentNum() + ")");
                            List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> comments = demonstrationInfoCommentResult.getData().get(0).getPlotsComments();
                            if (comments.size() > 0) {
                                // Depends on commentAdapter having been created by a successful
                                // markInitialized load.
                                commentAdapter.appendComments(comments);
                            } else {
                                commentRecyclerView.setNoMore(true);
                            }
                        }else {
                            page--;
                            ToastUtils.show(PerformanceDetailCommentActivity.this, demonstrationInfoCommentResult.getResult().getMessage());
                        }
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        page--;
                        commentRecyclerView.loadMoreComplete();
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Adapter over the list the server returned; appendComments adds to that same list object
     * instead of copying it.
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
        private List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> comments;

        public CommentAdapter(List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> comments) {
            this.comments = comments;
        }

        /**
         * Null input is ignored. Inserting at index size() appends, so ten existing comments plus
         * ten new ones occupy positions 0 to 19. notifyDataSetChanged then rebinds every row.
         */
        public void appendComments(List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> comments) {
            if (comments != null) {
                int i = this.comments.size();
                this.comments.addAll(i, comments);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PerformanceDetailCommentActivity.this).inflate(R.layout.activity_plant_detail_comment_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Formats one comment row: time, author line, and a long-press delete for the user's own
         * comments.
         */
        public void bindItem(ViewHolder holder, int position) {

            final DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean comment = comments.get(position);

            String addTime = comment.getAddTime();

            // The last two characters of the timestamp are not shown
            String dateTime = addTime.substring(0, addTime.length() - 2);
            // addTime must contain a space between date and time; without one, index 1 of the
            // split throws ArrayIndexOutOfBoundsException.
            String simpleDate = dateTime.split(" ")[0];
            String simpleTime = dateTime.split(" ")[1];

            // Comments from today show only the time
            String time;
            // The today check is given the full addTime, not the trimmed string.
            if (PlantDetailCommentActivity.isToday(addTime)) {
                time = simpleTime;
            } else {
                time = simpleDate + "  " + simpleTime;
            }

            holder.contentText.setText(comment.getContent());
            holder.timeText.setText(time);

            // A parentId of "0" marks a top-level comment that shows only the author name; any
            // other value shows the company name, a reply marker and the web name. getParentId()
            // must not be null.
            if (!comment.getParentId().equals("0")) {
                holder.nameText.setText(comment.getCompanyName() + "  回复 " + comment.getWebName());
            } else {
                holder.nameText.setText(comment.getWebName());
            }

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a comment whose clientId matches the signed-in user's id offers
                    // deletion; for any other comment the long press is still consumed, because
                    // true is returned, but nothing happens.
                    if (comment.getClientId() == UserSession.GETINSTANCE.getId()) {
                        new AlertDialog.Builder(PerformanceDetailCommentActivity.this)
                                .setTitle("提示")
                                .setMessage("是否删除当前评论（删除后不能恢复）")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion sends only the comment id; the list refreshes
                                        // afterwards through deleteComment's reload.
                                        deleteComment(comment.getId());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Caches the name, time and content views of one inflated row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;
            private TextView timeText;
            private TextView contentText;

            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.name_text_view);
                timeText = (TextView) itemView.findViewById(R.id.time_stamp_text_view);
                contentText = (TextView) itemView.findViewById(R.id.comment_text_view);
            }
        }

    }

    /**
     * Sends the comment id together with the signed-in user's name. The server's message is
     * toasted whether the code is "200" or not. A thrown error only closes the dialog, with no
     * message.
     */
    private void deleteComment(int commentId) {
        UserSession userSession = UserSession.GETINSTANCE;

        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoCommentRemoveApi.class, UserSession.GETINSTANCE.getSession())
                .removeInfoComment(commentId, userSession.getName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResult>() {

                    @Override
                    public void onNext(CommonResult commonResult) {
                        LoadingDialog.dismiss();
                        if ("200".equals(commonResult.getResult().getCode())) {
                            // Reloads from page 1, which opens a new loading dialog right after
                            // this one was dismissed and rebuilds the adapter without the deleted
                            // comment.
                            markInitialized();
                        }
                        ToastUtils.show(PerformanceDetailCommentActivity.this, commonResult.getResult().getMessage());
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Reloads only when the writer returns RESULT_OK for REQUEST_WRITE_COMMENT; a cancelled writer
     * leaves the list and the page counter unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_COMMENT && resultCode == RESULT_OK) {
            markInitialized();
        }
    }
}
