/*
 * Shows one planting record from the intent (title, record time, content and a three-column image
 * grid) above a paged comment list loaded from the server. initView reads the extras, and
 * initContent inflates the layout and calls bindViews, which fills the header from dataBean, so
 * dataBean must already be set when bindViews runs. markInitialized fetches page 1 and installs a
 * fresh CommentAdapter. XRecyclerView's load-more calls loadNextPage, which appends further pages
 * to that same adapter. A comment written in WriteCommentActivity, or a successful delete, reruns
 * markInitialized, so the list reloads from page 1.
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
import com.example.nagoya.adapter.ImagesAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.DemonstrationFarmsPlantTectResult;
import com.example.nagoya.bean.DemonstrationInfoCommentResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlantDetailCommentActivity extends BaseActivity {


    private TextView pagerTitleTextView;
    private ImageView backImageView;

    private XRecyclerView commentRecyclerView;

    /**
     * Record passed in through the intent; its id keys every comment list request and is handed to
     * WriteCommentActivity, and its fields fill the header views.
     */
    private DemonstrationFarmsPlantTectResult.DataBean dataBean;
    private CommentAdapter commentAdapter;
    /**
     * One-based page of the most recent comment request: reset to 1 by markInitialized,
     * incremented by onLoadMore, and decremented when a next-page request errors or returns a
     * non-200 code.
     */
    private int pageNumber = 1;
    /**
     * Extra keys shared by createIntent and initView; both sides must use the same constants or
     * the extras come back null.
     */
    public static final String dataBeanExtra = "PlantDetailCommentActivity.dataBean";
    public static  final  String upStatusExtra="PlantDetailCommentActivityupStatus.upStatus";
    /**
     * Request code shared by both startActivityForResult calls and onActivityResult.
     */
    public static final int REQUEST_WRITE_COMMENT = 1;

    /**
     * dataBean is stored as a Serializable extra and read back with getSerializableExtra; upStatus
     * is the record's status string, later compared against "9" and "7" when the write-comment
     * button is pressed.
     */
    public static Intent createIntent(Context context,DemonstrationFarmsPlantTectResult.DataBean dataBean,String upStatus) {
        Intent intent = new Intent(context, PlantDetailCommentActivity.class);
        intent.putExtra(dataBeanExtra, dataBean);
        intent.putExtra(upStatusExtra,upStatus);

        return intent;
    }
    private String upStatus;


    private TextView writeCommentTextView;

    private RecyclerView photoRecyclerView;

    @Override
    protected void initView() {
        super.initView();
        // The cast relies on createIntent having stored this exact type under dataBeanExtra.
        dataBean = (DemonstrationFarmsPlantTectResult.DataBean) getIntent().getSerializableExtra(dataBeanExtra);
        upStatus = getIntent().getStringExtra(upStatusExtra);

    }
    private ImagesAdapter imagesAdapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plant_detail_comment);
        bindViews();
    }

    /**
     * Reloads the list from page 1 and is also reused as the refresh after writing or deleting a
     * comment. Resetting pageNumber and clearing the no-more flag lets load-more work again after
     * an earlier empty page. On a 200 code the adapter is replaced, not appended to; on another
     * code the server message is toasted; on error only the loading dialog closes, and the list
     * already shown stays.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();
        LoadingDialog.show(this);
        pageNumber = 1;
        commentRecyclerView.setNoMore(false);
        subscriptions.add(
                ApiClient.create(ApiUrls.DemonstrationInfoCommentListApi.class,
                        UserSession.GETINSTANCE.getSession())
                        .listInfoComments(dataBean.getId(), pageNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DemonstrationInfoCommentResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(DemonstrationInfoCommentResult result) {
                                LoadingDialog.dismiss();
                                String code = result.getResult().getCode();
                                if ("200".equals(code)) {

                                    // Only the first element of data is read; this local shadows
                                    // the activity's dataBean field inside onNext.
                                    DemonstrationInfoCommentResult.DataBean dataBean = result.getData().get(0);
                                    countTextView.setText("(" + dataBean.getCommentNum() + ")");
                                    // The adapter keeps this list reference, and appendComments
                                    // later adds to the same list, so later pages grow it in
                                    // place.
                                    commentAdapter = new CommentAdapter(dataBean.getPlotsComments());
                                    commentRecyclerView.setAdapter(commentAdapter);

                                } else {
                                    ToastUtils.show(PlantDetailCommentActivity.this, result.getResult().getMessage());
                                }
                            }
                        }));
    }

    private TextView titleTextView;
    private TextView timeStampTextView;
    private TextView contentTextView;
    private TextView countTextView;

    /**
     * Looks up every view and wires the back button, the load-more listener, the image grid, the
     * header texts and the write-comment button; it reads dataBean, so it must run after initView.
     */
    private void bindViews() {
        pagerTitleTextView = (TextView) findViewById(R.id.pager_title_text_view);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentRecyclerView = (XRecyclerView) findViewById(R.id.comment_recycler_view_view);
        // The progress styles are kept as string resources and parsed to int here; a resource that
        // is not a whole number would throw NumberFormatException.
        commentRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        commentRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // Only load-more is enabled. Pull-to-refresh is off, so onRefresh() is left empty.
        commentRecyclerView.setPullRefreshEnabled(false);
        commentRecyclerView.setLoadingMoreEnabled(true);
        commentRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                pageNumber++;
                // Loads the next page. pageNumber is incremented before the request and is
                // rolled back on error, but not on an empty page.
                loadNextPage();
            }
        });
        // The comment list uses HPLinearLayoutManager, while the photo list below uses a
        // GridLayoutManager.
        commentRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));

        titleTextView = (TextView) findViewById(R.id.title_text_view);
        timeStampTextView = (TextView) findViewById(R.id.time_stamp_text_view);
        contentTextView = (TextView) findViewById(R.id.content_text_view);
        photoRecyclerView = (RecyclerView) findViewById(R.id.photo_recycler_view);
        countTextView = (TextView) findViewById(R.id.count_text_view);
        //拿到数据之后，进行gridlayout的显示

        List<DemonstrationFarmsPlantTectResult.DataBean.InfoImgsBean> infoImgs = dataBean.getInfoImgs();
        ArrayList<String> strings = new ArrayList<>();
        // Copies each image's URI, in order, into the list ImagesAdapter displays; an empty
        // infoImgs list gives an empty grid.
        for (int i = 0; i < infoImgs.size(); i++) {
            String uri = infoImgs.get(i).getUri();
            strings.add(uri);

        }
        imagesAdapter = new ImagesAdapter(this, strings);
        // Three columns, so for example seven images fill three rows with one image in the last
        // row.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        photoRecyclerView.setAdapter(imagesAdapter);

        //标题
        titleTextView.setText(dataBean.getPlotsInfoValue().getParamName());
        //时间
        timeStampTextView.setText(dataBean.getRecordTime());
        //内容
        contentTextView.setText(dataBean.getPlotsInfoValue().getParamValue());
        //去点评
        writeCommentTextView = (TextView) findViewById(R.id.write_comment_text_view);
        writeCommentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth status is concatenated with "" so the switch can match string labels
                // such as "-1" and "2".
                String statusName = UserSession.GETINSTANCE.getAuthStatus() + "";
                switch (statusName) {

                    // Status "-1" opens the comment editor directly, without the upStatus check
                    // that case "2" applies.
                    case "-1":

                        Intent intent = WriteCommentActivity.newIntent(PlantDetailCommentActivity.this, dataBean.getId(), "种植技术");
                        // onActivityResult checks for this request code.
                        startActivityForResult(intent, REQUEST_WRITE_COMMENT);
                        break;
                    // Although default is written before case "2", a switch still matches "2" by
                    // its label, so only statuses other than "-1" and "2" reach this real-name
                    // prompt.
                    default:

                        new AlertDialog.Builder(PlantDetailCommentActivity.this)
                                .setTitle("提示")
                                .setMessage("请先实名认证后再进行评论！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        break;
                    // Status "2" may comment unless upStatus is "9" or "7"; each of those two
                    // values shows its own message instead of opening the editor.
                    case "2":

                        if ("9".equals(upStatus) || "7".equals(upStatus)) {
                            String value = "";
                            if ("9".equals(upStatus)) {
                                value = "历史示范田不能进行评论！";
                            } else if ("7".equals(upStatus)) {
                                value = "待结束示范田不能进行评论！";
                            }
                            new AlertDialog.Builder(PlantDetailCommentActivity.this)
                                    .setTitle("提示")
                                    .setMessage(value)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            Intent intent2 = WriteCommentActivity.newIntent(PlantDetailCommentActivity.this, dataBean.getId(), "种植技术");
                            startActivityForResult(intent2, REQUEST_WRITE_COMMENT);
                        }

                        break;
                }
            }
        });

    }

    /**
     * Reloads only when the editor returns RESULT_OK for REQUEST_WRITE_COMMENT; a cancelled editor
     * leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_COMMENT && resultCode == RESULT_OK) {
            markInitialized();
        }
    }


    /**
     * Inner (non-static) adapter, so it can inflate from the activity, open dialogs on it and call
     * deleteComment.
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

        private List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> plotsComments;

        public CommentAdapter(List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> plotsComments) {

            this.plotsComments = plotsComments;
        }

        /**
         * A null list is ignored. Adding at index size() appends, and notifyDataSetChanged redraws
         * every row, not just the new ones.
         */
        public void appendComments(List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> plotsComments) {
            if (plotsComments != null) {
                this.plotsComments.addAll(this.plotsComments.size(), plotsComments);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(PlantDetailCommentActivity.this)
                    .inflate(R.layout.activity_plant_detail_comment_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean plotsCommentsBean = plotsComments.get(position);

            // The last two characters are dropped before splitting on spaces, so addTime needs at
            // least one space left after trimming for times[1] to exist.
            String addTime = plotsCommentsBean.getAddTime();
            String time = addTime.substring(0, addTime.length() - 2);
            String[] times = time.split(" ");
            // isToday parses the untrimmed addTime. A comment from today shows only the part after
            // the space; an older one shows date and time separated by two spaces.
            if (isToday(addTime)) {
                time = times[1];
            } else {
                time = times[0] + "  " + times[1];
            }
            holder.commentTextView.setText(plotsCommentsBean.getContent());
            holder.timeTextView.setText(time);

            // A parentId other than "0" is shown as companyName, then " 回复 ", then webName; a
            // parentId of "0" shows only webName.
            if (!plotsCommentsBean.getParentId().equals("0")) {
                holder.nameTextView.setText(plotsCommentsBean.getCompanyName() + "  回复 " + plotsCommentsBean.getWebName());
            } else {
                holder.nameTextView.setText(plotsCommentsBean.getWebName());
            }
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The delete prompt appears only when the comment's clientId matches the
                    // signed-in user's id; the listener returns true in every case, so the long
                    // press is consumed even when no dialog opens.
                    if (plotsCommentsBean.getClientId() == UserSession.GETINSTANCE.getId()) {
                        new AlertDialog.Builder(PlantDetailCommentActivity.this)
                                .setTitle("提示")
                                .setMessage("是否删除当前评论（删除后不能恢复）")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // deleteComment reloads the list itself on success, so
                                        // this handler does not remove the row locally.
                                        deleteComment(plotsCommentsBean.getId());
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return plotsComments.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameTextView;
            private TextView timeTextView;
            private TextView commentTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
                timeTextView = (TextView) itemView.findViewById(R.id.time_stamp_text_view);
                commentTextView = (TextView) itemView.findViewById(R.id.comment_text_view);
            }
        }
    }

    /**
     * Requests the page held in pageNumber, which onLoadMore has already incremented. It appends
     * to commentAdapter, so it needs the adapter that markInitialized sets on a 200 response.
     */
    public void loadNextPage() {
        subscriptions.add(
                ApiClient.create(ApiUrls.DemonstrationInfoCommentListApi.class,
                        UserSession.GETINSTANCE.getSession())
                        .listInfoComments(dataBean.getId(), pageNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DemonstrationInfoCommentResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                                pageNumber--;
                                // loadMoreComplete is called on the error path and in onNext so
                                // the footer spinner stops whatever the result.
                                commentRecyclerView.loadMoreComplete();
                            }

                            @Override
                            public void onNext(DemonstrationInfoCommentResult result) {
                                commentRecyclerView.loadMoreComplete();
                                String code = result.getResult().getCode();
                                if ("200".equals(code)) {
                                    // The total count is refreshed from every page, so the header
                                    // tracks comments added or removed since page 1 loaded.
                                    countTextView.setText("(" + result.getData().get(0).getCommentNum() + ")");
                                    List<DemonstrationInfoCommentResult.DataBean.PlotsCommentsBean> plotsComments
                                            = result.getData().get(0).getPlotsComments();
                                    // An empty page sets the no-more flag, which stops further
                                    // load-more calls until markInitialized clears it.
                                    if (plotsComments.size() > 0) {
                                        //添加刚刚查找到的数据项
                                        commentAdapter.appendComments(plotsComments);

                                    } else
                                        //添加没有数据项
                                        commentRecyclerView.setNoMore(true);

                                } else {
                                    pageNumber--;
                                    ToastUtils.show(PlantDetailCommentActivity.this, result.getResult().getMessage());
                                }
                            }
                        }));
    }

    /**
     * Sends the comment id with the session user's name. On a 200 code the list reloads from page
     * 1; the server message is toasted whether or not the code is 200, and on error only the
     * loading dialog closes.
     */
    private void deleteComment(int commentId) {
        UserSession session = UserSession.GETINSTANCE;
        LoadingDialog.show(this);
        subscriptions.add(
                ApiClient.create(ApiUrls.DemonstrationInfoCommentRemoveApi.class,
                        UserSession.GETINSTANCE.getSession())
                        .removeInfoComment(commentId, session.getName())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CommonResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(CommonResult result) {
                                LoadingDialog.dismiss();
                                String code = result.getResult().getCode();
                                if ("200".equals(code)) {
                                    markInitialized();
                                }
                                ToastUtils.show(PlantDetailCommentActivity.this, result.getResult().getMessage());
                            }
                        }));
    }

    /**
     * SimpleDateFormat keeps mutable state, so ThreadLocal gives each thread its own instance;
     * initialValue builds it through createFormat the first time a thread calls get.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

    };
    /**
     * Date-only pattern used by isToday to compare calendar days and ignore the time of day.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }

    };

    /**
     * Whether a time of format yyyy-MM-dd HH:mm:ss falls on the current day
     *
     * @param input
     * @return true if it parses and is today
     */
    public static boolean isToday(String input) {
        Date theDay = parseDateTime(input);
        Date today = new Date();
        // Both dates are formatted to yyyy-MM-dd and compared as strings, so two times on the same
        // day at different hours give equal strings and return true. An unparseable input gives a
        // null theDay and returns false before anything is formatted.
        return theDay != null && dateFormat.get().format(today).equals(dateFormat.get().format(theDay));
    }

    /**
     * parse time format of yyyy-MM-dd HH:mm:ss
     *
     * @param input
     * @return date, or null if it cannot be parsed
     */
    public static Date parseDateTime(String input) {
        // Uses this thread's instance, so concurrent callers never share one parser.
        final SimpleDateFormat sdf = dateTimeFormat.get();
        try {

            // Any exception thrown by parse, for example a ParseException for text that does not
            // match the pattern, is swallowed and turned into the null returned below.
            return sdf.parse(input);
        } catch (Exception e) {

        }
        return null;
    }
}
