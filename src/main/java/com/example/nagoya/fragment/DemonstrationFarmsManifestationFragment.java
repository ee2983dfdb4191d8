/*
 * Shows a paged list of plant performance records for one demonstration farm, whose detail object
 * arrives as a serialized fragment argument. Creating the view builds the widgets and loads page
 * 1, which replaces the list adapter; scrolling to the end advances pageIndex and loadMore appends
 * the next page to the same adapter. A delete confirmed in a row goes through updateStatus, and a
 * successful update reloads page 1, as does every return from an activity this fragment started.
 * The farm's status string decides whether adding, modifying, deleting and commenting are offered,
 * and each record's own status decides which row buttons show and whether comments open. Every
 * request's Subscription is added to the inherited subscriptions collection.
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

import com.example.nagoya.R;
import com.example.nagoya.activity.AddPlantPerformanceActivity;
import com.example.nagoya.activity.PerformanceDetailCommentActivity;
import com.example.nagoya.adapter.ContentAdapter;
import com.example.nagoya.adapter.ImagesAdapter;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.DemonstrationFarmsDetailResult;
import com.example.nagoya.bean.PlantPerformanceListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class DemonstrationFarmsManifestationFragment extends BaseFragment{
    private LinearLayout addTechLayout;
    private XRecyclerView recyclerView;
    private ManifestationAdapter adapter;
    /**
     * Every startActivityForResult here uses this code, but onActivityResult never checks it.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Farm detail read from the arguments; its id filters the list and is passed to the add and
     * modify screens, and its status is copied into status.
     */
    private DemonstrationFarmsDetailResult.DataBean data;
    /**
     * 1-based page number, set back to 1 by loadFirstPage and moved up and down by the load-more
     * path.
     */
    private int pageIndex = 1;
    /**
     * Farm status as a string, set once in initViews and compared with literals such as "-3", "7"
     * and "9" by the add button and every row's click handlers.
     */
    private String status;

    /**
     * The bundle key written here must match the one onCreate reads back.
     */
    public static DemonstrationFarmsManifestationFragment newInstance(DemonstrationFarmsDetailResult.DataBean data){
        Bundle bundle = new Bundle();
        bundle.putSerializable("DemonstrationFarmsDetailsFragment.detail",data);
        DemonstrationFarmsManifestationFragment fragment = new DemonstrationFarmsManifestationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null if the fragment was built without newInstance, and this cast
        // and lookup then throw.
        data = (DemonstrationFarmsDetailResult.DataBean)getArguments().getSerializable("DemonstrationFarmsDetailsFragment.detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demonstration_farms_manifestation,container,false);
        // initViews has to run first, because loadFirstPage calls recyclerView.setNoMore and
        // recyclerView is only assigned inside initViews.
        initViews(view);
        loadFirstPage();
        return view;
    }

    private void loadFirstPage(){
        LoadingDialog.show(getActivity());
        // Clears the no-more flag, which loadMore sets after an empty page, so a reloaded list can
        // page forward again.
        recyclerView.setNoMore(false);
        pageIndex = 1;
        // Asks for page pageIndex with a page size of 10 for this farm's id, plus a fixed 1; the
        // call runs on the io scheduler and delivers on the main thread. The raw Observer type is
        // why onNext has to cast.
        Subscription subscription = ApiClient.create(ApiUrls.PlantPerformanceApi.class, UserSession.GETINSTANCE.getSession()).listPlantPerformance(pageIndex,10,data.getId(),1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only the dialog is dismissed on failure; any adapter already on the list stays
                // as it was.
                LoadingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                handleResult((PlantPerformanceListResult) o);
            }

            public void handleResult(PlantPerformanceListResult result){
                LoadingDialog.dismiss();
                if ("200".equals(result.getResult().getCode())){
                    // The adapter wraps the returned list itself, so later appendItems calls grow
                    // this same list object.
                    adapter = new ManifestationAdapter(result.getData());
                    recyclerView.setAdapter(adapter);
                }else{
                    ToastUtils.show(getActivity(),result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(subscription);
    }

    private void initViews(View view){
        // Appending "" turns the status into a string for the literal comparisons; it is read
        // once, so the view must be recreated to see a new farm status.
        status = data.getStatus() + "";
        addTechLayout = (LinearLayout)view.findViewById(R.id.add_tech_layout);
        addTechLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status "-3" only shows a dialog; every other status opens the add screen, whose
                // return triggers a reload through onActivityResult.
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
                }else{
                    Intent addIntent = AddPlantPerformanceActivity.createIntent(getActivity(),data.getId() +"");
                    startActivityForResult(addIntent, REQUEST_CODE);
                }
            }
        });
        // Farms that are about to end (7) or have ended (9) take no new entries
        if ("7".equals(status) || "9".equals(status)){
            // GONE rather than INVISIBLE, so the button's space collapses for farms with status 7
            // or 9.
            addTechLayout.setVisibility(View.GONE);
        }else{
            addTechLayout.setVisibility(View.VISIBLE);
        }
        recyclerView = (XRecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
        // The progress styles come from string resources parsed as ints; a non-numeric resource
        // would make parseInt throw here.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
        // With pull-to-refresh off, onRefresh is never needed; reloads go through loadFirstPage
        // instead.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request is made and stepped back if it
                // fails, so loadMore always asks for the page after the last one loaded.
                pageIndex += 1;
                loadMore();
            }
        });

    }

    /**
     * Fetches whatever page pageIndex already names, so the caller must advance it first. Example:
     * after page 1, onLoadMore sets 2 and this requests page 2; if that fails, pageIndex returns
     * to 1 and the next scroll asks for 2 again.
     */
    public void loadMore(){
        Subscription subscription = ApiClient.create(ApiUrls.PlantPerformanceApi.class, UserSession.GETINSTANCE.getSession()).listPlantPerformance(pageIndex,10,data.getId(),1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                pageIndex -= 1;
                // Ends the list's loading state even on failure, otherwise no further load-more
                // would be triggered.
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onNext(Object o) {
                handleResult((PlantPerformanceListResult) o);
            }

            public void handleResult(PlantPerformanceListResult result){
                recyclerView.loadMoreComplete();
                if ("200".equals(result.getResult().getCode())){
                    List<PlantPerformanceListResult.DataBean> dataBeans = result.getData();
                    // An empty page stops paging by setting no-more, but pageIndex is not stepped
                    // back: if page 3 comes back empty, pageIndex stays 3 until loadFirstPage
                    // resets it.
                    if (dataBeans.size() > 0){
                        // Relies on adapter having been created by a successful loadFirstPage.
                        adapter.appendItems(dataBeans);
                    }else{
                        recyclerView.setNoMore(true);
                    }
                }else{
                    // A non-200 code undoes the advance from onLoadMore, the same as a transport
                    // error.
                    pageIndex -= 1;
                    ToastUtils.show(getActivity(),result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Sends a new status string for one performance record; the row delete button calls this with
     * "-3". The server's message is shown whether or not the code is 200.
     */
    public void updateStatus(int performanceId,String statuc){
        LoadingDialog.show(getActivity());
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoOptionApi.class, UserSession.GETINSTANCE.getSession()).setInfoOption(performanceId,statuc).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                handleResult((CommonResult) o);
            }

            public void handleResult(CommonResult result){
                LoadingDialog.dismiss();
                if ("200".equals(result.getResult().getCode())){
                    // On success the whole list is reloaded from page 1 instead of editing the
                    // changed row in place, which also resets paging.
                    loadFirstPage();
                }
                ToastUtils.show(getActivity(),result.getResult().getMessage());
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Row adapter for performance records; items is the list from the first-page response and
     * grows as later pages are appended.
     */
    class ManifestationAdapter extends RecyclerView.Adapter<ManifestationAdapter.ViewHolder>{
        private List<PlantPerformanceListResult.DataBean> items;

        public ManifestationAdapter(List<PlantPerformanceListResult.DataBean> dataBeans) {
            items = dataBeans;
        }

        public void appendItems(List<PlantPerformanceListResult.DataBean> dataBeans){
            if (dataBeans != null){
                // Inserting at items.size() appends at the end; notifyDataSetChanged then rebinds
                // every visible row.
                items.addAll(items.size(),dataBeans);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder(holder,position);
        }

        /**
         * The view type is ignored; every row uses the same item layout.
         */
        public ViewHolder createHolder(ViewGroup parent,int type){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_demonstration_farms_manifestation_item,parent,false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position){
            // item and statusText are final so the click listeners created below can capture them
            // for this row.
            final PlantPerformanceListResult.DataBean item = items.get(position);
            final String statusText = item.getStatus() + "";
            // Records with status "-1", "0", "1" or "-2" get delete and modify buttons; for any
            // other status, for example 2, they are INVISIBLE, so their space in the row is kept.
            if ("-1".equals(statusText) || "0".equals(statusText) || "1".equals(statusText) || "-2".equals(statusText)){
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.modifyButton.setVisibility(View.VISIBLE);
            }else{
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.modifyButton.setVisibility(View.INVISIBLE);
            }
            List<PlantPerformanceListResult.DataBean.InfoImgsBean> infoImgsBeans = item.getInfoImgs();
            ArrayList<String> urls = new ArrayList<>();
            // Collects the URI of each attached image for the three-column photo grid; infoImgs
            // must not be null here.
            for (int i = 0; i < infoImgsBeans.size(); i++){
                urls.add(infoImgsBeans.get(i).getUri());
            }
            // New image and content adapters are built on every bind, so a recycled holder always
            // shows the current row's data.
            ImagesAdapter imagesAdapter = new ImagesAdapter(getActivity(),urls);
            holder.photoRecyclerView.setAdapter(imagesAdapter);
            List<PlantPerformanceListResult.DataBean.InfoValueBean> infoValues = item.getInfoValue();
            ContentAdapter contentAdapter = new ContentAdapter(infoValues,getActivity());
            holder.contentRecyclerView.setAdapter(contentAdapter);
            holder.showTime.setText(item.getRecordTime());
            holder.showNumber.setText(item.getCommentNum() +"");

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The farm status is checked at click time: for 9 or 7 only an explanatory
                    // dialog shows, otherwise the user must confirm the delete.
                    if ("9".equals(status) || "7".equals(status)){
                        String string = "";
                        if ("9".equals(status)){
                            string = "当前示范田已结束不能再进行删除操作";
                        }else if ("7".equals(status)){
                            string = "当前示范田待结束不能再进行删除操作";
                        }
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage(string)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        new AlertDialog.Builder(getActivity())
                                .setMessage("是否删除田间表现？（删除后不能恢复）")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion is a status change to "-3" through
                                        // updateStatus, which reloads the list when it succeeds.
                                        updateStatus(item.getId(),"-3");
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消",null)
                                .show();
                    }

                }
            });

            holder.modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("9".equals(status) || "7".equals(status)){
                        String string = "";
                        if ("9".equals(status)){
                            string = "当前示范田已结束不能再进行修改操作";
                        }else if ("7".equals(status)){
                            string = "当前示范田待结束不能再进行修改操作";
                        }
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage(string)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        // For a farm that still allows edits, a record with status "1" is blocked
                        // with a dialog; any other record opens the modify screen with the farm id
                        // and the record.
                        if ("1".equals(statusText)){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage("当前田间表现未审核请等待审核再进行修改操作")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }else{
                            Intent addIntent = AddPlantPerformanceActivity.createModifyIntent(getActivity(),data.getId() +"",item);
                            // The modify screen's return reaches onActivityResult, which reloads
                            // page 1.
                            startActivityForResult(addIntent, REQUEST_CODE);
                        }
                    }

                }
            });

            holder.commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Record status decides first: "2", or any status outside "-1", "0" and "1",
                    // opens the comment screen with the farm status whatever that is. Only records
                    // with "-1", "0" or "1" fall through to the farm checks. Example: a record
                    // with status "-2" opens comments, while a record with "0" on a farm with
                    // status 9 gets the ended-farm dialog.
                    if ("2".equals(statusText)){
                        Intent intent = PerformanceDetailCommentActivity.newIntent(getActivity(),item,status);
                        getActivity();
                        startActivityForResult(intent, REQUEST_CODE);
                    }else if(!"-1".equals(statusText) && !"0".equals(statusText) && !"1".equals(statusText)){
                        Intent intent = PerformanceDetailCommentActivity.newIntent(getActivity(),item,status);
                        getActivity();
                        startActivityForResult(intent, REQUEST_CODE);
                    }else if ("9".equals(status) || "7".equals(status)){
                        String string = "";
                        if ("9".equals(status)){
                            string = "已结束示范田无法进行评论！";
                        }else if ("7".equals(status)){
                            string = "待结束示范田无法进行评论！";
                        }
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage(string)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        String string = "请提交审核并等待审核通过后再进行评论！";
                        // The default message is replaced when the farm status string equals "-2".
                        if ("-2".equals(status)){
                            string = "该田间表现已被商家下线，如想发表评论请修改信息或重新提交！";
                        }
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage(string)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds one row's views; the nested lists get their layout managers once here, while their
         * adapters are set on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            LinearLayout deleteLayout;
            RecyclerView contentRecyclerView;
            ImageView commentIcon;
            RecyclerView photoRecyclerView;
            TextView deleteButton;
            TextView modifyButton;
            TextView showNumber;
            TextView showTime;

            public ViewHolder(View itemView) {
                super(itemView);
                contentRecyclerView = (RecyclerView)itemView.findViewById(R.id.content_recycler_view);
                contentRecyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));
                // Turning off nested scrolling lets the inner content list move with the outer
                // list instead of scrolling on its own.
                contentRecyclerView.setNestedScrollingEnabled(false);
                commentIcon = (ImageView)itemView.findViewById(R.id.farm_show_comment);
                deleteButton = (TextView)itemView.findViewById(R.id.farm_delete);
                modifyButton = (TextView)itemView.findViewById(R.id.farm_modified);
                photoRecyclerView = (RecyclerView)itemView.findViewById(R.id.photo_recycler_view);
                // Photos are laid out three per row, with 4dp spacing converted to pixels for the
                // item decoration.
                photoRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
                photoRecyclerView.setNestedScrollingEnabled(false);
                photoRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(),4.0F),3));
                deleteLayout = (LinearLayout)itemView.findViewById(R.id.farm_delete_layout);
                showNumber = (TextView)itemView.findViewById(R.id.farm_show_number);
                showTime = (TextView)itemView.findViewById(R.id.show_time);
            }
        }
    }

    /**
     * Reloads page 1 for every result, whatever the request or result code, so even a cancelled
     * add or edit refetches the list and resets paging.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadFirstPage();
    }
}
