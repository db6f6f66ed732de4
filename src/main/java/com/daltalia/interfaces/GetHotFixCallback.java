package com.daltalia.interfaces;

/**
 * 在获取热修补参数时的访问的接口
 */
public interface GetHotFixCallback {
    /**
     * 成功回调
     */
    public void onHotFixSuccess(Object response);

    /**
     * 失败回调
     */
    public void onHotFixFailure(String... msg);


}
