/*
 * Formats a price with a yuan sign and two decimals, and sizes only the sign with a span.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.text.DecimalFormat;

/**
 * A price as "￥" plus two decimals ("#0.00", as the app's other price labels): 37.5 reads
 * "￥37.50", 0.5 reads "￥0.50". The "￥" sign is drawn at symbolSize sp; the figures keep the
 * view's own text size.
 */
public class PriceFormatter {

    public static CharSequence format(Context context, double price, int symbolSize) {
        // DecimalFormat rounds half-even, so 0.125 gives "0.12". It also uses the default locale's
        // decimal separator.
        SpannableString text = new SpannableString("￥" + new DecimalFormat("#0.00").format(price));
        // The span covers index 0, the sign alone. true makes the size density-independent pixels.
        text.setSpan(new AbsoluteSizeSpan(symbolSize, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
