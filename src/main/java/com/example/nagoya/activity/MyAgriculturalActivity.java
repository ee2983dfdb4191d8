/*
 * Lists the signed-in user's own agricultural posts in a paged load-more list, and tapping a row
 * opens that post's detail screen. Once the base class calls markInitialized, loadFirstPage
 * fetches page 1 of 10 items and installs a new adapter. Each scroll to the bottom increments
 * pageNo, and loadNextPage then appends that page to the current adapter. pageNo is shared by the
 * load-more listener and both loaders, and a failed next-page request steps it back.
 * Pull-to-refresh is disabled, so page 1 is fetched only through markInitialized.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AgriculturalListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//--------------------
//用户编辑农事信息页面
//--------------------
public class MyAgriculturalActivity extends BaseActivity {

    /**
     * Page number of the latest list request, counting from 1. loadFirstPage resets it to 1, and
     * onLoadMore increments it before loadNextPage reads it.
     */
    private int pageNo = 1;

    private TextView backText;
    private TextView emptyText;
    private XRecyclerView recyclerView;
    /**
     * Replaced by each successful first-page load; loadNextPage appends to whichever adapter is
     * current.
     */
    private AgriculturalAdapter adapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_agricultural);
        initViews();
    }

    /**
     * The first fetch is tied to the base class's initialization step, after its own work runs.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();
        loadFirstPage();
    }

    //--------
    //请求网络
    //--------
    private void loadFirstPage() {
        // The dialog is dismissed in both onError and handleResult, so it closes on a failed
        // request and on a non-200 reply alike.
        LoadingDialog.show(this);
        // Resetting here means later load-more requests continue from page 2.
        pageNo = 1;
        // Asks for 10 items per page with the current session. The request runs on the io
        // scheduler and its callbacks run on the main thread, because they touch views.
        Subscription subscription = ApiClient.create(ApiUrls.AgriculturalListApi.class, UserSession.GETINSTANCE.getSession())
                .listAgriculturalItems(pageNo, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is untyped, so the emission is cast to the expected result
                        // type; a different type would throw ClassCastException here.
                        AgriculturalListResult result = (AgriculturalListResult) o;
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(AgriculturalListResult result) {
                        LoadingDialog.dismiss();
                        // Success is the string code "200" in the result header; any other code
                        // shows the server message and leaves the list as it was.
                        if ("200".equals(result.getResult().getCode())) {
                            // A new adapter replaces any earlier one, so after this load the list
                            // holds only page 1.
                            adapter = new AgriculturalAdapter(result.getData());
                            recyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(MyAgriculturalActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        // The request is kept in the base class's subscriptions collection alongside the
        // activity's other requests.
        subscriptions.add(subscription);
    }

    private void loadNextPage() {
        // Requests the page that pageNo already points to; the caller increments pageNo first, and
        // a failed request steps it back.
        Subscription subscription = ApiClient.create(ApiUrls.AgriculturalListApi.class, UserSession.GETINSTANCE.getSession())
                .listAgriculturalItems(pageNo, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        AgriculturalListResult result = (AgriculturalListResult) o;
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        pageNo--;
                        // Ends the footer's loading state so the next scroll can trigger another
                        // load-more.
                        recyclerView.loadMoreComplete();
                    }

                    public void handleResult(AgriculturalListResult result) {
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            // An empty page marks the end of the list: setNoMore stops further
                            // load-more triggers.
                            if (result.getData().size() > 0) {
                                adapter.addData(result.getData());
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // A non-200 code also steps pageNo back, so the next scroll retries
                            // the same page. For example, if page 3 fails, pageNo goes from 3 to
                            // 2, and the next onLoadMore requests page 3 again.
                            pageNo--;
                            ToastUtils.show(MyAgriculturalActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    //------------
    //Initialized
    //------------
    private void initViews() {

        backText = (TextView) findViewById(R.id.back_text_view);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyText = (TextView) findViewById(R.id.empty_text_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Both progress styles come from string resources parsed as ints; a non-numeric value
        // would throw NumberFormatException here.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // The list shows emptyText while the adapter has no items.
        recyclerView.setEmptyView(emptyText);
        // With pull-to-refresh off, load-more is the only paging path wired here.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                //加载更多
                pageNo++;
                loadNextPage();
            }
        });
        recyclerView.setLayoutManager(new HPLinearLayoutManager(MyAgriculturalActivity.this));
    }

    //------------------
    //Agricultural适配器
    //------------------
    class AgriculturalAdapter extends RecyclerView.Adapter {
        /**
         * Holds the list from the result by reference; addData appends into it in place.
         */
        private List<AgriculturalListResult.DataBean> dataList;
        /**
         * Set once, when the adapter is built, as yyyy-MM-dd HH:mm:ss. bindHolder compares end
         * dates against this value, so status is judged against the day the list was loaded, not
         * the current time.
         */
        private String createTime;

        /**
         * Keeps the given list and stamps createTime with the moment of construction.
         */
        public AgriculturalAdapter(List<AgriculturalListResult.DataBean> dataList) {
            this.dataList = dataList;

            Date date = new Date();
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTime = dateTimeFormat.format(date);
        }

        /**
         * A null page is ignored. Otherwise the items go onto the end and the whole list is
         * redrawn with notifyDataSetChanged.
         */
        public void addData(List<AgriculturalListResult.DataBean> dataList) {
            if (dataList != null) {
                this.dataList.addAll(this.dataList.size(), dataList);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder builds holders only through createHolder.
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Counts the first page plus every page appended through addData.
            return dataList.size();
        }

        //---------------
        //自身的create方法
        //---------------
        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyAgriculturalActivity.this).inflate(R.layout.activity_my_agricultural_item, parent, false);
            return new ViewHolder(view);
        }

        //---------------
        //自身的bind方法
        //---------------
        public void bindHolder(ViewHolder holder, int position) {

            // Declared final so the click listener below can capture the bound item.
            final AgriculturalListResult.DataBean item = dataList.get(position);
            holder.nameText.setText(item.getTitle());
            // Both prices use two decimals; for example, 12.5 and 30 become 12.50元/亩~30.00元/亩.
            holder.priceText.setText(String.format("%.2f元/亩~%.2f元/亩", item.getMinPrice(), item.getMaxPrice()));
            holder.addressText.setText(item.getRegionName());
            holder.timeText.setText(item.getAddedTime());

            // The server sends relative image paths, which are prefixed with the image host before
            // Glide loads them; dontAnimate skips the fade-in.
            Glide.with(MyAgriculturalActivity.this).load("https://img.farmapp.example/" + item.getImg()).dontAnimate().into(holder.coverImage);

            Date expiredTime = null;
            Date startTime = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            if (item.getStatus() == 1) {  //待审核
                holder.statusText.setText("待审核");
            } else if (item.getStatus() == 0) {  //已下线
                holder.statusText.setText("已下线");
            } else if (item.getStatus() == -1) {  //审核未通过
                holder.statusText.setText("审核未通过");
            } else if (item.getStatus() == 2) {  //已发布
                try {
                    // A null end time leaves expiredTime null, which the comparison below treats
                    // as still published.
                    expiredTime = item.getEndTime() == null ? null : dateFormat.parse(item.getEndTime());
                    // Parsing with the date-only pattern reads just the yyyy-MM-dd prefix of
                    // createTime, giving midnight of the day the adapter was created.
                    startTime = dateFormat.parse(createTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If either parse failed the date stays null and the item is shown as published.
                long result = (expiredTime == null || startTime == null) ? 0 : expiredTime.getTime() - startTime.getTime();
                // An end date of today or later keeps the post published. An end date equal to the
                // creation day gives 0 and shows 已发布; an end date one day earlier gives a negative
                // difference and shows 已结束.
                if (result >= 0) {
                    holder.statusText.setText("已发布");
                } else {
                    holder.statusText.setText("已结束");
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric id is turned into a string to match the detail screen's intent
                    // extra.
                    Intent intent = MyAgriculturalDetailInfoActivity.createIntent(MyAgriculturalActivity.this, item.getId() + "");
                    startActivity(intent);
                }
            });
        }

        /**
         * Looks up the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView coverImage;
            private TextView nameText;
            private TextView statusText;
            private TextView priceText;
            private TextView addressText;
            private TextView timeText;

            public ViewHolder(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.Agriculturaladapter_image);
                nameText = (TextView) itemView.findViewById(R.id.name_text_view);
                statusText = (TextView) itemView.findViewById(R.id.status_text_view);
                priceText = (TextView) itemView.findViewById(R.id.price_and_area_text_view);
                addressText = (TextView) itemView.findViewById(R.id.address_text_view);
                timeText = (TextView) itemView.findViewById(R.id.time_text_view);
            }
        }
    }
}
