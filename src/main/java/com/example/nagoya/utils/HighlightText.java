/*
 * Wraps a text in a SpannableString and colours the first match of a keyword with a colour
 * resource. The same object is built once, highlighted, then read back.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first occurrence of a keyword (e.g. the "【问题】" prefix) in a text with a colour
 * resource; the rest keeps the view's colour. highlight() and build() do the same.
 */
public class HighlightText {
    private final Context context;
    private final String keyword;
    private final int colorRes;
    private final SpannableString spannable;

    public HighlightText(Context context, String text, String keyword, int colorRes) {
        this.context = context;
        this.keyword = keyword;
        this.colorRes = colorRes;
        this.spannable = new SpannableString(text);
    }

    public HighlightText highlight() {
        // Only the first occurrence is coloured; when there is no match the text is left plain.
        int start = spannable.toString().indexOf(keyword);
        if (start >= 0) {
            // The colour comes from a resource lookup, so an invalid colorRes throws
            // Resources.NotFoundException.
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),
                    start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Returns this for chaining. A second call adds another span over the same range.
        return this;
    }

    /**
     * getText and getSpannable return the same live object, so later spans show in both.
     */
    public CharSequence getText() {
        return spannable;
    }

    public SpannableString getSpannable() {
        return spannable;
    }
}
