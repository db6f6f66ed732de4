/*
 * Hooks a view holder implements for being selected and later cleared.
 */
package com.daltalia.fragment.product.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
