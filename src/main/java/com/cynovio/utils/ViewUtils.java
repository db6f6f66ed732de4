/*
 * Looks up a child view and casts it to whatever type the caller expects.
 */
package com.cynovio.utils;

import android.view.View;

public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
