// Stand-in for cn.bleu.widget.slidedetails.SlideDetailsLayout (SlideDetailsLayout, not served
// here): holds two children from XML, a front page and a details page below it. Dragging up past
// the end of the front page slides the details page in (OPEN); dragging down at the top of the
// details page slides back (CLOSE). The listener hears each status change.
package cn.bleu.widget.slidedetails;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlideDetailsLayout extends ViewGroup {

    public enum Status {
        CLOSE, OPEN
    }

    public interface OnSlideDetailsListener {
        void onStatusChanged(Status status);
    }

    private Status status = Status.CLOSE;
    private OnSlideDetailsListener listener;
    private final int touchSlop;
    private float downY;
    private float offset;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only ViewGroup; the library's own XML attributes (drag percent,
     * duration, default panel) are not read, so the 0.2 threshold, the 250 ms slide and the closed
     * start are fixed here.
     */
    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        applyOffset(status == Status.OPEN ? -height : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (status == Status.CLOSE && dy < -touchSlop && !getChildAt(0).canScrollVertically(1)) {
                    return true;
                }
                if (status == Status.OPEN && dy > touchSlop && !getChildAt(1).canScrollVertically(-1)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        float base = status == Status.OPEN ? -getHeight() : 0;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                applyOffset(Math.max(-getHeight(), Math.min(0, base + dy)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean toggle = Math.abs(dy) > getHeight() * 0.2f;
                Status target = toggle ? (status == Status.OPEN ? Status.CLOSE : Status.OPEN) : status;
                slideTo(target);
                return true;
            default:
                return true;
        }
    }

    private void slideTo(final Status target) {
        float end = target == Status.OPEN ? -getHeight() : 0;
        ValueAnimator animator = ValueAnimator.ofFloat(offset, end);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        if (target != status) {
            status = target;
            if (listener != null) {
                listener.onStatusChanged(status);
            }
        }
    }

    private void applyOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.setTranslationY(value);
        }
    }
}
