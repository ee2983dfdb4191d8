/*
 * Shows a full-screen swipeable intro with one page per drawable in guideImages. Each page except
 * the last is a plain ImageView that fills the pager. The last page inflates a layout whose image,
 * when tapped, opens the main screen and finishes the guide. The adapter itself adds pages to the
 * pager container and removes them.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.example.nagoya.R;

import rx.functions.Action1;

import java.util.concurrent.TimeUnit;

/**
 * Extends AppCompatActivity directly rather than BaseActivity, so the initView and initContent
 * steps used by the other screens do not apply here.
 */
public class GuideActivity extends AppCompatActivity {
    private ViewPager viewPager;

    // 引导界面图片
    private int[] guideImages = new int[]{R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three};

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guide);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new GuideAdapter());
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            // Index length - 1 is the last page; with three images that is position 2.
            if (position == guideImages.length - 1) {
                // Inflated with a null parent, so the root's XML layout params are dropped and the
                // container's defaults apply.
                view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_last_layout, null);
                view.setBackgroundResource(guideImages[position]);
                ImageView guideImageView = (ImageView) view.findViewById(R.id.guide_image_view);

                // throttleFirst keeps only the first click in each 600 ms window, so a double tap
                // starts MainActivity once.
                RxView.clicks(guideImageView)
                        .throttleFirst(600L, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                Intent intent = MainActivity.newIntent(GuideActivity.this);
                                startActivity(intent);
                                finish();
                            }
                        });

                container.addView(view);
            } else {
                ImageView imageView = new ImageView(GuideActivity.this);

                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setBackgroundResource(guideImages[position]);

                view = imageView;

                container.addView(view); //添加Item
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }

}
