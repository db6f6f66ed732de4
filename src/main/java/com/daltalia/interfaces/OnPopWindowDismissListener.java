/*
 * Callback that is told which PopupWindow was dismissed, receiving that window itself.
 */
package com.daltalia.interfaces;

import android.widget.PopupWindow;

/**
 * @Description 创建一个popupwindow被关闭的监听事件
 */
public interface OnPopWindowDismissListener
{
    void onPopWindowDismiss(PopupWindow popupWindow);


}
