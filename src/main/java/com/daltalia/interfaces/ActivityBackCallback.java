package com.daltalia.interfaces;

import android.view.KeyEvent;

/**
 * Lets a fragment handle the Back key of its host activity; returning true consumes the key.
 */
public interface ActivityBackCallback {

    boolean onKeyBackDown(int keyCode, KeyEvent event);

}
