// Stand-in for com.jude.rollviewpager.RollPagerView (RollViewPager, not served here): a ViewPager
// with a hint view (dots) at the bottom that turns its pages every few seconds until pause() and
// reports taps on a page, by real position, to its OnItemClickListener. Children are built in code.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends RelativeLayout {
    /**
     * The delay is fixed at three seconds with no setter, unlike RollPagerView, which takes it
     * from setPlayDelay or an XML attribute.
     */
    private static final long DELAY = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private View hintView;
    private OnItemClickListener onItemClickListener;
    private boolean playing;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (!playing || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                viewPager.setCurrentItem(middle(adapter), false);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, DELAY);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to RelativeLayout here, whereas RollPagerView reads its play delay,
     * hint gravity and hint colours from them.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    ((HintView) hintView).setCurrent(realPosition(position));
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null && viewPager.getAdapter() != null
                        && viewPager.getAdapter().getCount() > 0) {
                    onItemClickListener.onItemClick(realPosition(viewPager.getCurrentItem()));
                }
                return false;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(middle(adapter), false);
        onAdapterChanged();
        resume();
    }

    public void setHintView(HintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint instanceof View ? (View) hint : null;
        if (hintView != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView(hintView, lp);
            initHint();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Stops turning the pages. */
    public void pause() {
        playing = false;
        handler.removeCallbacks(turnPage);
    }

    /** Called by LoopPagerAdapter when its data changes. */
    public void onAdapterChanged() {
        initHint();
    }

    private void resume() {
        pause();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            playing = true;
            handler.postDelayed(turnPage, DELAY);
        }
    }

    private void initHint() {
        if (hintView == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        ((HintView) hintView).initView(adapter == null ? 0 : realCount(adapter), Gravity.CENTER_HORIZONTAL);
        ((HintView) hintView).setCurrent(realPosition(viewPager.getCurrentItem()));
    }

    private int realCount(PagerAdapter adapter) {
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    private int realPosition(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        int real = adapter == null ? 0 : realCount(adapter);
        return real == 0 ? 0 : position % real;
    }

    private int middle(PagerAdapter adapter) {
        if (adapter instanceof LoopPagerAdapter && adapter.getCount() > 1) {
            return ((LoopPagerAdapter) adapter).getRealCount() * (LoopPagerAdapter.REPEAT / 2);
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turnPage);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && playing) {
            handler.removeCallbacks(turnPage);
            handler.postDelayed(turnPage, DELAY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            handler.removeCallbacks(turnPage);
            handler.postDelayed(turnPage, DELAY);
        }
    }
}
