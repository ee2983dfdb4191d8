/*
 * Builds the category screen: a vertical list of first-level categories beside a view pager that
 * holds one CategoryListFragment per category. init shows the loading state and requests the
 * categories on an io thread. The response is handled on the main thread, where rows named "园艺"
 * are dropped. One loop then fills the row data, the icon URLs and the fragments, so list position
 * i and pager page i always refer to the same category. Tapping a row moves the highlight and
 * switches the pager to that index. A reload from the LoadingLayout repeats the whole request and
 * rebuilds both adapters.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.SearchGoodsActivity;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.bean.FirstResult;
import com.example.nagoya.fragment.CategoryListFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.NoScrollViewPager;
import com.weavey.loading.lib.LoadingLayout;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CategoryPager extends BasePage {
    private RecyclerView recyclerView;
    private NoScrollViewPager categoryViewPager;
    private LoadingLayout loadingLayout;
    private ImageView messageImage;
    private List<CategoryListFragment> categoryFragments;
    /**
     * Only read in this class and never reassigned, so the first category is the one selected and
     * shown after every load.
     */
    private int selectedIndex = 0;
    private RelativeLayout searchLayout;
    /**
     * Filled with one icon URL per kept category, in list order. It is never cleared, so each
     * reload appends to it again.
     */
    private List<String> iconUrls = new ArrayList<>();
    private ImageView headerImage;

    public CategoryPager(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_category_pager, null);
        initViews(view);

        return view;
    }

    @Override
    public void init() {
        super.init();
        // Before the request, init sets the loading layout to status 4. The handlers below then
        // switch it to 2 on failure or to 0 on success.
        loadingLayout.setStatus(4);
        loadCategories();
    }

    private void loadCategories() {
        // The request runs on Schedulers.io(), and results are delivered on the Android main
        // thread, so the handlers may touch views directly.
        Subscription subscribe = ApiClient.create(ApiUrls.FirstCategoryApi.class, UserSession.GETINSTANCE.getSession())
                .listFirstCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("--->>", String.valueOf(throwable.getMessage()));
                        loadingLayout.setStatus(2);
                    }

                    @Override
                    public void onNext(Object firstResult) {
                        handleResult((FirstResult) firstResult);
                    }

                    public void handleResult(FirstResult result) {
                        // Only a result code of exactly "200" counts as success. Any other code
                        // shows the server's message in the error state.
                        if (!"200".equals(result.getResult().getCode())) {
                            loadingLayout.setStatus(2);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                        } else {
                            loadingLayout.setStatus(0);
                            List<FirstResult.DataBean> data = result.getData();

                            // A new fragment list is made on each successful load. The adapter
                            // created below reads this field, so it must be set before that
                            // adapter exists.
                            categoryFragments = new ArrayList<>();

                            // Removing an element shifts the later ones down, so i is decremented
                            // to look at the same index again. For example, with names [A, 园艺, B],
                            // i=1 removes 园艺, i goes back to 0, the loop increments it to 1, and B
                            // is processed there.
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getName().equals("园艺")) {
                                    data.remove(i);
                                    i--;
                                    continue;
                                }
                                iconUrls.add(data.get(i).getIcon());
                                Log.e("----id__>", "" + data.get(i).getId());
                                // The category id is passed as a string, formed by appending "" to
                                // it.
                                categoryFragments.add(CategoryListFragment.newInstance(data.get(i).getId() + ""
                                        , data.get(i).getName()
                                        , data.get(i).getIcon()));
                            }
                            // The selected flag is set after filtering, so it lands on a row that
                            // is shown; a list too short for selectedIndex leaves no row selected.
                            if (selectedIndex < data.size()) {
                                data.get(selectedIndex).setSelected(true);
                            }
                            // The pager needs the host's support FragmentManager. The pager's
                            // activity must therefore be an AppCompatActivity, or this cast
                            // throws.
                            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                            categoryViewPager.setAdapter(new CategoryPagerAdapter(fragmentManager));
                            categoryViewPager.setCurrentItem(selectedIndex, false);
                            // The adapter keeps the filtered data list itself, so each row's
                            // selected flag lives on that row's DataBean.
                            recyclerView.setAdapter(new FirstAdapter(data, selectedIndex));
                        }
                    }
                });
        // The subscription is added to the inherited subscriptions collection alongside the
        // pager's other requests.
        subscriptions.add(subscribe);
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
    }

    private void initViews(View fragmentView) {
        messageImage = (ImageView) fragmentView.findViewById(R.id.message_image_view);
        loadingLayout = (LoadingLayout) fragmentView.findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View view) {
                // A reload runs init again, which shows the loading state, repeats the request and
                // rebuilds the fragments and adapters.
                init();
            }

        });

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new HPLinearLayoutManager(activity));
        categoryViewPager = (NoScrollViewPager) fragmentView.findViewById(R.id.category_view_pager);
        // Page changes in this class come from setCurrentItem calls, made in handleResult and in
        // the list's click handler.
        categoryViewPager.setPagingEnabled(false);

        searchLayout = (RelativeLayout) fragmentView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SearchGoodsActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    class FirstAdapter extends RecyclerView.Adapter<FirstAdapter.ViewHolder> {
        private List<FirstResult.DataBean> items;
        /**
         * Index of the highlighted row. The click handler uses it to clear the old row's flag
         * before it moves the highlight.
         */
        private int selectedPosition = 0;

        public FirstAdapter(List<FirstResult.DataBean> data, int selected) {
            this.items = data;
            this.selectedPosition = selected;

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FirstAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createItemViewHolder(parent, viewType);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.category_pager_first_recycler_view_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(final ViewHolder holder, final int position) {
            final FirstResult.DataBean item = items.get(position);
            holder.textView.setText(item.getName());
            // The highlight is taken from the DataBean flag, not from the holder. A recycled
            // holder that shows another row therefore gets the right state.
            if (item.isSelected()) {
                holder.textView.setSelected(true);
            } else {
                holder.textView.setSelected(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the row that is already highlighted do nothing. Example: row 0 is
                    // selected and row 3 is tapped. items[0] is cleared and rebound,
                    // selectedPosition becomes 3, row 3 is highlighted at once, and pager page 3
                    // is shown.
                    if (!holder.textView.isSelected()) {
                        item.setSelected(true);
                        items.get(selectedPosition).setSelected(false);
                        // The payload is not read anywhere. The adapter has no payload-aware bind,
                        // so RecyclerView's default calls bindItem for the old row, which redraws
                        // it unselected.
                        notifyItemChanged(selectedPosition, selectedPosition);
                        selectedPosition = position;
                        holder.textView.setSelected(true);
                        // The row index matches the pager index because both lists were built in
                        // the same filtering loop.
                        categoryViewPager.setCurrentItem(position, false);
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public ViewHolder(View view) {
                super(view);

                textView = (TextView) view.findViewById(R.id.text_view);
            }

        }
    }

    class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass is not called, so FragmentPagerAdapter does not detach the fragment
            // of a page that leaves the pager. Only the container's drawing cache is destroyed.
            container.destroyDrawingCache();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in handleResult for this index, not a new one.
            return categoryFragments.get(position);
        }

        @Override
        public int getCount() {
            return categoryFragments.size();
        }
    }

}
