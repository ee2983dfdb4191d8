/*
 * Holds an input filter that removes emoji from the characters being inserted and leaves the text
 * already in the field as it is.
 */
package com.example.nagoya.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class EvaluationInputFilters {

    /**
     * Drops emoji from typed or pasted comment text: characters outside the basic plane
     * (surrogate pairs) and the symbol/dingbat block U+2600 to U+27BF. Other text passes as is.
     */
    public static final InputFilter INPUT_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            // Each char is checked on its own, so both halves of a surrogate pair are dropped.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                    changed = true;
                } else {
                    kept.append(c);
                }
            }
            // null accepts the insertion as typed and keeps its spans; a returned string replaces
            // the inserted range with plain text.
            return changed ? kept.toString() : null;
        }
    };
}
