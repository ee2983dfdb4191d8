/*
 * Shows the user's points history as a paged list, with the current balance taken from the first
 * entry of the first page. markInitialized loads page 1 and creates the adapter. Each load-more
 * step raises pageNumber before requesting, and the result is appended to that adapter. A failed
 * or non-200 load steps pageNumber back, and an empty page stops further load-more.
 */
package com.example.nagoya.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.ClientPointListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;

import java.util.List;

public class MeIntegralActivity extends BaseActivity {

    private TextView backTextView;
    private XRecyclerView recyclerView;
    private TextView numTextView;
    /**
     * One-based page index shared by both loaders; onLoadMore raises it before the request, and
     * failures lower it again.
     */
    private int pageNumber = 1;
    /**
     * Created by loadFirstPage; loadNextPage appends to it and needs it to exist.
     */
    private IntegralAdapter integralAdapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_me_integral);
        initViews();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        loadFirstPage();
    }

    /**
     * Requests the current pageNumber, which is 1 on first entry, under a loading dialog that is
     * dismissed on both success and error.
     */
    private void loadFirstPage() {
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.ClientPointListApi.class, UserSession.GETINSTANCE.getSession())
                .listClientPoints(pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ClientPointListResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(ClientPointListResult clientPointListResult) {
                        onPointsLoaded(clientPointListResult);
                    }

                    public void onPointsLoaded(ClientPointListResult clientPointListResult) {
                        LoadingDialog.dismiss();
                        if ("200".equals(clientPointListResult.getResult().getCode())) {
                            List<ClientPointListResult.DataBean.ListBean> listBeans = clientPointListResult.getData().getList();
                            // The first entry's newPoints is shown as the balance; for example,
                            // 120 displays as "120分". An empty list shows the no-points text.
                            if (listBeans.size() > 0) {
                                numTextView.setText(listBeans.get(0).getNewPoints() + "分");
                            } else {
                                numTextView.setText("暂无积分");
                            }
                            // The adapter keeps the response list itself, so later pages are
                            // appended to this same list.
                            integralAdapter = new IntegralAdapter(listBeans);
                            recyclerView.setAdapter(integralAdapter);
                        } else {
                            ToastUtils.show(MeIntegralActivity.this, clientPointListResult.getResult().getMessage());
                        }
                    }

                });
        subscriptions.add(subscription);
    }

    private void loadNextPage() {
        Subscription subscription = ApiClient.create(ApiUrls.ClientPointListApi.class, UserSession.GETINSTANCE.getSession())
                .listClientPoints(pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ClientPointListResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Ends the load-more spinner even on failure; pageNumber is stepped back so
                        // the same page is requested again.
                        pageNumber--;
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(ClientPointListResult clientPointListResult) {
                        onMorePointsLoaded(clientPointListResult);
                    }

                    public void onMorePointsLoaded(ClientPointListResult clientPointListResult) {
                        // Ends the load-more spinner before the result code is checked, so it
                        // stops on both success and server-side failure.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(clientPointListResult.getResult().getCode())) {
                            List<ClientPointListResult.DataBean.ListBean> listBeans = clientPointListResult
                                    .getData().getList();
                            // An empty page marks the end, which disables further load-more. For
                            // example, if page 3 comes back empty, pageNumber stays 3.
                            if (listBeans.size() > 0) {
                                integralAdapter.addItems(listBeans);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // A non-200 code rolls the page back so the next load-more asks for
                            // the same page again.
                            pageNumber--;
                            ToastUtils.show(MeIntegralActivity.this, clientPointListResult.getResult().getMessage());
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    private void initViews() {
        backTextView = (TextView) findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new HPLinearLayoutManager(this));
        // The style values are kept as string resources and must hold integer text, or parseInt
        // throws.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        recyclerView.setLoadingMoreEnabled(true);
        // Pull-to-refresh is off, which is why onRefresh is empty.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Example: after page 1 has loaded, the first load-more requests page 2.
                pageNumber++;
                loadNextPage();
            }
        });

        numTextView = (TextView) findViewById(R.id.num_text_view);
    }

    class IntegralAdapter extends RecyclerView.Adapter {

        private List<ClientPointListResult.DataBean.ListBean> items;

        public IntegralAdapter(List<ClientPointListResult.DataBean.ListBean> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MeIntegralActivity.this)
                    .inflate(R.layout.activity_me_integral_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position) {
            ClientPointListResult.DataBean.ListBean listBean = items.get(position);
            holder.dateText.setText(listBean.getTimes());
            // Type 1 is shown as points gained with a "+" sign and type 2 as points used with a
            // "-" sign; any other type sets only the date.
            if (listBean.getTypes() == 1) {
                holder.integralText.setText("+" + listBean.getPoints());
                holder.nameText.setText("获得积分");
            } else if (listBean.getTypes() == 2) {
                holder.integralText.setText("-" + listBean.getPoints());
                holder.nameText.setText("使用积分");
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addItems(List<ClientPointListResult.DataBean.ListBean> lists) {
            if (lists != null) {
                // Appends at the end of the shared list, then redraws everything with a full
                // notify.
                items.addAll(items.size(), lists);
                notifyDataSetChanged();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;
            private TextView dateText;
            private TextView integralText;

            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.name_text_view);
                dateText = (TextView) itemView.findViewById(R.id.date_text_view);
                integralText = (TextView) itemView.findViewById(R.id.integral_text_view);
            }
        }
    }
}
