/*
 * Shows a paged product list for one category, sorted by a tab the user picks, and lets the user
 * add a product to the cart from the list. markInitialized loads page 1 and builds a fresh
 * adapter. Scrolling to the end raises pageIndex, and loadNextPage appends that page to the same
 * adapter, lowering pageIndex again if the page fails. Picking a sort tab changes sortOrder and
 * calls markInitialized again. A cart tap runs loadProductDetail, which stores productData and
 * then calls addToCart; that posts the chosen SKU, and on reply refreshCartCount sums quantities
 * for the badge. Every request is added to subscriptions.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ProductListSearchResult;
import com.example.nagoya.bean.ShowItemsResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.fragment.ProductInfoDetailsFragment;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.weavey.loading.lib.LoadingLayout;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.List;

// 商品搜索列表
public class SearchProductListActivity extends BaseActivity {
	/**
	 * Intent extra key for the category id; newIntent writes it and initView reads it back.
	 */
	public static final String CATEGORY_ID_EXTRA = "categoryid";

	/**
	 * Builds the intent that opens this screen for one category; the id is later passed unchanged
	 * as the search's category argument.
	 */
	public static Intent newIntent(Context context, String categoryId) {
		Intent intent = new Intent(context, SearchProductListActivity.class);
		intent.putExtra(CATEGORY_ID_EXTRA, categoryId);
		return intent;
	}

	private String categoryId;
	private XRecyclerView recyclerView;
	private RelativeLayout emptyLayout;
	private RelativeLayout toolBarLayout;
	private TextView backTextView;
	private TextView titleTextView;
	private TextView allTextView;
	private TextView newTextView;
	private RelativeLayout priceLayout;
	private TextView priceTextView;
	private ImageView priceImageView;
	private LoadingLayout loadingLayout;

	private int cartCount;
	private SearchProductListAdapter adapter;
	private int totalCount;
	/**
	 * One-based page number sent with each search. It is reset to 1 on a fresh first load, raised
	 * before each next-page request and lowered again if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Sort key sent to the search; the tabs set it to "def", "new", "price" or "pricedesc".
	 */
	private String sortOrder = "def";
	private ImageButton inCartButton;
	/**
	 * Product details from the last loadProductDetail reply; addToCart reads them, so they must be
	 * set before it runs.
	 */
	private ShowItemsResult.DataBean productData;

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		// Null when the extra is absent; it is then passed as is to every search.
		categoryId = intent.getStringExtra(CATEGORY_ID_EXTRA);
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_product_list);
		initViews();
	}

	/**
	 * Loads page 1 for the current categoryId and sortOrder and replaces the adapter, so the old
	 * rows are dropped rather than merged. The sort tabs call it again to restart the list.
	 */
	@Override
	protected void markInitialized() {
		super.markInitialized();
		LoadingDialog.show(this);
		// Resetting here makes a re-sort start at page 1 instead of at the page reached by
		// scrolling.
		pageIndex = 1;
		ApiUrls.ProductSearchApi api = ApiClient.create(ApiUrls.ProductSearchApi.class, UserSession.GETINSTANCE.getSession());
		Subscription subscription = api.searchProducts(categoryId, sortOrder, pageIndex)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onNext(Object o) {
						handleResult((ProductListSearchResult) o);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						LoadingDialog.dismiss();
					}

					public void handleResult(ProductListSearchResult result) {
						LoadingDialog.dismiss();
						if ("200".equals(result.getResult().getCode())) {
							totalCount = result.getData().getTotalcount();
							adapter = new SearchProductListAdapter(result.getData().getList());
							recyclerView.setAdapter(adapter);
							// Clears any earlier end-of-list flag so load-more works again after a
							// re-sort.
							recyclerView.setNoMore(false);
						} else {
							// On a non-200 code the previous adapter, if any, stays on screen with
							// its old rows.
							ToastUtils.show(SearchProductListActivity.this, result.getResult().getMessage());
						}
					}
				});
		subscriptions.add(subscription);
	}

	/**
	 * Fetches the page already set in pageIndex by onLoadMore and appends it. It relies on the
	 * adapter created by the first load.
	 */
	public void loadNextPage() {
		ApiUrls.ProductSearchApi api = ApiClient.create(ApiUrls.ProductSearchApi.class, UserSession.GETINSTANCE.getSession());
		// 绑定数据刷新或加载
		Subscription subscription = api.searchProducts(categoryId, sortOrder, pageIndex)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onNext(Object o) {
						handleResult((ProductListSearchResult) o);
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Stepping back lets the next scroll retry the same page. For example, if
						// page 3 fails, pageIndex returns to 2, and the next load-more asks for
						// page 3 again.
						recyclerView.loadMoreComplete();
						pageIndex--;
					}

					public void handleResult(ProductListSearchResult result) {
						recyclerView.loadMoreComplete();
						if ("200".equals(result.getResult().getCode())) {
							List<ProductListSearchResult.DataBean.ListBean> list = result.getData().getList();
							if (list != null && list.size() > 0) {
								adapter.appendItems(list);
							} else {
								// A null or empty page marks the end, so no more pages are
								// requested until markInitialized clears the flag.
								recyclerView.setNoMore(true);
							}
						} else {
							pageIndex--;
							ToastUtils.show(SearchProductListActivity.this, result.getResult().getMessage());
						}
					}
				});
		subscriptions.add(subscription);
	}

	/**
	 * Puts all three tabs back to unselected and resets the price arrow to its default image;
	 * callers then select the new tab.
	 */
	private void clearSortTabs() {
		allTextView.setSelected(false);
		newTextView.setSelected(false);
		priceTextView.setSelected(false);
		priceImageView.setImageResource(R.drawable.sahgnxia);
	}

	private void initViews() {
		inCartButton = (ImageButton) findViewById(R.id.in_cart);
		inCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserSession.GETINSTANCE.isLogin()) {
					Intent intent = new Intent(SearchProductListActivity.this, CartListActivity.class);
					startActivity(intent);
				} else {
					UserSession.GETINSTANCE.Login(SearchProductListActivity.this);
				}
			}
		});
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		toolBarLayout = (RelativeLayout) findViewById(R.id.tool_bar_layout);
		backTextView = (TextView) findViewById(R.id.back_text_view);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.title_text_view);

		allTextView = (TextView) findViewById(R.id.all_text_view);
		allTextView.setSelected(true);
		allTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already active does nothing, which avoids reloading the
				// same order.
				if (allTextView.isSelected()) {
					return;
				}
				clearSortTabs();
				sortOrder = "def";
				markInitialized();
				allTextView.setSelected(true);
			}
		});
		newTextView = (TextView) findViewById(R.id.new_text_view);
		newTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newTextView.isSelected()) {
					return;
				}
				clearSortTabs();
				sortOrder = "new";
				markInitialized();
				newTextView.setSelected(true);
			}
		});

		priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
		priceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When price is already the active tab, each tap flips the direction, so "price"
				// becomes "pricedesc" and then back again. Coming from another tab, the first tap
				// always starts ascending with "price".
				if (priceTextView.isSelected()) {
					if (sortOrder.equals("price")) {
						sortOrder = "pricedesc";
						priceImageView.setImageResource(R.drawable.jiangxu);
					} else {
						sortOrder = "price";
						priceImageView.setImageResource(R.drawable.shengxu);
					}
				} else {
					clearSortTabs();
					priceTextView.setSelected(true);
					priceImageView.setImageResource(R.drawable.shengxu);
					sortOrder = "price";
				}
				// Reloads on every price tap, including each direction flip.
				markInitialized();
			}
		});
		// Found after the price click listener is set; this works because the listener reads it
		// only when tapped.
		priceTextView = (TextView) findViewById(R.id.price_text_view);


		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		priceImageView = (ImageView) findViewById(R.id.price_image_view);
		recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
		// Progress styles come from string resources parsed as integers, so those strings must
		// hold numbers or parseInt throws.
		recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
		recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));
		// Only load-more paging is used; onRefresh below is empty because pull-to-refresh is off.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setEmptyView(emptyLayout);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Raised before the request; loadNextPage lowers it again on failure.
				pageIndex++;
				loadNextPage();
			}
		});
		recyclerView.setLayoutManager(new HPLinearLayoutManager(this));

	}

	/**
	 * Binds search results to rows. The list it holds is the one from the first page's response,
	 * and it grows in place as pages are appended.
	 */
	class SearchProductListAdapter extends RecyclerView.Adapter {
		private List<ProductListSearchResult.DataBean.ListBean> items;

		public SearchProductListAdapter(
				List<ProductListSearchResult.DataBean.ListBean> items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((ViewHolder) holder, position);
		}

		/**
		 * Adds a page to the end of the held list and rebinds every row; a null page is ignored.
		 */
		public void appendItems(List<ProductListSearchResult.DataBean.ListBean> list) {
			if (list == null) {
				return;
			}
			items.addAll(items.size(), list);
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private ImageView productImage;
			// 商品标题
			private TextView titleView;
			// 商品的价格
			private TextView priceView;
			private TextView smallTextView;
			private ImageButton addToCartButton;
			private ImageView promotionImage;

			public ViewHolder(View itemView) {
				super(itemView);
				productImage = (ImageView) itemView.findViewById(R.id.image_view);
				titleView = (TextView) itemView.findViewById(R.id.title_text_view);
				priceView = (TextView) itemView.findViewById(R.id.price_text_view);
				promotionImage = (ImageView) itemView.findViewById(R.id.action_image_view);
				smallTextView = (TextView) itemView.findViewById(R.id.small_text_view);
				addToCartButton = (ImageButton) itemView.findViewById(R.id.gou_wu_che);
			}
		}


		public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(SearchProductListActivity.this);
			View view = layoutInflater.inflate(R.layout.activity_search_product_list_item, parent, false);
			return new ViewHolder(view);
		}

		public void bindItem(SearchProductListAdapter.ViewHolder holder, int position) {
			final ProductListSearchResult.DataBean.ListBean item = items.get(position);
			String defaultImg = item.getDefaultImg();
			// Path prefix for images; the product image and the promotion icon are both loaded
			// under it.
			String preImage = "https://img.shop.example/";
			String imageUrl;
			if (!TextUtils.isEmpty(defaultImg)) {
				// Inserts a thumbnail size before the extension. For example, "a/b.jpg" becomes
				// "a/b.jpg.220x220.jpg". A name with no dot uses the plain name.
				String[] imageParts = defaultImg.split("\\.");
				imageUrl = preImage + defaultImg + (imageParts.length > 1 ? ".220x220." + imageParts[imageParts.length - 1] : "");
			} else {
				imageUrl = preImage + defaultImg;
			}


			RequestManager rm = Glide.with(SearchProductListActivity.this);
			rm.load(imageUrl).centerCrop().into(holder.productImage);
			String promotionIcon = item.getPromotionIcon();
			// The promotion badge is hidden when no icon name is given, so a recycled row never
			// keeps an old badge.
			if (TextUtils.isEmpty(promotionIcon)) {
				holder.promotionImage.setVisibility(View.GONE);
			} else {
				holder.promotionImage.setVisibility(View.VISIBLE);
				RequestManager manager = Glide.with(SearchProductListActivity.this);
				String imUrl = "https://img.shop.example/" + promotionIcon;
				manager.load(imUrl).centerCrop().into(holder.promotionImage);
			}
			holder.titleView.setText(item.getOnlineTitle());
			// A zero or negative price shows a "price pending" text and hides the suffix.
			// Otherwise the price is shown to two decimals, so 12.5 becomes "￥12.50" with the "起"
			// suffix.
			if (item.getPrice() <= 0.0) {
				holder.priceView.setText("价格待定");
				holder.smallTextView.setVisibility(View.GONE);
			} else {
				holder.smallTextView.setVisibility(View.VISIBLE);
				holder.smallTextView.setText("起");
				DecimalFormat decimalFormat = new DecimalFormat("#0.00");
				String input = decimalFormat.format(item.getPrice());
				holder.priceView.setText("￥" + input);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the product screen, with the numeric id turned into a string.
					Intent intent = ProductInfoActivtiy.createIntent(SearchProductListActivity.this, item.getId() + "");
					startActivity(intent);
				}
			});
			// 点击该btn 加入购物车
			holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A guest is sent to login instead; after logging in the user has to tap
					// again.
					if (UserSession.GETINSTANCE.isLogin()) {
						loadProductDetail(item.getId());
					} else {
						UserSession.GETINSTANCE.Login(SearchProductListActivity.this);
					}

				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Fetches full details for one product, stores them in productData and then tries addToCart.
	 * On failure or a non-200 code the loading layout is set to status 2, with the reply's message
	 * where one exists, and addToCart is not reached.
	 */
	public void loadProductDetail(int itemId) {
		loadingLayout.setStatus(4);
		ProductInfoDetailsFragment.ItemService itemService = ApiClient.create(ProductInfoDetailsFragment.ItemService.class, UserSession.GETINSTANCE.getSession());
		Subscription subscription = itemService.fetchItem("" + itemId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {
					@Override
					public void onNext(Object o) {
						handleResult((ShowItemsResult) o);
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						loadingLayout.setStatus(2);
					}

					public void handleResult(ShowItemsResult result) {
						if (!"200".equals(result.getResult().getCode())) {
							loadingLayout.setStatus(2);
							loadingLayout.setErrorText(result.getResult().getMessage());
						} else {
							// A product not sold in this region still goes on to addToCart, which
							// then shows the region warning instead of posting.
							if (result.getData().getIsRegionSale() == 0) {
								loadingLayout.setStatus(1);
								loadingLayout.setEmptyText("该商品不在本地区销售");
							} else {
								loadingLayout.setStatus(0);
							}
							productData = result.getData();
							addToCart();
						}
					}
				});
		subscriptions.add(subscription);
	}

	/**
	 * Checks productData, then posts the first SKU whose retail price is not zero to the cart. The
	 * isOnline check wins over the region check when both apply. If no SKU has a price, only a
	 * browse-only toast is shown.
	 */
	private void addToCart() {
		String warningStr = "";
		if (productData.getIsOnline() == 1) {
			warningStr = "该商品暂时只展示不能购买";
		} else if (productData.getIsRegionSale() == 0) {
			warningStr = "该商品不在本地区销售";
		}
		if (TextUtils.isEmpty(warningStr)) {
			ApiUrls.CartAddApi api = ApiClient.create(ApiUrls.CartAddApi.class, UserSession.GETINSTANCE.getSession());

			List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = productData.getItemSkus();
			ShowItemsResult.DataBean.ItemSkusBean itemSkusBean = null;
			// The first match wins; for example, SKU prices 0, 15 and 20 pick the second SKU.
			for (int i = 0; i < itemSkus.size(); i++) {
				if (itemSkus.get(i).getRetailPrice() != 0) {
					itemSkusBean = productData.getItemSkus().get(i);
					break;
				}
			}
			if (itemSkusBean == null) {
				ToastUtils.show(SearchProductListActivity.this, "该商品只能浏览,不能购买");
				return;
			}
			int moq = 1;
			// 起订量大于0时按起订量加入购物车，否则数量为1
			if (itemSkusBean.getMoq() > 0) {
				moq = itemSkusBean.getMoq();
			}
			// The cart key joins the company id and the SKU id with an underscore, so company 12
			// and SKU 345 give "12_345".
			Subscription subscription = api.addOrUpdateCart(productData.getCompanyId() + "_" + itemSkusBean.getId(), moq)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer() {
						@Override
						public void onNext(Object o) {
							handleResult((CommonResult) o);
						}

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							LoadingDialog.dismiss();
						}

						public void handleResult(CommonResult result) {
							LoadingDialog.dismiss();
							if ("200".equals(result.getResult().getCode())) {
							}
							// The server message is shown for both success and failure codes.
							ToastUtils.show(SearchProductListActivity.this, result.getResult().getMessage());
							// For a logged-in user the badge is recounted from the server;
							// otherwise it is set to 0.
							if (UserSession.GETINSTANCE.isLogin()) {
								refreshCartCount();
							} else {
								MainActivity.updateCartBadge(SearchProductListActivity.this, 0);
							}
						}
					});
			subscriptions.add(subscription);
		} else {
			ToastUtils.show(this, warningStr);
		}
	}

	/**
	 * Fetches the whole cart and sets the badge to the total item quantity.
	 */
	private void refreshCartCount() {
		ApiUrls.CartShowApi cartShowApi = ApiClient.create(ApiUrls.CartShowApi.class, UserSession.GETINSTANCE.getSession());
		Subscription subscription = cartShowApi.showCarts()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {
					@Override
					public void onNext(Object o) {
						handleResult((CartListResult) o);
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						LoadingDialog.dismiss();
					}

					public void handleResult(CartListResult result) {
						LoadingDialog.dismiss();
						// Reset before counting so the total does not add onto an earlier count; a
						// non-200 reply therefore sets the badge to 0.
						cartCount = 0;
						if ("200".equals(result.getResult().getCode())) {
							List<CartListResult.DataBean> brands = result.getData();
							// Sums qty over brands, then carts, then items; for example, two items
							// with qty 2 and 3 give a badge of 5.
							for (int i = 0; i < brands.size(); i++) {
								CartListResult.DataBean brand = brands.get(i);
								List<CartListResult.DataBean.MyCartsBean> carts = brand.getMyCarts();
								for (int j = 0; j < carts.size(); j++) {
									CartListResult.DataBean.MyCartsBean cartBean = carts.get(j);
									List<CartListResult.DataBean.MyCartsBean.ItemsBean> itemBeans = cartBean.getItems();
									for (int k = 0; k < itemBeans.size(); k++) {
										CartListResult.DataBean.MyCartsBean.ItemsBean itemBean = itemBeans.get(k);
										cartCount = cartCount + itemBean.getQty();
									}
								}
							}
							MainActivity.updateCartBadge(SearchProductListActivity.this, cartCount);
						} else {
							MainActivity.updateCartBadge(SearchProductListActivity.this, cartCount);
						}
					}
				});
		subscriptions.add(subscription);
	}
}
