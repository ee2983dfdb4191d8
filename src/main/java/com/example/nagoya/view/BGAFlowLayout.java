/*
 * Arranges children left to right in rows that wrap when the next child would pass the width
 * inside horizontal padding. onMeasure measures each child and packs it into FlowRow objects, then
 * adds up row heights and spacing to get its own height. onLayout walks the same stored rows from
 * top to bottom and places the children, so it relies on onMeasure having filled the rows list
 * first. Spacing defaults to 10dp both ways and can be set from XML, along with whether rows are
 * stretched; maxLines caps how many rows are counted and placed.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.example.nagoya.R;

import java.util.ArrayList;
import java.util.List;

public class BGAFlowLayout extends ViewGroup {

    // 行的布局封装类
    private class FlowRow {
        private List<View> views = new ArrayList<>();
        /**
         * prevWidth is the committed width of the views already in the row, spacing included;
         * curWidth is the trial width for the next candidate and becomes prevWidth only when that
         * candidate fits.
         */
        private int curWidth;
        private int prevWidth;
        private int maxWidth;
        private int lineHeight; // 行高

        public FlowRow(int maxWidth) {
            // Width inside horizontal padding, so packing and stretching never count the padding.
            this.maxWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        }

        /**
         * Accepts the view when it fits and raises lineHeight to the tallest child so far; a false
         * return tells onMeasure to start a new row.
         */
        public boolean tryAdd(View view) {
            // 如果要超出父布局宽度,直接返回false
            if (wouldOverflow(view.getMeasuredWidth())) {
                return false;
            } else {
                views.add(view);
                prevWidth = curWidth;
                lineHeight = lineHeight >= view.getMeasuredHeight() ? lineHeight : view.getMeasuredHeight();
                return true;
            }
        }

        /**
         * The first view in a row takes no leading spacing. Example with usable width 300 and
         * spacing 20: widths 100 and 100 give 100 and then 220, and a third view of 100 gives 340,
         * which overflows to the next row.
         */
        private boolean wouldOverflow(int viewWidth) {
            if (views.size() == 0) {
                curWidth = prevWidth + viewWidth;
            } else {
                curWidth = prevWidth + horizontalSpacing + viewWidth;
            }
            return curWidth > maxWidth;
        }

        /**
         * @param fillWidth 如果不足一行,需要填充
         * @param y 离顶部的距离
         */
        public void layoutRow(boolean fillWidth, int y) {
            if (views.size() == 0) {
                return;
            }

            int x = getPaddingLeft(); // 离左边的距离
            int count = views.size();
            // Splits the leftover width evenly, and integer division drops the remainder. In the
            // example above, (300 - 220) / 2 = 40, so each view widens to 140, and 140 + 20 + 140
            // fills the 300 exactly.
            int averageWidth = (maxWidth - prevWidth) / count; // 每一个View平均分的宽度

            View child;
            for (int i = 0; i < count; i++) {
                child = views.get(i);
                int measuredWidth = child.getMeasuredWidth();
                int measuredHeight = child.getMeasuredHeight();
                if (fillWidth) {
                    measuredWidth += averageWidth;
                    // The widened width is written into the child's layout params, and
                    // measureChild reads those params on the next measure pass.
                    child.getLayoutParams().width = measuredWidth;
                    if (averageWidth > 0) {
                        // 当且仅当填充的有意义时,才重新measure
                        child.measure(MeasureSpec.makeMeasureSpec(measuredWidth,
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight,
                                MeasureSpec.EXACTLY));
                    }
                }
                int currentViewMaxHeight = lineHeight;

                // 因为有的布局高度不等同于行高,让布局居中
                int topOffset = (int) ((currentViewMaxHeight - measuredHeight) / 2d + 0.5);
                child.layout(x, y + topOffset, x + measuredWidth, y + topOffset + measuredHeight);
                x += measuredWidth + horizontalSpacing;
            }
        }
    }

    /**
     * Rows built by the latest onMeasure, read by onLayout and getRowCount.
     */
    private List<FlowRow> rows = new ArrayList<>();

    private int horizontalSpacing; // View与View之间的水平距离
    private int verticalSpacing; // 行与行之间的垂直距离

    /**
     * -1 means no limit; any other value caps the rows counted for height and placed in onLayout.
     */
    private int maxLines = -1;
    /**
     * When true, every shown row except the last is widened to fill the width.
     */
    private boolean stretch = true;

    public int getLines() {
        return maxLines;
    }

    public void setLines(int lines) {
        maxLines = lines;
    }

    public int getRowCount() {
        return rows.size();
    }

    public BGAFlowLayout(Context context) {
        this(context, null);
    }

    public BGAFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGAFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initSpacing(context);

        readAttributes(context, attrs);
    }

    private void initSpacing(Context context) {
        horizontalSpacing = dp2px(context, 10);
        verticalSpacing = dp2px(context, 10);
    }

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BGAFlowLayout);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = typedArray.getIndex(i);
            applyAttribute(index, typedArray);
        }
        typedArray.recycle();
    }

    private void applyAttribute(int index, TypedArray typedArray) {
        // 0: 水平间距, 2: 垂直间距, 1: 是否拉伸
        if (index == 0) {
            horizontalSpacing = typedArray.getDimensionPixelOffset(index, horizontalSpacing);
        } else if (index == 2) {
            verticalSpacing = typedArray.getDimensionPixelOffset(index, verticalSpacing);
        }else if (index == 1) {
            stretch = typedArray.getBoolean(index, stretch);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Rows are rebuilt on each measure pass, so results from earlier passes do not pile up.
        rows.clear();

        FlowRow row = new FlowRow(sizeWidth);

        // 分行
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // A child that does not fit closes the current row and starts a fresh one.
            if (!row.tryAdd(child)) {
                rows.add(row);
                row = new FlowRow(sizeWidth);
                row.tryAdd(child);
            }
        }

        // The loop never adds the row it is still filling, so that row is appended here; with no
        // children this adds one empty row.
        if (!rows.contains(row)) {
            rows.add(row);
        }

        // 计算高度
        int height = 0;
        int rowCount = rows.size();
        if (maxLines != -1) {
            rowCount = Math.min(maxLines, rows.size());
        }
        for (int i = 0; i < rowCount; i++) {
            FlowRow eachRow = rows.get(i);
            height += eachRow.lineHeight;

            // Spacing goes only between rows. Example: rows of 40 and 50 with spacing 10 give 100
            // before vertical padding.
            if (i != rowCount - 1) {
                height += verticalSpacing;
            }
        }
        int realHeight;
        // An exact height from the parent wins; otherwise the content height plus vertical padding
        // is used. Width takes the size from the spec whatever its mode.
        if (modeHeight == MeasureSpec.EXACTLY) {
            realHeight = sizeHeight;
        } else {
            realHeight = height + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(sizeWidth, realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        int count = rows.size();
        if (maxLines != -1) {
            count = Math.min(maxLines, rows.size());
        }
        for (int i = 0; i < count; i++) {
            FlowRow row = rows.get(i);
            // The last shown row keeps its natural widths, so a short final row is not spread
            // across the width.
            if (stretch && i != count - 1) {
                row.layoutRow(true, y);
            } else {
                row.layoutRow(false, y);
            }
            // Matches the height sum in onMeasure; the spacing added after the last row is never
            // used.
            y += row.lineHeight + verticalSpacing;
        }
    }
}
