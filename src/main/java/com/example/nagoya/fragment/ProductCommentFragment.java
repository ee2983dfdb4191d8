/*
 * Shows the comments for one bill id under a header with totals, the favorable rate and six filter
 * tabs. loadComments restarts at page 1 with the given filter and replaces the adapter, and its
 * first successful response also builds the tabs from the counts. Tapping a tab moves the
 * selection and reloads with that tab's index as the filter. Scrolling to the end advances
 * pageNumber, and loadMoreComments appends that page for selectedTab, rolling the page back on
 * failure. The root view consumes every touch that reaches it.
 */
package com.example.nagoya.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.NewProductCommentAdapter;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommentListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.BGAFlowLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

public class ProductCommentFragment extends BaseFragment implements View.OnTouchListener{
    private XRecyclerView commentRecyclerView;
    /**
     * One-based page of the current filter: loadComments resets it, onLoadMore increments it, and
     * a failed load-more decrements it.
     */
    private int pageNumber = 1;
    private RelativeLayout emptyLayout;
    private TextView totalNumText;
    private TextView percentText;
    private LinearLayout expandLayout;
    private ImageView arrowImage;
    private BGAFlowLayout flowLayout;
    /**
     * Holds the tabs in index order, matching tabTitles, so selectedTab indexes straight into it.
     */
    private ArrayList<TextView> tabViews = new ArrayList<>();
    /**
     * Switches the flow layout between two lines and its expanded form.
     */
    private boolean expanded = false;
    /**
     * Index of the tab shown white and disabled; load-more passes it as the filter type.
     */
    private int selectedTab;
    private NewProductCommentAdapter adapter;
    private ArrayList<String> tabTitles = new ArrayList<>();
    private CommentListResult.DataBean data;
    private static final String BILL_ID = "bill_id";
    /**
     * Parsed to int on every request, so a missing or non-numeric argument throws
     * NumberFormatException when loading.
     */
    private String billId;

