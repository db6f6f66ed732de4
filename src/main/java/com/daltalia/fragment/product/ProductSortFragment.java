/*
 * Shows a store's products in a draggable list so they can be put in a manual order, and sends the
 * new order to the server. When the view is created, loadData fetches a page of products and
 * appends them to data, which the adapter shares. The first successful load builds the adapter and
 * the ItemTouchHelper. Pulling to refresh clears the list and reloads the first page. Scrolling to
 * the end loads the next page while loadMore is set. The adapter reports a reorder through
 * sortCallBack, which uploads it. The title button closes the activity and, if any upload
 * succeeded, raises a React Native event.
 */
package com.daltalia.fragment.product;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.product.SortRecyclerViewAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.fragment.product.helper.OnStartDragListener;
import com.daltalia.fragment.product.helper.SimpleItemTouchHelperCallback;
import com.daltalia.interfaces.ProductSortCallBack;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.OrderProductSortInfo;
import com.daltalia.model.ProductSortInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Takes on four roles. It starts drags for the adapter, handles clicks, is the Handler callback,
 * and receives sort strings from the adapter.
 */
public class ProductSortFragment extends Fragment implements OnStartDragListener, View.OnClickListener, Handler.Callback, ProductSortCallBack {
    private View rootView;
    private View mFailure;
    /**
     * Read from the hosting activity's "TYPE" intent extra and sent unchanged as the "type"
     * parameter of both the list request and the sort upload.
     */
    private String     type;
    private RecyclerView recyclerView;
    private Button       mProductsort_title_left_btn;
    private View           mView;
    private SwipeRefreshLayout mSwipe_refresh;
    private SortRecyclerViewAdapter adapter;
    /**
     * Rows gathered across all loaded pages; this same list is handed to the adapter when it is
     * built, and a pull-to-refresh clears it.
     */
    private ArrayList<ProductSortInfo> data;
    /**
     * Holds the most recent loading dialog; each request that shows one replaces it, and the
     * request callbacks dismiss it.
     */
    private Dialog dialog;
    /**
     * Created in onAttach; showMessage posts its toasts through it, so they run on the thread that
     * attached the fragment.
     */
    private Handler handler;
    //标记是否需要更多加载
    private boolean loadMore;
    /**
     * The page last sent to the server. A fresh load copies currentPage into it and a load-more
     * adds one. A failed load-more subtracts it back, so the next scroll retries the same page: 2
     * becomes 3 on request, then 2 again on failure.
     */
    private Integer markPage;//请求的页码
    /**
     * Starting page for fresh loads; it is not reassigned anywhere in this class.
     */
    private Integer currentPage = 0;

