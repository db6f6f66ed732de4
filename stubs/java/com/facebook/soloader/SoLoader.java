// Stand-in for com.facebook.soloader.SoLoader (loads React Native's native .so libraries; there are none on the JVM).
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
