package com.cynovio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 描述:ListView、GridView数据适配器
 */
public class DefaultAdapter<T> extends BaseAdapter {

    /**
     * 上下文对象
     */
    protected Context mContext;

    /**
     * item布局文件
     */
    public int mItemLayoutId;

    /**
     * 数据集合
     */
    protected List<T> mAdapterDatas;

    public Callback<T> mCallback;

    /**
     * 回调函数
     */
    public interface Callback<T> {
        /**
         * 回调设置子视图数据
         * @param holder ViewHolder
         * @param mDatas 数据集合
         * @param position 子视图position
         */
        void setItemData(ViewHolder holder, List<T> mDatas, int position);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param datas 数据集合
     * @param itemLayoutId item布局文件
     * @param callback 回调函数
     */
    public DefaultAdapter(Context context, List<T> datas, int itemLayoutId, Callback<T> callback) {
        // The adapter keeps the caller's list reference, so later changes to that list show up
        // after notifyDataSetChanged.
        this.mContext = context;
        this.mItemLayoutId = itemLayoutId;
        this.mAdapterDatas =  datas;
        this.mCallback = callback;
    }

    public List<T> getDatas() {
        return  mAdapterDatas;
    }

    public void setDatas(List<T> datas) {
        // Only the reference is swapped; the caller must still call notifyDataSetChanged to
        // redraw.
        this.mAdapterDatas =  datas;
    }

    /**
     * 获取条目数量
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return mAdapterDatas != null ? mAdapterDatas.size() : 0;
    }

    /**
     * 获取条目对象
     */
    @Override
    public Object getItem(int position) {
        return  mAdapterDatas != null ? mAdapterDatas.get(position) : null;
    }

    /**
     * 获取条目position
     */
    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids change whenever rows are inserted or removed.
        return position;
    }

    /**
     * 初始化条目
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*获取ViewHolder对象*/
        ViewHolder holder = ViewHolder.getHolder(mContext, convertView, parent, mItemLayoutId);
        /*初始化 (回调)*/
        if (mCallback != null) mCallback.setItemData(holder, mAdapterDatas, position);
        /*返回视图*/
        return holder.getContentView();
    }

    /**
     * 接口，用于更新某一条的视图
     */
    public interface UpdataItem {
        /**
         * 在此方法中更新视图内容
         * @param view 当前可见的，需要更新的子视图
         * @param index 当前视图索引
         */
        void updata(View view, int index);
    }

    /**
     * 更新某一条的视图
     *
     * @param index 要更新View 的 index
     */
    public void updateItemView(AbsListView gridView, int index, UpdataItem update) {
        // Without an update callback there is nothing to apply.
        if(null == update) return;
        //获取当前第一个可见的View 的下标
        int firstIndex = gridView.getFirstVisiblePosition();
        //得到要更新的item的view
        View view = null;
        // getChildAt counts from the first visible row. For example, with firstIndex 10 and index
        // 12 it reads child 2. Rows above or below the screen get no view and are skipped; getView
        // fills them when they scroll in.
        if (index - firstIndex >= 0) view = gridView.getChildAt(index - firstIndex);
        //更新视图
        if (view != null) update.updata(view, index);
    }

}
