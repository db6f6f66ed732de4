/*
 * Callback that receives a sort result as a string index.
 */
package com.daltalia.interfaces;

public interface ProductSortCallBack {

    void sortCallBack(String index);

}
