/*
 * Lists the user's questions for one status in a paged XRecyclerView; the status comes from the
 * intent built by newIntent. markInitialized loads page 1 and installs a new IssueListAdapter.
 * Each load-more raises page, and loadNextPage appends the next 10 rows to that adapter, lowering
 * page again on failure. status sets the title shown in bindViews and the filter sent with every
 * list request. Tapping an item opens MyIssuedetailActivity for that question's id.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CustomerQuestionListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.HighlightText;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class MyIssueDetailInfoActivity extends BaseActivity {
    /**
     * Extra key for the status int; newIntent writes it and initView reads it.
     */
    public static final String STATUS_EXTRA = "MyIssueDetailInfoActivity.status";
    private int status;
    private TextView backTextView;
    private TextView titleTextView;
    private XRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private IssueListAdapter issueAdapter;
    private int page = 1;

    /**
     * Builds the intent that carries status; MyIssueActivity passes 1, 2 or 3.
     */
    public static Intent newIntent(Context context, int status) {
        Intent intent = new Intent(context, MyIssueDetailInfoActivity.class);
        intent.putExtra(STATUS_EXTRA, status);
        return intent;
    }

    /**
     * status is read here and used by bindViews for the title. This only works if initView
     * runs before initContent; if the order changes, status is still 0 when the title is chosen.
     */
    @Override
    protected void initView() {
        super.initView();
        // A missing extra gives 0, which matches none of the title branches and is still sent as
        // the status in list requests.
        status = getIntent().getIntExtra(STATUS_EXTRA, 0);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_issue_detail_info);
        bindViews();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();

        LoadingDialog.show(MyIssueDetailInfoActivity.this);

        // Restarts at page 1, so later load-more calls continue from the first page shown here.
        page = 1;
        // Asks for 10 questions per page filtered by status. The call runs on an io thread, and
        // results arrive on the main thread for view updates.
        Subscription subscription = ApiClient.create(ApiUrls.CustomerQuestionListApi.class, UserSession.GETINSTANCE.getSession())
                .listCustomerQuestions(page, 10, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        CustomerQuestionListResult result = (CustomerQuestionListResult) o;
                        handleResult(result);
                    }

                    public void handleResult(CustomerQuestionListResult result) {
                        LoadingDialog.dismiss();
                        // Only the code string "200" counts as success. Other codes show the
                        // server message as a toast and keep any existing adapter.
                        if ("200".equals(result.getResult().getCode())) {
                            // The adapter keeps the returned list and grows it itself, so rows
                            // appended by loadNextPage land in this same list.
                            issueAdapter = new IssueListAdapter(result.getData());
                            recyclerView.setAdapter(issueAdapter);
                        } else {
                            ToastUtils.show(MyIssueDetailInfoActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Relies on onLoadMore having already raised page; on an error or a non-200 code, page is
     * lowered so the same page is requested next time. Example: page 3 fails, page goes back to 2,
     * and the next scroll asks for 3 again.
     */
    public void loadNextPage() {
        Subscription subscription = ApiClient.create(ApiUrls.CustomerQuestionListApi.class, UserSession.GETINSTANCE.getSession())
                .listCustomerQuestions(page, 10, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        page = page - 1;
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(Object o) {
                        CustomerQuestionListResult result = (CustomerQuestionListResult) o;
                        handleResult(result);
                    }

                    public void handleResult(CustomerQuestionListResult result) {
                        // Ends the footer's loading state on every answer, before the code is
                        // checked.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            List<CustomerQuestionListResult.DataBean> data = result.getData();
                            // An empty page turns load-more off, and markInitialized does not turn
                            // it back on.
                            if (data.size() > 0)
                                issueAdapter.appendIssues(data);
                            else
                                recyclerView.setNoMore(true);
                        } else {
                            page = page - 1;
                            ToastUtils.show(MyIssueDetailInfoActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindViews() {
        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = findViewById(R.id.title_text_view);
        // Status values other than 1, 2 or 3 leave whatever title the layout defines.
        if (status == 1)
            titleTextView.setText("待回复问题");
        else if (status == 2)
            titleTextView.setText("已回复问题");
        else if (status == 3)
            titleTextView.setText("审核未通过问题");

        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setEmptyView(emptyLayout);

        // Only load-more drives paging on this screen, because the refresh gesture is turned off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                page = page + 1;
                loadNextPage();
            }
        });

        recyclerView.setLayoutManager(new HPLinearLayoutManager(this));
    }

    class IssueListAdapter extends RecyclerView.Adapter<IssueListAdapter.ViewHolder> {
        private List<CustomerQuestionListResult.DataBean> issues;

        public IssueListAdapter(List<CustomerQuestionListResult.DataBean> issues) {
            this.issues = issues;
        }

        /**
         * Appends a page to the end of the held list and redraws every row; a null page is
         * ignored.
         */
        public void appendIssues(List<CustomerQuestionListResult.DataBean> issues) {
            if (issues != null) {
                this.issues.addAll(this.issues.size(), issues);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and attachToRoot false applies the item layout's own
            // layout params, and leaves attaching the view to RecyclerView.
            View view = LayoutInflater.from(MyIssueDetailInfoActivity.this).inflate(R.layout.activity_my_issue_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public void bindItem(ViewHolder holder, int position) {
            final CustomerQuestionListResult.DataBean dataBean = issues.get(position);
            // The title gets a bracketed label in front, and HighlightText receives that label and
            // colorTextGreen before the built text is set on the row.
            String text = "【问题】" + dataBean.getTitle();
            HighlightText highlightText = new HighlightText(MyIssueDetailInfoActivity.this, text, "【问题】", R.color.colorTextGreen).highlight();
            holder.contentTextView.setText(highlightText.getText());
            holder.dateTextView.setText(dataBean.getAddedTime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dataBean is final so this listener can capture it; a tap opens the detail
                    // screen for that question's id.
                    Intent intent = MyIssuedetailActivity.createIntent(MyIssueDetailInfoActivity.this, dataBean.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView contentTextView;
            private TextView dateTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                contentTextView = itemView.findViewById(R.id.content_text_view);
                dateTextView = itemView.findViewById(R.id.date_text_view);
            }
        }
    }
}
