package com.daltalia.interfaces;

/**
 * Description: 商品信息编辑后保存成功后返回的接口
 */

public interface EditCallBack {
    //商品编辑保存成功后的回调
    void onEditCallBack(boolean isEdit);
}
