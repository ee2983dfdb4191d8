/*
 * Shows a two-level picker of crop categories and returns the picked crop to the caller.
 * markInitialized fetches the category list in the background and, on a success code, hands it to
 * ChooseCategoryAdapter. Each row of that adapter shows a category title over a nested
 * three-column grid fed by ChooseCategoryDetailAdapter. Tapping a grid cell puts the crop's name
 * and number into a result Intent under crop_name and crop_id and finishes the activity. The back
 * image finishes without setting any result.
 */
package com.example.nagoya.activity;

import android.app.Activity;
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
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CropListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class ChooseCategoryActivity extends BaseActivity {

    private ImageView backImageView;

    private RecyclerView categoryRecyclerView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_frild_category);
        // The views looked up in initWindow are used later by the list callback in
        // markInitialized, which sets its adapter on categoryRecyclerView.
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();

        // The loading dialog shown here is dismissed on both outcomes, in onError and at the start
        // of handleResult.
        LoadingDialog.show(this);

        // Work is subscribed on the scheduler from Schedulers and results are observed on the one from
        // AndroidSchedulers, so onNext touches views from that side; the subscription is added to subscriptions.
        Subscription s = ApiClient.create(ApiUrls.CropListApi.class, UserSession.GETINSTANCE.getSession()).listCrops().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object object) {
                // The raw Observer delivers an untyped item, so it is cast to CropListResult here
                // before being handled.
                handleResult((CropListResult) object);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();

            }

            public void handleResult(CropListResult result) {
                LoadingDialog.dismiss();
                // Success is decided only by the code string equalling "200". Putting the literal
                // first sends a null code to the else branch instead of throwing. For example,
                // code "200" builds the adapter, while code "500" shows the server's message as a
                // toast and leaves the list without an adapter.
                if ("200".equals(result.getResult().getCode())) {
                    List<CropListResult.DataBean> categories = result.getData();
                    // A fresh adapter replaces any earlier one and holds the response's list as
                    // given, not copied.
                    ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(categories);
                    categoryRecyclerView.setAdapter(adapter);
                } else {
                    ToastUtils.show(ChooseCategoryActivity.this, result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(s);
    }

    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here without calling setResult hands the caller RESULT_CANCELED.
                finish();
            }
        });

        categoryRecyclerView = (RecyclerView) findViewById(R.id.category_recycler_view);
        categoryRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));
    }

    class ChooseCategoryAdapter extends RecyclerView.Adapter<ChooseCategoryAdapter.ViewHolder> {

        private List<CropListResult.DataBean> categories;

        public ChooseCategoryAdapter(List<CropListResult.DataBean> categories) {
            this.categories = categories;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View contentView = LayoutInflater.from(ChooseCategoryActivity.this).inflate(R.layout.activity_choose_category_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(contentView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The category at this position supplies both the row title and the list for its
            // nested grid.
            final CropListResult.DataBean category = categories.get(position);

            holder.titleTextView.setText(category.getCropName());
            // A new detail adapter is built on every bind, so a recycled row drops its previous
            // category's grid and shows only this category's items.
            ChooseCategoryDetailAdapter adapter = new ChooseCategoryDetailAdapter(category.getList());
            holder.detailRecyclerView.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the response's list, so that list must not be null
            // once the adapter is set.
            return categories.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView titleTextView;

            private RecyclerView detailRecyclerView;

            public ViewHolder(View itemView) {
                super(itemView);

                titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);

                detailRecyclerView = (RecyclerView) itemView.findViewById(R.id.detail_recycler_view);
                // Each nested grid lays out three cells per row; for example, seven items fill
                // rows of 3, 3 and 1.
                detailRecyclerView.setLayoutManager(new GridLayoutManager(ChooseCategoryActivity.this, 3));
            }
        }
    }

    class ChooseCategoryDetailAdapter extends RecyclerView.Adapter<ChooseCategoryDetailAdapter.ViewHolder> {

        private List<CropListResult.DataBean.ListBean> items;

        public ChooseCategoryDetailAdapter(List<CropListResult.DataBean.ListBean> items) {
            this.items = items;
        }


        @Override
        public ChooseCategoryDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View contentView = LayoutInflater.from(ChooseCategoryActivity.this).inflate(R.layout.activity_choose_category_detail_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(contentView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CropListResult.DataBean.ListBean item = items.get(position);

            holder.nameTextView.setText(item.getCropName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // These two extras are the only data sent back. RESULT_OK plus finish returns
                    // them to the activity that started this one for a result.
                    data.putExtra("crop_name", item.getCropName());
                    data.putExtra("crop_id", item.getCropNo());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
            }
        }
    }
}