    /**
     * Storing the id in the arguments Bundle lets onCreate read it back when the fragment is
     * recreated.
     */
    public static ProductCommentFragment newInstance(String billId) {
        ProductCommentFragment fragment = new ProductCommentFragment();
        Bundle args = new Bundle();
        args.putString(BILL_ID, billId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts at 1 so the first loadComments skips the dialog; it is then set to 2, so every later
     * tab reload shows it.
     */
    private int loadCount = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            billId = getArguments().getString(BILL_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_comment, container, false);
        initViews(view);
        loadComments(0);
        // Returning true from onTouch stops touches that reach the root here instead of passing
        // them on.
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * tabType is sent as the server filter. NoMore and the page are reset because a new filter
     * starts its list over.
     */
    private void loadComments(final int tabType) {
        if (loadCount > 1)
            LoadingDialog.show(getActivity());
        loadCount = 2;
        commentRecyclerView.setNoMore(false);
        pageNumber = 1;
        Subscription subscription = ApiClient.create(ApiUrls.CommentListApi.class, UserSession.GETINSTANCE.getSession()).listComments(Integer.parseInt(billId), pageNumber, 10, tabType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleComments((CommentListResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only the dialog is closed; the header and list keep what they showed
                        // before.
                        LoadingDialog.dismiss();
                    }

                    public void handleComments(CommentListResult commentListResult) {
                        LoadingDialog.dismiss();

                        if ("200".equals(commentListResult.getResult().getCode())) {
                            data = commentListResult.getData();
                            totalNumText.setText("共" + data.getTotalCount() + "条评价");
                            percentText.setText(data.getFavorableRate());
                            // Tabs are built only while the flow layout is empty, which happens on
                            // the first success. Later loads update the header text, but the tab
                            // labels keep the first response's counts.
                            if (flowLayout.getChildCount() <= 0) {
                                tabTitles.add("全部评价 " + data.getTotalCount());
                                tabTitles.add("有图 " + data.getPicCount());
                                tabTitles.add("追加评价 " + data.getAddCount());
                                tabTitles.add("好评 " + data.getGoodCount());
                                tabTitles.add("中评 " + data.getModdleCount());
                                tabTitles.add("差评 " + data.getNegativeCount());
                                // Passing this request's tabType marks the matching tab as
                                // selected; on the first load it is 0.
                                addTabViews(tabType);
                            }

                            // A new adapter on each load drops any pages appended by earlier
                            // scrolling.
                            adapter = new NewProductCommentAdapter(getActivity(),data.getComments());
                            commentRecyclerView.setAdapter(adapter);

                            // A null or empty comment list shows the empty layout; otherwise it is
                            // hidden.
                            if (data.getComments() == null ||
                                    data.getComments().size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(getActivity(), commentListResult.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Each tab's tag is its index, 0 to 5 for the six titles. The tab whose index equals tabType
     * is turned white, disabled and recorded as selectedTab.
     */
    public void addTabViews(int tabType) {
        for (int i = 0; i < tabTitles.size(); i++) {
            TextView textView = createTabView(tabTitles.get(i), i);
            textView.setTag(i);
            if (i == tabType) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                selectedTab = tabType;
                textView.setEnabled(false);
            }
            tabViews.add(textView);
            // -2 is WRAP_CONTENT for both width and height.
            flowLayout.addView(textView, new ViewGroup.MarginLayoutParams(-2, -2));
        }
    }

    /**
     * The captured tabType is the tab's index, and the click handler sends it as the filter.
     */
    private TextView createTabView(String text, final int tabType) {
        TextView textView = new TextView(getActivity());
        textView.setTextColor(Color.parseColor("#aa60656f"));
        textView.setBackgroundResource(R.drawable.selector_tag);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // BGAFlowLayout.dp2px converts the given value for this context; the same helper sizes the
        // text below.
        int paddingPx = BGAFlowLayout.dp2px(getActivity(), 6.0f);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        textView.setText(text);
        textView.setTextSize(BGAFlowLayout.dp2px(getActivity(), 4.0f));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables the previously selected tab and restores its grey colour before
                // marking this one. Because the selected tab is disabled, tapping it again does
                // nothing.
                TextView textView = tabViews.get(selectedTab);
                textView.setEnabled(true);
                textView.setTextColor(Color.parseColor("#aa60656f"));
                ProductCommentFragment.this.selectedTab = (int) v.getTag();
                v.setEnabled(false);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                // Reloads from page 1 with this tab's index as the filter.
                loadComments(tabType);
            }
        });
        return textView;
    }

    private void initViews(View view) {
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        // Inflated without a parent; addHeaderView places it in the list at the end of initViews.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_list_item_header, null);
        totalNumText = (TextView) headerView.findViewById(R.id.total_num_text_view);
        percentText = (TextView) headerView.findViewById(R.id.percent_text_view);
        flowLayout = (BGAFlowLayout) headerView.findViewById(R.id.flow_layout);
        expandLayout = (LinearLayout) headerView.findViewById(R.id.my_layout);
        // The expand row starts hidden; its click toggles the line limit of the flow layout.
        expandLayout.setVisibility(View.GONE);
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When expanded, this collapses to two lines and shows the down arrow. Otherwise
                // it passes -1 and shows the up arrow.
                if (expanded) {
                    flowLayout.setLines(2);
                    arrowImage.setImageResource(R.drawable.gengduoxia);
                } else {
                    flowLayout.setLines(-1);
                    arrowImage.setImageResource(R.drawable.gengduoshang);
                }
                expanded = !expanded;
                // requestLayout makes the flow layout measure again with the new line limit.
                flowLayout.requestLayout();
            }
        });

        // Assigned after the listener is set, which works because the listener reads the field
        // only when clicked.
        arrowImage = (ImageView) headerView.findViewById(R.id.image_view);

        commentRecyclerView = (XRecyclerView) view.findViewById(R.id.comment_recycler_view_view);
        commentRecyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        commentRecyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // Pull-to-refresh is off, so scrolling for more is the only paging path.
        commentRecyclerView.setPullRefreshEnabled(false);
        commentRecyclerView.setLoadingMoreEnabled(true);
        commentRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Page advances before the request; a failed load rolls it back, so that page is
                // requested again on the next scroll.
                pageNumber++;
                loadMoreComments(selectedTab);
            }
        });
        HPLinearLayoutManager linearLayoutManager = new HPLinearLayoutManager(getActivity());
        commentRecyclerView.setLayoutManager(linearLayoutManager);
        commentRecyclerView.addHeaderView(headerView);
    }

    /**
     * Requests pageNumber as it stands for the given filter, without a dialog, and appends the
     * results to the current adapter.
     */
    public void loadMoreComments(int type) {
        Subscription subscription = ApiClient.create(ApiUrls.CommentListApi.class, UserSession.GETINSTANCE.getSession()).listComments(Integer.parseInt(billId), pageNumber, 10, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleMoreComments((CommentListResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        commentRecyclerView.loadMoreComplete();
                        // Undoes the increment from onLoadMore so the same page is requested next
                        // time.
                        pageNumber--;
                    }

                    public void handleMoreComments(CommentListResult commentListResult) {
                        commentRecyclerView.loadMoreComplete();
                        if ("200".equals(commentListResult.getResult().getCode())) {
                            // An empty or null page marks the end.
                            if (commentListResult.getData().getComments() == null ||
                                    commentListResult.getData().getComments().size() <= 0) {
                                commentRecyclerView.setNoMore(true);
                            } else {
                                // Appends to the adapter created by the last loadComments.
                                adapter.appendComments(commentListResult.getData().getComments());
                            }
                        } else {
                            // A non-"200" code also rolls the page back, then shows the server
                            // message.
                            pageNumber--;
                            ToastUtils.show(getActivity(), commentListResult.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every event and view, so this fragment consumes all touches passed to
        // it.
        return true;
    }
}
