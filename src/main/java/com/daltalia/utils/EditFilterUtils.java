package com.daltalia.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Input filters for number fields. Each call replaces the filter set by an earlier call on the
 * same field (list rows are rebound) and keeps the field's other filters, e.g. maxLength.
 */
public class EditFilterUtils {

    /** Stock counts: digits only (callers parse them with Integer.parseInt). */
    public static void onFilter(EditText editText) {
        set(editText, new NumberFilter(null));
    }

    /** Only the given characters can be typed or pasted; others are dropped. */
    public static void onFilterAddSubtract(EditText editText, char[] allowed) {
        set(editText, new NumberFilter(allowed));
    }

    private static void set(EditText editText, NumberFilter filter) {
        List<InputFilter> filters = new ArrayList<InputFilter>();
        for (InputFilter f : editText.getFilters()) {
            if (!(f instanceof NumberFilter)) {
                filters.add(f);
            }
        }
        filters.add(filter);
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    private static class NumberFilter implements InputFilter {
        private final char[] allowed;

        NumberFilter(char[] allowed) {
            this.allowed = allowed == null ? null : Arrays.copyOf(allowed, allowed.length);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (allowed == null) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                return result.matches("\\d*") ? null : "";
            }
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                for (char a : allowed) {
                    if (a == c) {
                        kept.append(c);
                        break;
                    }
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    }
}
