/*
 * Shows a list of image addresses in a pager with a position counter, starting at the position
 * given in the intent. The list is copied from the intent into images, which the adapter, the
 * counter and deletes all share. A delete removes the current entry and forces every page to
 * rebuild. finish is overridden so that in deletable mode every way of closing, including deleting
 * the last photo, returns the remaining list.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;

import java.util.ArrayList;

/**
 * 查看大图: pages through image URLs or picked photo paths. In the deletable mode (picked photos)
 * a photo can be removed, and the remaining paths go back to the caller under "SELECTED_PHOTOS".
 */
public class ProductInfoImagesActivity extends BaseActivity {
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_DELETABLE = "deletable";
    private static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    /**
     * Own copy of the intent's list, so deletes change only this screen's list; empty when the
     * extra is missing.
     */
    private ArrayList<String> images;
    private boolean deletable;
    private ViewPager viewPager;
    private TextView indexTextView;
    private ImagesPagerAdapter adapter;

    /**
     * Read-only mode: the delete button is hidden and no result is set.
     */
    public static Intent createIntent(Context context, ArrayList<String> urls, int position) {
        return createSelectedPhotosIntent(context, urls, false, position);
    }

    /**
     * @param deletable true for picked photos that may be removed here
     */
    public static Intent createSelectedPhotosIntent(Context context, ArrayList<String> photos, boolean deletable, int position) {
        Intent intent = new Intent(context, ProductInfoImagesActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, photos);
        intent.putExtra(EXTRA_DELETABLE, deletable);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    @Override
    protected boolean isSlidingEnabled() {
        // A swipe pages through the images instead of closing the screen.
        return false;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_info_images);
        Intent intent = getIntent();
        images = new ArrayList<>();
        if (intent.getStringArrayListExtra(EXTRA_IMAGES) != null) {
            images.addAll(intent.getStringArrayListExtra(EXTRA_IMAGES));
        }
        deletable = intent.getBooleanExtra(EXTRA_DELETABLE, false);

        findViewById(R.id.back_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView deleteTextView = (TextView) findViewById(R.id.delete_text_view);
        deleteTextView.setVisibility(deletable ? View.VISIBLE : View.GONE);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        indexTextView = (TextView) findViewById(R.id.index_text_view);
        viewPager = (ViewPager) findViewById(R.id.images_view_pager);
        adapter = new ImagesPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // Selecting page 0 while already on it fires no page change, so the counter is also drawn
        // directly below.
        viewPager.setCurrentItem(intent.getIntExtra(EXTRA_POSITION, 0));
        showIndex();
    }

    private void showIndex() {
        if (images.isEmpty()) {
            indexTextView.setText("");
        } else {
            // Shown one-based: the third of five images reads 3/5.
            indexTextView.setText((viewPager.getCurrentItem() + 1) + "/" + images.size());
        }
    }

    /**
     * Removes the image at the pager's current page; removing the last one closes the screen,
     * which in deletable mode still returns the now empty list.
     */
    private void deleteCurrent() {
        if (images.isEmpty()) {
            return;
        }
        images.remove(viewPager.getCurrentItem());
        if (images.isEmpty()) {
            finish();
            return;
        }
        // With getItemPosition returning POSITION_NONE, every page rebuilds from the shortened
        // list.
        adapter.notifyDataSetChanged();
        showIndex();
    }

    /**
     * Sets the result just before closing, so system back, the back button and the last delete all
     * return the same remaining list; read-only mode returns no result.
     */
    @Override
    public void finish() {
        if (deletable) {
            Intent data = new Intent();
            data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, images);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    class ImagesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Rebuilds the pages after a delete.
            return POSITION_NONE;
        }

        /**
         * Each page is a new full-size ImageView, added to the container and returned as the page
         * key, which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ProductInfoImagesActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A URL or a local file path; Glide loads both.
            Glide.with(ProductInfoImagesActivity.this)
                    .load(images.get(position))
                    .fitCenter()
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