    private ItemTouchHelper mItemTouchHelper;
    private ImageView load_image;
    private TextView load_prompt;
    /**
     * Set by the first successful sort upload and read when the title button closes the screen.
     */
    private boolean isSortSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMore = false;
        // Runs before any view exists, so the type is known before onViewCreated triggers the
        // first load.
        type = getActivity().getIntent().getStringExtra("TYPE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because both findView overloads search inside it.
        rootView = inflater.inflate(R.layout.fragment_handsort_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new empty list each time the view is created, before initView wires listeners that
        // clear and read it.
        data = new ArrayList<>();
        initView();
        loadData(true, false);
    }

    /**
     * isNeedLoading decides whether a loading dialog is shown, and isLoadMore decides between the
     * next page and the starting page.
     */
    private void loadData(final boolean isNeedLoading, final boolean isLoadMore) {
        try {
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            // Requests are made only when store info exists with status "1"; otherwise the else
            // branch just updates the empty-state views.
            if(storeInfo != null && "1".equals(storeInfo.status)){
                if (isNeedLoading) {
                    dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
                    dialog.show();
                }
                if (isLoadMore) {
                    markPage++;
                } else {
                    markPage = currentPage;
                }
                MyApp app = MyApp.getInstance();
                if (app == null) {
                    return;
                }
                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", app.storeInfo.supplyStoreId);
                params.put("type", type);
                // The page number goes out as a string, for example "0" on a first load.
                params.put("page" , "" + markPage);
                String url = "https://api.example/product/manualSortingList.do";
                FinalHttp fh = new FinalHttp();
                // The stored token is trimmed before being sent as a Bearer Authorization header.
                fh.addHeader("Authorization", "Bearer "+ MyApp.getInstance().token.trim());
                fh.post(url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        try {
                            if(ProductSortFragment.this.isAdded()){
                                showMessage(getString(R.string.request_failure));
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Undoes the increment made above, so markPage again names the last
                            // page that loaded.
                            if (isLoadMore) {
                                markPage--;
                            }
                            failLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(final String t) {
                        super.onSuccess(t);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BasicAllResponseInfo<OrderProductSortInfo>>() {}.getType();
                            BasicAllResponseInfo<OrderProductSortInfo> responseInfo = gson.fromJson(t, type);
                            if (responseInfo.success) {
                                OrderProductSortInfo orderProductSortInfo = responseInfo.obj;
                                 ArrayList<ProductSortInfo> list_info = orderProductSortInfo.list;
                                // A missing list adds nothing, but the code below still runs.
                                if(list_info != null){
                                    data.addAll(list_info);
                                }
                                // Nothing loaded at all, even after this response, so the empty
                                // prompt is shown.
                                if(data.size() == 0){
                                    failLoading();
                                }
                                // A page of 10 or more rows is taken to mean more may follow. A
                                // page of 7 clears loadMore, and scroll-triggered loads stop.
                                if (list_info != null && list_info.size() >= 10) {
                                    loadMore = true;
                                } else {
                                    loadMore = false;
                                }
                                // The first success builds the adapter, layout manager, decoration
                                // and drag helper. Later successes only refresh the adapter, so
                                // the decoration and touch helper are attached once.
                                if(adapter == null){
                                    adapter = new SortRecyclerViewAdapter(getActivity(), ProductSortFragment.this, ProductSortFragment.this, data);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.addItemDecoration(new RecyclerViewItemDecoration());
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
                                    mItemTouchHelper = new ItemTouchHelper(callback);
                                    mItemTouchHelper.attachToRecyclerView(recyclerView);
                                }else{
                                    adapter.addList(data);
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                // Server-side failure: the page counter is rolled back, the code
                                // and message go to AppErrorCodeUtils, and the message is also
                                // toasted.
                                if (isLoadMore) {
                                    markPage--;
                                }
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                                showMessage("" + responseInfo.msg);
                                failLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            // Runs after success, error or a parse exception, so the dialog never
                            // stays open after a response.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }else{
                // Same view logic as failLoading, used when the store is not active and no request
                // is sent.
                if(data.size() <= 0){
                    mFailure.setVisibility(View.GONE);
                    mView.setVisibility(View.VISIBLE);
                }else{
                    mView.setVisibility(View.GONE);
                    mFailure.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void failLoading() {
        // The prompt view appears only when no rows are loaded; the failure view is hidden in both
        // branches.
        if(data.size() <= 0){
            mFailure.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
        }else{
            mView.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    private void initView() {
        recyclerView = findView(R.id.rv_content);
        mProductsort_title_left_btn = findView(R.id.productsort_title_left_btn);
        mSwipe_refresh = findView(R.id.layout_swipe_refresh);
        mView = findView(R.id.prompt);
        load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
        load_image = (ImageView) mView.findViewById(R.id.load_image);
        mFailure = findView(R.id.failure);
        mFailure.setOnClickListener(this);
        mProductsort_title_left_btn.setOnClickListener(this);
        mSwipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the reload start from an empty list at the starting page.
                // The swipe spinner is stopped at once, while the loading dialog shows the
                // progress.
                data.clear();
                loadData(true, false);
                mSwipe_refresh.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                 int visibleItemCount = recyclerView.getChildCount();
                // Loads the next page only once scrolling has stopped, the last item is visible,
                // rows are attached, and the previous page was full.
                if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition == (totalItemCount - 1) && visibleItemCount > 0) {
                    loadData(true, true);
                }
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is created on the first successful load, and the adapter calls this to
        // begin dragging a row.
        mItemTouchHelper.startDrag(viewHolder);
    }
    // 根据ID在内嵌入的布局里面查控件
    public <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public <T extends View> T findView(String tag) {
        // Like the id version, this returns null if the view has not been inflated yet.
        return rootView == null ? null : (T) rootView.findViewWithTag(tag);
    }
    @Override
    public void onClick(View v) {
        // Only the title button has a case, so a click on the failure view falls through the
        // switch without effect.
        switch (v.getId()) {
            case R.id.productsort_title_left_btn:
                if(adapter != null){
                    ArrayList<ProductSortInfo> returnList = adapter.getReturnList();
                    for (ProductSortInfo info: returnList) {
                    }
                }
                 if(isSortSuccess){
                    // Sent to the React Native context only if at least one sort upload succeeded
                    // during this screen's life; the activity closes either way.
                    RNtoAndroid.sendEvent(MyApp.getInstance().reactContext, "productSortSuccess", null);//刷新页面
                }
                getActivity().finish();
                break;
        }
    }
    public void showMessage(final String message) {
        // Posting through the handler lets the network callbacks call this without touching the
        // toast directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A message exactly equal to this literal is not shown as a toast. Every other
                // message, including an empty one, is passed through MyTextUtils.getString while
                // the fragment still has an activity.
                if(!"失效令牌".equals(message) && getActivity() != null){
                    Toast.makeText(getActivity(), MyTextUtils.getString(message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here rather than in onCreate, so it exists before any request can call
        // showMessage.
        handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message; nothing is handled here.
        return false;
    }

    @Override
    public void sortCallBack(String sortStr) {
        // The adapter hands over the new order as a string, and it is uploaded with a loading
        // dialog.
        setSortData(true, sortStr);
    }

    /**
     * Mirrors loadData's store check, dialog and auth header, but sends the order once with no
     * paging or list update.
     */
    private void setSortData(boolean isNeedLoading, final String sortData) {
        try {
            UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
            if(storeInfo != null && "1".equals(storeInfo.status)){
                if (isNeedLoading) {
                    dialog = DialogManager.getBufferDialog(getActivity(), getActivity().getString(R.string.request_loading));
                    dialog.show();
                }
                MyApp app = MyApp.getInstance();
                if (app == null) {
                    return;
                }
                AjaxParams params = new AjaxParams();
                params.put("supplyStoreId", app.storeInfo.supplyStoreId);
                params.put("type", type);
                // The sort string is passed through as the "list" parameter exactly as the adapter
                // built it.
                params.put("list", sortData);
                String url = "https://api.example/product/manualSortingSupplyProduct.do";
                FinalHttp fh = new FinalHttp();
                fh.addHeader("Authorization", "Bearer "+ MyApp.getInstance().token.trim());
                fh.post(url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        try {
                            if(ProductSortFragment.this.isAdded()){
                                showMessage(getString(R.string.request_failure));
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(final String t) {
                        super.onSuccess(t);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BasicAllResponseInfo<OrderProductSortInfo>>() {}.getType();
                            BasicAllResponseInfo<OrderProductSortInfo> responseInfo = gson.fromJson(t, type);
                            if (responseInfo.success) {
                                // Success sets a static flag on AllProductManageFragment and marks
                                // this screen, so closing it sends the refresh event.
                                AllProductManageFragment.sortShow = true;
                                isSortSuccess = true;//标签排序成功
                            }else {
                                AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                                showMessage("" + responseInfo.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }else{
                // Reached when the store is not active, so no upload is sent.
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
