/*
 * Shows a reorderable list of product sort entries. A touch down on a row's sort icon asks
 * OnStartDragListener to start a drag. onItemMove and onItemDismiss then edit mData and notify the
 * RecyclerView. onItemClear serialises the list to JSON and passes it to ProductSortCallBack. One
 * list object is shared by reference between the adapter, every holder and getReturnList, and
 * addList swaps it for another.
 */
package com.daltalia.adapter.product;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.fragment.product.helper.ItemTouchHelperAdapter;
import com.daltalia.fragment.product.helper.ItemTouchHelperViewHolder;
import com.daltalia.fragment.product.helper.OnStartDragListener;
import com.daltalia.interfaces.ProductSortCallBack;
import com.daltalia.main.R;
import com.daltalia.model.ProductSortInfo;
import com.daltalia.utils.ResolveJsonHelper;

import java.util.ArrayList;
import java.util.Collections;

public class SortRecyclerViewAdapter extends
		RecyclerView.Adapter<SortRecyclerViewAdapter.ItemViewHolder>
		implements ItemTouchHelperAdapter {

	private ArrayList<ProductSortInfo> mData;
	private OnStartDragListener mDragStartListener;
	private Context mContext;
	private ProductSortCallBack callBack;

	public SortRecyclerViewAdapter(Context context, OnStartDragListener dragStartListener, ProductSortCallBack callBack,
			ArrayList<ProductSortInfo> data) {
		mContext = context;
		mData = data;
		mDragStartListener = dragStartListener;
		this.callBack = callBack;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(
				parent.getContext()).inflate(R.layout.item_rv_sort, parent, false);
		// Each holder keeps the list reference that is current when it is last bound. onItemClear
		// serialises that list.
		ItemViewHolder itemViewHolder = new ItemViewHolder(view, callBack, mData);
		return itemViewHolder;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public void addList(ArrayList<ProductSortInfo> li_content) {
		// The new list is stored by reference, not copied; holders pick it up only when they are
		// bound again.
		this.mData = li_content;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, int position) {
		holder.textView.setText(mData.get(position).name);
		// Without this, a recycled holder created before addList would keep serialising the
		// replaced list.
		holder.data = mData;

		// 按下排序图标时开始拖动
		holder.iv_sorticon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN starts a drag; moves and releases fall through untouched.
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					mDragStartListener.onStartDrag(holder);
				}
				// Returning false leaves the event unconsumed, so other touch handling on the icon
				// still runs.
				return false;
			}
		});

	}

	@Override
	public void onItemDismiss(int position) {
		// The same index is removed and then notified, which keeps the list and the RecyclerView
		// in step.
		mData.remove(position);
		notifyItemRemoved(position);
		System.out.println("onItemDismiss======");
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// The item is taken out and reinserted, so the list matches the notified move for any span.
		mData.add(toPosition, mData.remove(fromPosition));
		// Moving 0 to 2 on [A,B,C]: remove(0) yields A and leaves [B,C], then add(2, A) gives
		// [B,C,A], matching the notified move.
		notifyItemMoved(fromPosition, toPosition);
		System.out.println("onItemMove======");
		// Returning true reports the move as accepted.
		return true;
	}

	/**
	 * Returns the live list, so later drags also change what the caller holds, and caller edits
	 * change the adapter's data.
	 */
	public ArrayList<ProductSortInfo> getReturnList() {
		return this.mData;
	}

	/**
	 * Static, so it holds no adapter reference and receives the callback and the list through its
	 * constructor and field.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder
			implements ItemTouchHelperViewHolder{

		ProductSortCallBack mCallBack;
		ArrayList<ProductSortInfo> data;
		public final TextView textView;
		public final ImageView iv_sorticon;

		public ItemViewHolder(View itemView, ProductSortCallBack callBack,ArrayList<ProductSortInfo> data ) {
			super(itemView);
			this.mCallBack = callBack;
			this.data = data;
			textView = (TextView) itemView.findViewById(R.id.tv_product);
			iv_sorticon=(ImageView) itemView.findViewById(R.id.iv_sorticon);
			System.out.println("onItem====ItemViewHolder============");
		}

		@Override
		public void onItemSelected() {
			// Light grey marks the active row; onItemClear sets it back to white.
			itemView.setBackgroundColor(Color.LTGRAY);		
			System.out.println("onItem====onItemSelected============");
		}

		@Override
		public void onItemClear() {		
			itemView.setBackgroundColor(Color.WHITE);
			System.out.println("onItem====onItemClear============");
			// The whole list is serialised, not just this row, so the callback receives the
			// complete order at the time of the call.
			String json = ResolveJsonHelper.ObjectToJson(data);
			System.out.println("onItem====data============" +data);
			mCallBack.sortCallBack(json);
		}
		/**
		 * Replaces the callback that onItemClear will use from now on.
		 */
		public void setSortListener(ProductSortCallBack callBack){
			this.mCallBack = callBack;
		}
	}

}
