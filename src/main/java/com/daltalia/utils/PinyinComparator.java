/*
 * Compares LabelInfo names through one China-locale Collator created with each comparator
 * instance.
 */
package com.daltalia.utils;

import com.daltalia.model.LabelInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders labels by name in Chinese (pinyin) collation order.
 */
public class PinyinComparator implements Comparator<LabelInfo> {

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(LabelInfo lhs, LabelInfo rhs) {
        // A null name is compared as the empty string, so labels without a name do not throw.
        return collator.compare(lhs.name == null ? "" : lhs.name, rhs.name == null ? "" : rhs.name);
    }
}
