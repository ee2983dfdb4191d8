/*
 * Lists an expert's questions, filtered by a status passed in the intent, ten per page with
 * pull-up paging. markInitialized loads page 1 and sets a fresh adapter around the returned list.
 * Each later scroll to the bottom advances the shared page counter, and loadMore appends that page
 * to the same adapter, moving the counter back when the page fails. An empty page turns off
 * further loading, and tapping an item opens its detail screen.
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
import com.example.nagoya.bean.ExpertQuestionResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.HighlightText;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class ExpertIssueDetailInfoActivity extends BaseActivity {
    /**
     * Extra key for the status; createIntent and initView must agree on it.
     */
    public static final String EXTRA_STATUS = "ExpertIssueDetailInfoActivity.status";

    private TextView backTextView;
    private TextView titleTextView;
    private XRecyclerView recyclerView;
    private RelativeLayout emptyLayout;

    /**
     * Filter sent as-is to listExpertQuestions and used to pick the title; it defaults to 0 when
     * the extra is absent.
     */
    private int status;
    /**
     * Number of the page to request, starting at 1. The initial load, the scroll listener and
     * loadMore all share it, and it is moved back by one whenever a page fails.
     */
    private int page = 1;

    /**
     * Created only in markInitialized, once the first page succeeds; loadMore appends to it.
     */
    private IssueListAdapter issueAdapter;

    public static Intent createIntent(Context context, int status) {
        Intent intent = new Intent(context, ExpertIssueDetailInfoActivity.class);
        intent.putExtra(EXTRA_STATUS, status);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();

        status = getIntent().getIntExtra(EXTRA_STATUS, 0);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_expert_issue_detail_info);

        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();

        LoadingDialog.show(ExpertIssueDetailInfoActivity.this);

        // Reset so that a repeated call starts again from the first page; the new adapter replaces
        // any rows already shown.
        page = 1;

        // Requests page size 10 for the current status; loadMore repeats the same call with the
        // advanced page.
        Subscription subscription = ApiClient
                .create(ApiUrls.ExpertQuestionApi.class, UserSession.GETINSTANCE.getSession())
                .listExpertQuestions(status, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpertQuestionResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog is hidden; no adapter is set and nothing is
                        // toasted.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(ExpertQuestionResult result) {
                        LoadingDialog.dismiss();

                        String code = result.getResult().getCode();
                        if ("200".equals(code)) {
                            List<ExpertQuestionResult.DataBean> issueList = result.getData();

                            // The adapter keeps this same list object and addItems later adds to
                            // it in place, so the list from getData must allow additions.
                            issueAdapter = new IssueListAdapter(issueList);
                            recyclerView.setAdapter(issueAdapter);
                        } else {
                            ToastUtils.show(ExpertIssueDetailInfoActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Fetches the page that onLoadMore has already advanced. Example: after the first load, page
     * is 1; a scroll makes it 2 and requests page 2; if that fails, page returns to 1, so the next
     * scroll asks for page 2 again.
     */
    public void loadMore() {
        Subscription subscription = ApiClient
                .create(ApiUrls.ExpertQuestionApi.class, UserSession.GETINSTANCE.getSession())
                .listExpertQuestions(status, page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpertQuestionResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // loadMoreComplete runs in both outcomes, so the list leaves its
                        // loading-more state before anything else happens.
                        recyclerView.loadMoreComplete();
                        page--;
                    }

                    @Override
                    public void onNext(ExpertQuestionResult result) {
                        recyclerView.loadMoreComplete();

                        String code = result.getResult().getCode();
                        if ("200".equals(code)) {
                            List<ExpertQuestionResult.DataBean> issueList = result.getData();
                            // An empty page is taken as the end: setNoMore marks the list as
                            // having no more data, and page keeps the empty page's number.
                            if (issueList.size() > 0) {
                                issueAdapter.addItems(issueList);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // A non-200 code is handled like a network error: the counter moves
                            // back and the server message is toasted.
                            page--;
                            ToastUtils.show(ExpertIssueDetailInfoActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void initWindow() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        // Only status 1 gets the first title; every other value, including the default 0, gets the
        // second.
        if (status == 1) {
            titleTextView.setText("待回答问题");
        } else {
            titleTextView.setText("已回答问题");
        }
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Both progress styles come from string resources parsed as int, so those resources must
        // hold plain integer text or parseInt throws NumberFormatException.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // emptyLayout is shown in place of rows when the adapter has no items.
        recyclerView.setEmptyView(emptyLayout);
        // Only loading more is enabled, so the empty callback onRefresh() is never used for refresh.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // page is incremented before the request and rolled back by loadMore() on failure,
                // so a failed page is requested again on the next scroll.
                page++;
                loadMore();
            }
        });
        recyclerView.setLayoutManager(new HPLinearLayoutManager(ExpertIssueDetailInfoActivity.this));
    }

    class IssueListAdapter extends RecyclerView.Adapter<IssueListAdapter.ViewHolder> {
        private List<ExpertQuestionResult.DataBean> issues;

        public IssueListAdapter(List<ExpertQuestionResult.DataBean> items) {
            issues = items;
        }

        /**
         * Appends after the current last item and redraws the whole list; a null page is ignored.
         */
        public void addItems(List<ExpertQuestionResult.DataBean> items) {
            if (items != null) {
                issues.addAll(issues.size(), items);
                notifyDataSetChanged();
            }
        }

        @Override
        public IssueListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ExpertIssueDetailInfoActivity.this)
                    .inflate(R.layout.activity_my_issue_list_item, parent, false);
            return new IssueListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(IssueListAdapter.ViewHolder holder, int position) {
            final ExpertQuestionResult.DataBean item = issues.get(position);

            // The prefix literal is both added to the title and passed to HighlightText with
            // colorTextGreen, so the two uses must stay identical.
            String content = "【问题】" + item.getTitle();
            HighlightText highlightText = new HighlightText(ExpertIssueDetailInfoActivity.this, content, "【问题】", R.color.colorTextGreen).highlight();
            holder.contentTextView.setText(highlightText.getText());

            holder.dateTextView.setText(item.getAddedTime());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for this question's id, with the fixed string "myzj"
                    // as the second argument; item is final so the listener can capture it.
                    Intent intent = MyIssuedetailActivity.createIntent(ExpertIssueDetailInfoActivity.this, item.getId(), "myzj");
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

            public ViewHolder(View view) {
                super(view);

                contentTextView = (TextView) view.findViewById(R.id.content_text_view);
                dateTextView = (TextView) view.findViewById(R.id.date_text_view);
            }
        }
    }
}
