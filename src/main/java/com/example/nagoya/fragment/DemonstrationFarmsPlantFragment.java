/*
 * Shows one demonstration farm's planting-technique records as a paged list. Each row has edit,
 * delete and comment actions and a grid of photos. The farm detail comes in through the arguments
 * bundle built by newInstance and is read back in onCreate. onCreateView binds the views and then
 * calls loadPlants, which fetches page 1 and builds a fresh DemonstrationFarmsPlantAdapter.
 * Scrolling to the end increments page and calls loadMore, which appends the next ten records to
 * that same adapter. Any return from a screen started with REQUEST_CODE, and any successful
 * updateStatus call, reloads the list from page 1.
 */
package com.example.nagoya.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.nagoya.R;
import com.example.nagoya.activity.AddPlantingTechActivity;
import com.example.nagoya.activity.PlantDetailCommentActivity;
import com.example.nagoya.activity.ProductInfoImagesActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.DemonstrationFarmsDetailResult;
import com.example.nagoya.bean.DemonstrationFarmsPlantTectResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DemonstrationFarmsPlantFragment extends BaseFragment {

    // 请求码
    public static final int REQUEST_CODE = 0x01;

    /**
     * Farm detail read from the arguments in onCreate. Its id scopes every list request and every
     * add or edit intent, and bindViews copies its status into status.
     */
    private DemonstrationFarmsDetailResult.DataBean detail;
    private XRecyclerView recyclerView;
    private LinearLayout addTechLayout;
    /**
     * 1-based number of the last requested page. loadPlants resets it to 1, onLoadMore increments
     * it before calling loadMore, and a failed or rejected loadMore decrements it. Example: pages
     * 1 and 2 are loaded and the page 3 request fails, so page goes back to 2 and the next scroll
     * asks for page 3 again.
     */
    private int page = 1;

    /**
     * Farm status as a string, set once in bindViews. It is compared against literal codes such as
     * "7", "9" and "-3" to gate the add, modify, delete and comment actions.
     */
    private String status;

    /**
     * Replaced by a new adapter on every successful loadPlants; loadMore appends into whichever
     * instance is current.
     */
    private DemonstrationFarmsPlantAdapter plantAdapter;

    /**
     * Packs the farm detail into the arguments bundle so it comes back when the fragment is
     * recreated. The key must match the one read in onCreate.
     */
    public static DemonstrationFarmsPlantFragment newInstance(DemonstrationFarmsDetailResult.DataBean detail) {
        Bundle args = new Bundle();
        args.putSerializable("DemonstrationFarmsDetailsFragment.detail", detail);
        DemonstrationFarmsPlantFragment fragment = new DemonstrationFarmsPlantFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the fragment having been created through newInstance. Without those arguments
        // getArguments() returns null and this line throws.
        detail = (DemonstrationFarmsDetailResult.DataBean) getArguments().getSerializable("DemonstrationFarmsDetailsFragment.detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demonstration_farms_plant, container, false);
        // bindViews must run before loadPlants, because loadPlants calls setNoMore on recyclerView
        // and reads detail's id.
        bindViews(view);
        loadPlants();
        return view;

    }

    /**
     * 初次加载种植技术日志
     */
    private void loadPlants() {

        // The blocking loading dialog is dismissed in both onError and onNext; onCompleted does
        // nothing.
        LoadingDialog.show(getActivity());

        // A full reload starts again from page 1 and re-enables load-more, undoing a
        // setNoMore(true) left by an earlier empty page.
        page = 1;
        recyclerView.setNoMore(false);
        ApiUrls.DemonstrationFarmsPlantApi api = ApiClient.create(
                ApiUrls.DemonstrationFarmsPlantApi.class,
                UserSession.GETINSTANCE.getSession()
        );

        // Arguments are the page, a page size of 10, the farm id and a fixed trailing 1. The call
        // runs on the IO scheduler and results arrive on the main thread, where the views are
        // touched.
        Subscription subscription = api.listFarmPlants(page, 10, detail.getId(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DemonstrationFarmsPlantTectResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the dialog; the list keeps whatever adapter
                        // it already had.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(DemonstrationFarmsPlantTectResult result) {
                        LoadingDialog.dismiss();
                        // Success is signalled by the code "200" inside the body's result object,
                        // not by the HTTP status. Any other code shows the server's message as a
                        // toast.
                        if ("200".equals(result.getResult().getCode())){
                            // 显示种植技术日志
                            plantAdapter = new DemonstrationFarmsPlantAdapter(result.getData());
                            // A new adapter replaces the old one rather than clearing it, so any
                            // pages appended earlier are dropped.
                            recyclerView.setAdapter(plantAdapter);
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });

        // Registered in the subscriptions collection inherited from BaseFragment.
        subscriptions.add(subscription);

    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {

        // Concatenating with "" turns the status into a string for the literal comparisons below.
        status = detail.getStatus() + "";
        
        addTechLayout = (LinearLayout) view.findViewById(R.id.add_tech_layout);
        addTechLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status "-3" leaves the add entry clickable, but a tap shows a dialog saying the
                // farm is closed instead of opening the add screen.
                if ("-3".equals(status)){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("当前示范田已关闭无法添加种植技术")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                } else {
                    // 添加种植技术
                    Intent intent = AddPlantingTechActivity.
                            newIntent(
                                    getActivity(),
                                    detail.getId()
                            );
                    // Started for a result so that onActivityResult reloads the list when the add
                    // screen closes.
                    startActivityForResult(intent, REQUEST_CODE);
                }

            }
        });

        // Farm status "7" or "9" hides the add entry entirely; the adapter uses the same two codes
        // to block modify, delete and some comment taps.
        if ("7".equals(status) || "9".equals(status)){
            addTechLayout.setVisibility(View.GONE);
        } else {
            addTechLayout.setVisibility(View.VISIBLE);
        }

        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
        // The progress styles are stored as string resources and parsed as integers, so those
        // resources must hold numeric text or parseInt throws NumberFormatException.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // Pull-to-refresh is off, which is why onRefresh is empty; only the load-more footer
        // triggers further requests.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, and loadMore rolls it back if the request
                // fails or is rejected.
                page++;
                loadMore();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 whatever the request or result code. This covers returns from the
        // add, edit and comment screens, which all use REQUEST_CODE.
        loadPlants();
    }

    // 加载更多种植技术数据
    public void loadMore() {
        // Requests the page already set by onLoadMore and appends the records to the adapter
        // created by loadPlants. No loading dialog is shown here; the list footer's progress
        // indicator stands in for it.
        ApiUrls.DemonstrationFarmsPlantApi api = ApiClient.create(
                ApiUrls.DemonstrationFarmsPlantApi.class,
                UserSession.GETINSTANCE.getSession()
        );
        Subscription subscription = api.listFarmPlants(page, 10, detail.getId(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DemonstrationFarmsPlantTectResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores page so the next scroll retries the same page, and stops the
                        // footer indicator.
                        page--;
                        recyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(DemonstrationFarmsPlantTectResult result) {
                        // The footer is stopped on every response before the result is inspected.
                        recyclerView.loadMoreComplete();
                        if ("200".equals(result.getResult().getCode())){
                            // An empty page marks the end of the list. With a page size of 10, if
                            // page 3 returns no items, setNoMore(true) shows the no-more state and
                            // page stays at 3 until loadPlants resets both.
                            if (result.getData().size() > 0) {
                                plantAdapter.addItems(result.getData());
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // A rejected page is rolled back the same way as a failed one.
                            page--;
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    // 修改种植技术状态
    public void updateStatus(int recordId, final String status) {
        LoadingDialog.show(getActivity());
        ApiUrls.DemonstrationInfoOptionApi api = ApiClient.create(
                ApiUrls.DemonstrationInfoOptionApi.class,
                UserSession.GETINSTANCE.getSession()
        );
        Subscription subscription = api.setInfoOption(recordId, status)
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
                        if ("200".equals(result.getResult().getCode())) {
                            loadPlants();
                        }
                        ToastUtils.show(getActivity(), result.getResult().getMessage());
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 示范田种植技术适配器
     */
    class DemonstrationFarmsPlantAdapter extends RecyclerView.Adapter<DemonstrationFarmsPlantAdapter.ViewHolder> {

        /**
         * The adapter keeps the list reference it was given and appends into it, so the list from
         * the loadPlants response grows as more pages arrive.
         */
        private List<DemonstrationFarmsPlantTectResult.DataBean> plantList;

        public DemonstrationFarmsPlantAdapter(List<DemonstrationFarmsPlantTectResult.DataBean> plants){
            this.plantList = plants;
        }

        // 数据追加，刷新界面
        public void addItems(List<DemonstrationFarmsPlantTectResult.DataBean> list) {
            // A null page is ignored. Otherwise the items go at the end and the whole list is
            // redrawn.
            if (list != null) {
                plantList.addAll(plantList.size(), list);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_plant_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DemonstrationFarmsPlantTectResult.DataBean plant = plantList.get(position);

            holder.timeText.setText(plant.getRecordTime());
            // Both the status text and the content text come from plotsInfoValue, using its param
            // name and its param value.
            holder.statusText.setText(plant.getPlotsInfoValue().getParamName());
            holder.contentText.setText(plant.getPlotsInfoValue().getParamValue());
            // Each bind creates a new ImageAdapter for the row's photos, so a recycled row shows
            // the current record's images.
            holder.imagesRecyclerView.setAdapter(new ImageAdapter(plant.getInfoImgs()));
            holder.commentNumText.setText(plant.getCommentNum() + "");

            // Record status as a string, kept separate from the farm-level status field; it is
            // final so the click listeners below can capture it.
            final String recordStatus = plant.getStatus() + "";

            // Delete and modify are shown only for record status -1, 0, 1 or -2. INVISIBLE rather
            // than GONE keeps their space, so the row layout does not shift.
            if ("-1".equals(recordStatus) || "0".equals(recordStatus) || "1".equals(recordStatus) || "-2".equals(recordStatus)){
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.modifyText.setVisibility(View.VISIBLE);
            } else {
                holder.deleteText.setVisibility(View.INVISIBLE);
                holder.modifyText.setVisibility(View.INVISIBLE);
            }

            holder.commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Record status "2" opens the comment screen directly, and -1, 0 and 1 get a
                    // dialog instead. Any other status also opens the comment screen, and the farm
                    // status is passed along with the record.
                    if ("2".equals(recordStatus)){
                        Intent intent = PlantDetailCommentActivity.createIntent(getActivity(), plant, status);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else if ("-1".equals(recordStatus) || "0".equals(recordStatus) || "1".equals(recordStatus)){
                        // For these record statuses, farm status 9 or 7 gives a dialog saying the
                        // farm has ended or is about to end. Otherwise a second dialog explains
                        // why commenting is not yet possible.
                        if ("9".equals(status) || "7".equals(status)){
                            String message = "";
                            if ("9".equals(status)){
                                message = "已结束示范田无法进行评论！";
                            } else if ("7".equals(status)){
                                message = "待结束示范田无法进行评论！";
                            }
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            String message = "";
                            if ("-2".equals(status)){
                                message = "该种植技术已被商家下线，如想发表评论请修改信息或重新提交！";
                            } else {
                                message = "请提交审核并等待审核通过后再进行评论！";
                            }

                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        Intent intent = PlantDetailCommentActivity
                                .createIntent(getActivity(), plant, status);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            });
            holder.modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Modify is blocked first for farm status 9 or 7, then for record status 1,
                    // which the dialog describes as not yet reviewed. Otherwise the add screen
                    // opens in edit mode with the record.
                    if ("9".equals(status) || "7".equals(status)){
                        String message = "";
                        if ("9".equals(status)){
                            message = "当前示范田已结束不能再进行修改操作";
                        } else if ("7".equals(status)){
                            message = "当前示范田待结束不能再进行修改操作";
                        }
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {

                        if ("1".equals(recordStatus)){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage("当前种植技术未审核请等待审核再进行修改操作")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        } else {

                            // This newIntent overload also takes the record, unlike the one used
                            // by the add entry, so the screen can edit an existing entry.
                            Intent intent = AddPlantingTechActivity.newIntent(
                                    getActivity(),
                                    detail.getId(),
                                    plant
                            );

                            startActivityForResult(intent, REQUEST_CODE);

                        }

                    }
                }
            });
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Delete is blocked for farm status 9 or 7. Otherwise a confirm dialog warns
                    // that the deletion cannot be undone.
                    if ("9".equals(status) || "7".equals(status)){
                        String message = "";
                        if ("9".equals(status)){
                            message = "当前示范田已结束不能再进行删除操作";
                        } else if ("7".equals(status)){
                            message = "当前示范田待结束不能再进行删除操作";
                        }
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("是否删除种植技术？（删除后不能恢复）")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion is sent as a status change to "-3" through
                                        // updateStatus, which reloads the list on success.
                                        updateStatus(plant.getId(), "-3");
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return plantList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView statusText;
            private TextView timeText;
            private TextView contentText;

            private RecyclerView imagesRecyclerView;

            private LinearLayout logDeleteLayout;
            private TextView deleteText;
            private TextView modifyText;

            private ImageView commentImage;
            private TextView commentNumText;

            public ViewHolder(View view) {
                super(view);

                statusText = (TextView) view.findViewById(R.id.status_text_view);
                timeText = (TextView) view.findViewById(R.id.time_text_view);
                contentText = (TextView) view.findViewById(R.id.content_text_view);

                imagesRecyclerView = (RecyclerView) view.findViewById(R.id.images_recycler_view);
                // Photos are laid out three per row. The decoration receives a 4dp gap converted
                // to pixels and a column count of 3, matching the grid's span.
                imagesRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 4.0F), 3));
                imagesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                // Turning off nested scrolling lets the outer list scroll through the photo grid
                // instead of the grid taking the gesture.
                imagesRecyclerView.setNestedScrollingEnabled(false);

                logDeleteLayout = (LinearLayout) view.findViewById(R.id.log2_delete_layout);
                deleteText = (TextView) view.findViewById(R.id.delete_text_view);
                modifyText = (TextView) view.findViewById(R.id.modify_text_view);

                commentImage = (ImageView) view.findViewById(R.id.comment_image_view);
                commentNumText = (TextView) view.findViewById(R.id.comment_num_text_view);

            }
        }

    }

    /**
     * 图片适配器
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        /**
         * Photo entries of one record; each holds a relative uri, not a full address.
         */
        private List<DemonstrationFarmsPlantTectResult.DataBean.InfoImgsBean> imageList;

        public ImageAdapter(List<DemonstrationFarmsPlantTectResult.DataBean.InfoImgsBean> images){
            this.imageList = images;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.demonstration_farms_image_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            DemonstrationFarmsPlantTectResult.DataBean.InfoImgsBean image = imageList.get(position);
            // 图片加载
            RequestManager manager =  Glide.with(getActivity());
            // The stored uri is appended to a fixed base address; dontAnimate skips Glide's
            // default transition.
            manager.load("https://img.agrishop.example/" + image.getUri()).dontAnimate().into(holder.imageView);

            // 点击查看大图
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> uris = new ArrayList<>();
                    // Builds full addresses for every photo of the record, in list order, so the
                    // viewer can page through all of them starting at the tapped one. For example,
                    // tapping the second of three photos opens index 1 of a three-address list.
                    for (int i = 0; i < imageList.size(); i++) {
                        uris.add("https://img.agrishop.example/" + imageList.get(i).getUri());
                    }

                    Intent intent = ProductInfoImagesActivity.createIntent(getActivity(), uris, position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.image_view);

            }
        }

    }



}
