/*
 * Lists the retail stores a coupon can be given to, with pull-to-refresh paging, keyword search
 * and selection of one row. Every load goes through getRetailStoreName, which posts the name, page
 * and store id. A successful response clears the shared list on a refresh or search and then
 * appends the returned rows. On failure, a load-more page counter is stepped back. mPage,
 * isRefresh and isSearch are shared by the refresh, load-more and search handlers and decide which
 * page is sent and whether rows replace or extend the list. Tapping a row passes it to the
 * callback registered with setCallback and pops this screen.
 */
package com.daltalia.fragment.setting.coupons;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.setting.GivingPeopleAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.GivingPeopleInfo;
import com.daltalia.model.GivingPeopleItemInfo;
import com.daltalia.utils.AnimationUtils;
import com.daltalia.utils.AppErrorCodeUtils;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 赠送人列表
 */

public class GivingPeopleFragment extends BaseTitleFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,View.OnClickListener{

    private Button title_left_btn;
    /**
     * Its clicks reach onClick, which has no case for it, so tapping it does nothing.
     */
    public TextView title_right_btn;
    private EditText et_search;
    private BGARefreshLayout refreshLayout;
    private ListView listView;
    private GivingPeopleAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is notified
     * after each response.
     */
    private ArrayList<GivingPeopleItemInfo> list = new ArrayList<>();
    /**
     * Page index sent to the server: reset to 0 by refresh and search, and incremented before each
     * load-more.
     */
    private int mPage = 0;
    /**
     * True when the next response replaces the list, false when it is appended.
     */
    private boolean isRefresh = true;
    /**
     * When true, refresh and load-more reuse the current search text; an empty search sets it back
     * to false.
     */
    private boolean isSearch = false;//判断是否是搜索状态

    private onCallback callback;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_giving_people, null);
        return view;
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        initViews();
        initDatas();
        // First load: page 0 with an empty name.
        getRetailStoreName("");
        AnimationUtils.listViewAnimation(getActivity(), refreshLayout);
    }

    private void initViews() {
        title_left_btn = (Button) findView(R.id.title_left_btn);
        title_right_btn =(TextView)findView(R.id.title_right_btn);
        refreshLayout = (BGARefreshLayout) findView(R.id.refreshLayout);
        listView = (ListView) findView(R.id.listView);
        et_search = (EditText) findView(R.id.et_search);

        title_right_btn.setOnClickListener(this);
        title_left_btn.setOnClickListener(this);
        refreshLayout.setDelegate(this);
    }


    private void initDatas() {
        adapter = new GivingPeopleAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        //搜索键提交
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; other actions return false and fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        String key = et_search.getText().toString().trim();
                        // A blank key shows a toast and sends no request, leaving the current rows
                        // shown.
                        if (key.equals("")){
                            isSearch = false;
                            ToastUtil.shortToast(getActivity(),"请输入搜索内容");
                        }else{
                            isSearch = true;
                            isRefresh = true;
                            // A new search starts again at page 0 with replace mode, so its
                            // results overwrite earlier rows.
                            mPage = 0;
                            getRetailStoreName(key);
                        }
                        // Hides the keyboard for both blank and non-blank searches.
                        softKeyboard();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        //条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row position indexes the list directly, because the adapter is built on
                    // the same list.
                    GivingPeopleItemInfo info = list.get(position);
                    // Without a registered callback a tap does nothing; with one, the choice is
                    // delivered and this screen is popped.
                    if(callback!=null){
                        callback.onPeopleCallback(info);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Even in search mode, a cleared search box reloads with an empty name; for example,
        // searching "a", clearing the box and then pulling down requests page 0 with name "".
        isRefresh = true;
        mPage = 0;
        if(isSearch){
            String key = et_search.getText().toString().trim();
            if (TextUtils.isEmpty(key)){
                getRetailStoreName("");
            }else{
                getRetailStoreName(key);
            }
        }else{
            getRetailStoreName("");
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        isRefresh = false;
        // The page is advanced before the request, for example from 0 to 1; onFailure steps it
        // back, so the next load-more asks for the same page again.
        mPage++;
        if (isSearch){
            String key = et_search.getText().toString().trim();
            if (TextUtils.isEmpty(key)){
                getRetailStoreName("");
            }else{
                getRetailStoreName(key);
            }
        }else{
            getRetailStoreName("");
        }
        // Returning true keeps the load-more indicator until a response ends it.
        return true;
    }

    /**
     * 获取 赠送人 列表
     * @param name
     */
    private void getRetailStoreName(String name) {
        AjaxParams params = new AjaxParams();
        params.put("name",name);
        params.put("page",mPage+"");
        params.put("page",mPage+"");
        // Store id comes from the app-wide store info, as on the coupon management screen.
        params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);

        FinalHttp http = new FinalHttp();
        http.addHeader("Authorization","Bearer "+ MyApp.getInstance().token);
        http.post("http://api.veggie-hub.example/store/retailStoreNameList.do", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("====="+"获取赠送人列表失败======"+t);
                // Rolls back only load-more pages above 0, so a failed page 1 returns to 0;
                // refresh already uses page 0.
                if (!isRefresh && mPage > 0){
                    mPage--;
                }
                dismissMyDialog();
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                System.out.println("====="+"获取赠送人列表成功======"+t);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<GivingPeopleInfo>>(){}.getType();
                    BasicAllResponseInfo<GivingPeopleInfo> responseInfo = gson.fromJson(t.toString(), type);

                    // Called before the success check, so it sees both successful and unsuccessful
                    // responses.
                    AppErrorCodeUtils.errorCode(getActivity(),responseInfo.code,responseInfo.msg);
                    //成功，获取列表
                    if (responseInfo.success){
                        GivingPeopleInfo peopleInfo = responseInfo.obj;
                        // Rows are cleared only when the response carries a list; a refresh whose
                        // list is null keeps the old rows.
                        if (peopleInfo.list !=null){
                            if (isRefresh)
                                list.clear();

                            for(GivingPeopleItemInfo info : peopleInfo.list){
                                list.add(info);
                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }finally{
                    dismissMyDialog();
                    adapter.notifyDataSetChanged();
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_btn:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    /**
     * 关闭软键盘
     */
    public void softKeyboard(){
        // If no view has focus, getCurrentFocus returns null and the resulting exception is
        // swallowed, leaving the keyboard as it is.
        try{
            InputMethodManager imm = (InputMethodManager) et_search.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }catch(Exception e){
        }
    }


    /**
     * 当 赠送人 选择后
     * @param callback
     */
    public void setCallback(onCallback callback) {
        // Must be set before the user taps a row, or the selection is ignored.
        this.callback = callback;
    }

    /**
     * Receives the chosen store row just before this screen is popped.
     */
    public interface onCallback{
       public void onPeopleCallback(GivingPeopleItemInfo info);
    }
}
