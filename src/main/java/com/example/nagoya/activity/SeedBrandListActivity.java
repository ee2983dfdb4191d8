/*
 * Lists items for one company, category and brand, all read from the intent, and returns the item
 * the user taps to the calling screen. markInitialized loads page 1 into a new adapter. Scrolling
 * to the end raises pageIndex, and loadNextPage appends the next page, lowering pageIndex again if
 * the request or its code fails. A tap puts the item's name and id in the result with RESULT_OK
 * and finishes.
 */
package com.example.nagoya.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.GetBrandListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

// 种子品牌列表
public class SeedBrandListActivity extends BaseActivity {
	/**
	 * Extra keys are prefixed with the class name; newIntent writes them and initView reads them
	 * back.
	 */
	public static final String BRAND_NAME_EXTRA = "SeedBrandListActivity.brandName";
	public static final String COMPANY_NAME_EXTRA = "SeedBrandListActivity.companyName";
	public static final String CATEGORY_ID_EXTRA = "SeedBrandListActivity.categoryId";
	/**
	 * All three values are sent unchanged as the filters of every list request; any of them is
	 * null if the caller passes null.
	 */
	public static Intent newIntent(
			Context context, String brandName, String companyName, String categoryId) {
		Intent intent = new Intent(context, SeedBrandListActivity.class);
		intent.putExtra(BRAND_NAME_EXTRA, brandName);
		intent.putExtra(COMPANY_NAME_EXTRA, companyName);
		intent.putExtra(CATEGORY_ID_EXTRA, categoryId);
		return intent;
	}

	private String brandName;
	private String companyName;
	private String categoryId;

	/**
	 * One-based page sent with each request; markInitialized resets it to 1.
	 */
	private int pageIndex = 1;
	private XRecyclerView recyclerView;
	private ImageView backImageView;
	private SeedBrandAdapter adapter;

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		brandName = intent.getStringExtra(BRAND_NAME_EXTRA);
		companyName = intent.getStringExtra(COMPANY_NAME_EXTRA);
		categoryId = intent.getStringExtra(CATEGORY_ID_EXTRA);

	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_seed_brand_list);
		initViews();
	}

	/**
	 * Loads page 1 and replaces the adapter, dropping any rows already shown.
	 */
	@Override
	protected void markInitialized() {
		super.markInitialized();
		LoadingDialog.show(this);
		pageIndex = 1;
		ApiUrls.DemonstrationFarmsItemsApi itemsApi = ApiClient.create(ApiUrls.DemonstrationFarmsItemsApi.class, UserSession.GETINSTANCE.getSession());
		Subscription subscription = itemsApi.listFarmItems(companyName, categoryId, brandName, pageIndex)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onNext(Object o) {
						handleResult((GetBrandListResult) o);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						LoadingDialog.dismiss();
					}

					public void handleResult(GetBrandListResult result) {
						LoadingDialog.dismiss();
						if ("200".equals(result.getResult().getCode())) {
							// A null data list becomes an empty list, so the adapter and later
							// appends always have a list to work on.
							adapter = new SeedBrandAdapter(result.getData() != null ? result.getData() : new ArrayList<GetBrandListResult.DataBean>());
							recyclerView.setAdapter(adapter);
						} else {
							// On a non-200 code only the server message is shown, and the list is
							// left as it was.
							ToastUtils.show(SeedBrandListActivity.this, result.getResult().getMessage());
						}
					}
				});
		subscriptions.add(subscription);
	}

	private void initViews() {
		backImageView = (ImageView) findViewById(R.id.back_image_view);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
		recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
		// Only load-more paging is used; pull-to-refresh is off, so onRefresh is empty.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Raised before the request; loadNextPage lowers it on failure so the same page is
				// requested again.
				pageIndex++;
				loadNextPage();
			}
		});
		recyclerView.setLayoutManager(new HPLinearLayoutManager(this));
	}

	/**
	 * Requests the page already set in pageIndex and appends it to the adapter made by the first
	 * load.
	 */
	public void loadNextPage() {
		ApiUrls.DemonstrationFarmsItemsApi itemsApi = ApiClient.create(ApiUrls.DemonstrationFarmsItemsApi.class, UserSession.GETINSTANCE.getSession());
		Subscription subscription = itemsApi.listFarmItems(companyName, categoryId, brandName, pageIndex)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onNext(Object o) {
						handleResult((GetBrandListResult) o);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						recyclerView.loadMoreComplete();
						// For example, if page 2 fails, pageIndex drops back to 1, and the next
						// scroll requests page 2 again.
						pageIndex--;
					}

					public void handleResult(GetBrandListResult result) {
						recyclerView.loadMoreComplete();
						if ("200".equals(result.getResult().getCode())) {
							List<GetBrandListResult.DataBean> list = result.getData();
							if (list != null && list.size() > 0) {
								adapter.appendItems(list);
							} else {
								// A null or empty page ends paging, so no further load-more
								// requests are made.
								recyclerView.setNoMore(true);
							}
						} else {
							pageIndex--;
							ToastUtils.show(SeedBrandListActivity.this, result.getResult().getMessage());
						}
					}
				});
		subscriptions.add(subscription);
	}

	class SeedBrandAdapter extends RecyclerView.Adapter {
		private List<GetBrandListResult.DataBean> items;

		public SeedBrandAdapter(List<GetBrandListResult.DataBean> items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((ViewHolder) holder, position);
		}

		/**
		 * Appends to the end of the held list and rebinds every row; null is ignored.
		 */
		public void appendItems(List<GetBrandListResult.DataBean> newItems) {
			if (newItems == null) {
				return;
			}
			items.addAll(items.size(), newItems);
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView nameView;

			public ViewHolder(View itemView) {
				super(itemView);
				nameView = (TextView) itemView.findViewById(R.id.product_name_text_view);
			}
		}

		public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(SeedBrandListActivity.this);
			View view = layoutInflater.inflate(R.layout.activity_seed_brand_item, parent, false);
			return new ViewHolder(view);
		}

		/**
		 * Shows the item name and makes the whole row pick that item.
		 */
		public void bindItem(ViewHolder holder, int position) {
			final GetBrandListResult.DataBean item = items.get(position);
			holder.nameView.setText(item.getItemName());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// These result keys differ from the launch keys above, so a caller must read
					// "brand_name" and "brand_id".
					intent.putExtra("brand_name", item.getItemName());
					intent.putExtra("brand_id", item.getId());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
