/*
 * Shows the signed-in user's demonstration farms as a paged list and can switch between two farm
 * types. markInitialized loads page 1 and installs a new adapter. Each load-more raises page and
 * calls loadNextPage, which appends the next page to that adapter. Both requests send the session,
 * the page, 10 rows, farmsType and the user name. The title popup changes farmsType and reloads,
 * and an RxBus update event with isUpdate true also reloads. recyclerView must be bound before
 * markInitialized runs, because that method calls setNoMore on it directly.
 */
package com.example.nagoya.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.DemonstrationFarmsListResult;
import com.example.nagoya.bean.UpdateMyDemonstrationFarmsListBean;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.RxBus;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的示范田
 */
public class MyDemonstrationFarmsActivity extends BaseActivity {
    /**
     * Tracks the next page to request: markInitialized resets it to 1, and each load-more bumps it
     * before calling loadNextPage.
     */
    private TextView backTextView;
    private TextView pageTitleTextView;
    private RelativeLayout toolBarLayout;
    private RelativeLayout emptyLayout;
    private XRecyclerView recyclerView;
    private ImageView addImageView;
    private MyDemonstrationFarmsAdapter farmsAdapter;
    private PopupWindow popupWindow;
    /**
     * Number of the last requested page, shared by the first-page load and load-more. Load-more
     * raises it before its request and lowers it again when that request fails.
     */
    private int page = 1;
    /**
     * farmsType value for history farms; the current-season value 2 is written as a literal in the
     * field below and in initPopupWindow.
     */
    public static final int OLD_FARMS_TYPE = 1;
    // 2 当季示范田, 1 历史示范田
    private int farmsType = 2;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_demonstration_farms);
        // The views are looked up inside this call, so it must come after setContentView has
        // inflated the layout.
        subscribeToListUpdates();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();

        LoadingDialog.show(MyDemonstrationFarmsActivity.this);

        UserSession userSession = UserSession.GETINSTANCE;

        // Starting again at page 1 and clearing the no-more flag lets load-more work after a type
        // switch or an update event, even if the previous list had reached its end.
        page = 1;
        recyclerView.setNoMore(false);
        // Asks for 10 farms of the current farmsType for the user's name. The call runs on an io
        // thread and the result arrives on the main thread, where views may be touched.
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationFarmsListApi.class, UserSession.GETINSTANCE.getSession())
                .listFarms(page, 10, farmsType,userSession.getName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed first-page request only hides the loading dialog; the adapter
                        // from any earlier load stays in place.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        DemonstrationFarmsListResult result = (DemonstrationFarmsListResult) o;
                        handleResult(result);
                    }

                    public void handleResult(DemonstrationFarmsListResult result) {
                        LoadingDialog.dismiss();

                        // Success is the string code "200" inside the result. Any other code is
                        // shown as a toast, and the list is left unchanged.
                        if ("200".equals(result.getResult().getCode())) {
                            List<DemonstrationFarmsListResult.DataBean> firstPage = result.getData();
                            // A null data list becomes an empty ArrayList, so the adapter always
                            // holds a list that appendFarms can grow. The new adapter replaces the
                            // old one, which drops rows from earlier pages.
                            farmsAdapter = new MyDemonstrationFarmsAdapter(firstPage != null ? firstPage : new ArrayList<DemonstrationFarmsListResult.DataBean>());
                            recyclerView.setAdapter(farmsAdapter);
                        } else {
                            ToastUtils.show(MyDemonstrationFarmsActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Fetches the page already set by onLoadMore and appends it; a failure undoes that increment,
     * so the next load-more asks for the same page. Example: after page 1, load-more sets page 2;
     * if that request errors, page returns to 1, and the next scroll sets it to 2 again.
     */
    public void loadNextPage() {
        UserSession userSession = UserSession.GETINSTANCE;

        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationFarmsListApi.class, UserSession.GETINSTANCE.getSession())
                .listFarms(page, 10, farmsType,userSession.getName())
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
                        DemonstrationFarmsListResult result = (DemonstrationFarmsListResult) o;
                        handleResult(result);
                    }

                    public void handleResult(DemonstrationFarmsListResult result) {
                        // Ends the footer's loading state before the code is checked, so it stops
                        // on success and on server-side failure alike.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())) {
                            List<DemonstrationFarmsListResult.DataBean> farms = result.getData();
                            // A null or empty page means there are no more rows, so load-more is
                            // switched off until markInitialized clears the flag.
                            if (farms != null && farms.size() > 0)
                                farmsAdapter.appendFarms(farms);
                            else
                                recyclerView.setNoMore(true);
                        } else {
                            page = page - 1;
                            ToastUtils.show(MyDemonstrationFarmsActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void subscribeToListUpdates() {
        // Listens on RxBus for list-update events posted elsewhere; only an event whose isUpdate
        // is true reloads page 1 with the current farmsType.
        Subscription subscribe = RxBus.getInstance().toObservable(UpdateMyDemonstrationFarmsListBean.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                UpdateMyDemonstrationFarmsListBean update = (UpdateMyDemonstrationFarmsListBean) o;
                handleUpdate(update);
            }

            public void handleUpdate(UpdateMyDemonstrationFarmsListBean update) {
                if (update.isUpdate()) {
                    markInitialized();
                }
            }
        });
        subscriptions.add(subscribe);

        toolBarLayout = findViewById(R.id.tool_bar_layout);
        // The popup is built before pageTitleTextView is assigned; its option listeners read that
        // field only when tapped, and by then it is set.
        initPopupWindow();

        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pageTitleTextView = findViewById(R.id.page_title_text_view);
        pageTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title toggles the type popup, which drops down below the toolbar.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(toolBarLayout);
                }
            }
        });

        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // Both progress styles come from string resources parsed as ints, so those resources must
        // hold numeric text or parseInt throws here.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // The XRecyclerView shows emptyLayout in place of the list when the adapter has no rows.
        recyclerView.setEmptyView(emptyLayout);

        // Pull-to-refresh is off, so the empty refresh callback onRefresh() never does anything. Only
        // load-more callback onLoadMore() is live.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Raising page before the call makes loadNextPage request the following page;
                // loadNextPage lowers it again if the request fails.
                page = page + 1;
                loadNextPage();
            }
        });

        recyclerView.setLayoutManager(new HPLinearLayoutManager(this));

        addImageView = findViewById(R.id.add_demonstration_farms_image_view);
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int authStatus = UserSession.GETINSTANCE.getAuthStatus();
                // Only authStatus 2 opens the add screen. Any other value shows a one-button
                // dialog asking the user to complete real-name verification first.
                if (authStatus == 2) {
                    Intent intent = AddDemonstrationFarmsActivity.createIntent(MyDemonstrationFarmsActivity.this);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(MyDemonstrationFarmsActivity.this)
                            .setMessage("请先实名认证再进行添加示范田")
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
     * Builds the full-screen type picker. Each option sets farmsType and the title, reloads the
     * list through markInitialized, then closes the popup.
     */
    private void initPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.activity_my_demonstration_farms_top_dialog, null);
        TextView currentDemonstrationFarmsTextView = v.findViewById(R.id.current_demonstration_farms_text_view);
        currentDemonstrationFarmsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                farmsType = 2;
                pageTitleTextView.setText("当季示范田");
                markInitialized();
                popupWindow.dismiss();
            }
        });
        TextView oldDemonstrationFarmsTextView = v.findViewById(R.id.old_demonstration_farms_text_view);
        oldDemonstrationFarmsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                farmsType = OLD_FARMS_TYPE;
                pageTitleTextView.setText("历史示范田");
                markInitialized();
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(v);
        // A semi-transparent black fill (alpha 0x99) dims the page behind the full-screen popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
        // Touches on the popup's root that the two option views do not take close the popup, and
        // returning true marks them as handled.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * Holds the list it is given and grows it in place. Each row is a farm card with a name, an
     * image grid and two tap targets that open the farm's details.
     */
    class MyDemonstrationFarmsAdapter extends RecyclerView.Adapter<MyDemonstrationFarmsAdapter.ViewHolder> {
        private List<DemonstrationFarmsListResult.DataBean> farms;

        public MyDemonstrationFarmsAdapter(List<DemonstrationFarmsListResult.DataBean> farms) {
            this.farms = farms;
        }

        /**
         * Adds a page to the end of the held list and redraws all rows; a null page is ignored.
         * The held list must be mutable, which markInitialized ensures when the first page is
         * null.
         */
        public void appendFarms(List<DemonstrationFarmsListResult.DataBean> farms) {
            if (farms != null) {
                this.farms.addAll(this.farms.size(), farms);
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
            View view = LayoutInflater.from(MyDemonstrationFarmsActivity.this).inflate(R.layout.activity_my_demonstration_farms_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public void bindItem(ViewHolder holder, int position) {
            // dataBean is final so the listeners below can capture it. Each bind replaces both
            // listeners, so a recycled row opens the farm it now shows.
            final DemonstrationFarmsListResult.DataBean dataBean = farms.get(position);
            holder.nameTextView.setText(dataBean.getName());
            // A fresh image adapter is set on each bind, so the nested grid shows this farm's
            // images and not those of the row's earlier farm.
            holder.imgRecyclerView.setAdapter(new DemonstrationFarmsImgAdapter(dataBean.getImgs()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AddDemonstrationFarmsDetailsActivity.newIntent(MyDemonstrationFarmsActivity.this, dataBean.getId(), dataBean.getName());
                    startActivity(intent);
                }
            });
            holder.clickNextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AddDemonstrationFarmsDetailsActivity.newIntent(MyDemonstrationFarmsActivity.this, dataBean.getId(), dataBean.getName());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return farms.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nameTextView;
            private RecyclerView imgRecyclerView;
            private View clickNextView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.name_text_view);

                imgRecyclerView = itemView.findViewById(R.id.recycler_view);
                // The decoration and layout manager are set once per holder rather than on each
                // bind, so recycling a row does not stack extra spacing. The spacing is 5 dp
                // converted to pixels, and the grid has three columns.
                imgRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(MyDemonstrationFarmsActivity.this, 5.0F), 3));
                imgRecyclerView.setLayoutManager(new GridLayoutManager(MyDemonstrationFarmsActivity.this, 3));

                clickNextView = itemView.findViewById(R.id.click_next_view);
            }
        }
    }

    /**
     * Fills one farm's image grid, with one cell per entry in the URL list it is given.
     */
    class DemonstrationFarmsImgAdapter extends RecyclerView.Adapter<DemonstrationFarmsImgAdapter.ViewHolder> {
        private List<String> imgUrls;

        public DemonstrationFarmsImgAdapter(List<String> imgUrls) {
            this.imgUrls = imgUrls;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindImage(holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyDemonstrationFarmsActivity.this).inflate(R.layout.demonstration_farms_img_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public void bindImage(ViewHolder holder, int position) {
            // Each stored value is appended to a fixed image host prefix. If loading fails, the
            // azwsft drawable is shown, and dontAnimate skips Glide's fade-in.
            Glide.with(MyDemonstrationFarmsActivity.this).load("https://img.farmphotos.example/" + imgUrls.get(position)).error(R.drawable.azwsft).dontAnimate().into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return imgUrls.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
            }
        }
    }
}
