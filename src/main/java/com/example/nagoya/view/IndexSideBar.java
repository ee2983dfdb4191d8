/*
 * Draws 27 index letters in equal cells down the view and turns the height of a touch into one of
 * them. onTouchEvent updates touchedIndex, the optional popup TextView and the listener, then
 * invalidates so that onDraw recolours the touched letter. Lifting or cancelling clears all three.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter column beside the brand list: A to Z and "#", one above the other. Touching or
 * dragging over it reports the letter under the finger (once per new letter) and shows it in
 * the given TextView, which is hidden again when the finger lifts.
 */
public class IndexSideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterTouchedListener {
        void onLetterTouched(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchedListener listener;
    private TextView selectLetterTextView;
    /**
     * Index of the letter under the finger, or -1 while untouched; onDraw uses it to colour that
     * one letter differently.
     */
    private int touchedIndex = -1;

    public IndexSideBar(Context context) {
        this(context, null);
    }

    public IndexSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, converted with scaledDensity so the letters follow the user's font
        // size setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterTouchedListener(OnLetterTouchedListener listener) {
        this.listener = listener;
    }

    public void setSelectLetterTextView(TextView selectLetterTextView) {
        this.selectLetterTextView = selectLetterTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#27a746") : Color.parseColor("#666666"));
            // ascent() is negative, so this centres the text vertically in its cell. Example: cell
            // 40, ascent -11, descent 3 gives baseline 24 within the cell.
            float baseline = cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch's height proportionally onto the letters. Example: height 540 and y 45
        // give 45 / 540 * 27 = 2.25, so index 2, "C".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A finger dragged above or below the view gives an index out of range; it is pinned to
        // the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of letter is reported, so dragging within one cell calls the
                // listener once.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (selectLetterTextView != null) {
                        selectLetterTextView.setText(LETTERS[index]);
                        selectLetterTextView.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onLetterTouched(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP
                // events that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset to -1 so that touching the same letter again is reported anew.
                touchedIndex = -1;
                if (selectLetterTextView != null) {
                    selectLetterTextView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
