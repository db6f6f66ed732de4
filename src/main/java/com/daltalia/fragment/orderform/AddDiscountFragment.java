/*
 * Lets the user enter per-item discounts for an order and uploads them. The order given to the
 * constructor supplies the items for the discount adapter. Each edit calls editedInfo, which
 * recomputes the totals and copies the edited rebate onto the matching item. Confirm uploads only
 * when some item has a non-zero rebate, posting the list as JSON with the store and order ids. On
 * success the optional DiscountCallback gets the order and the fragment pops itself off the back
 * stack.
 */
package com.daltalia.fragment.orderform;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.orderform.OrderFormDiscountItemAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.OrderFormBigInfo;
import com.daltalia.model.OrderFormDetailInfo;
import com.daltalia.myview.NoScrollListView;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.ResolveJsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddDiscountFragment extends BaseTitleFragment implements OrderFormDiscountItemAdapter.EditedListener
{
	Button confirm;
	TextView tv_paid;
	TextView tv_calculation;

	NoScrollListView mListView;

	OrderFormDiscountItemAdapter adapter;

	/**
	 * Optional; set through setDiscountCallback and notified only after a successful upload.
	 */
	DiscountCallback discountCallback;
	
	
	public AddDiscountFragment() {
	}
	
	/**
	 * With the no-argument constructor bigInfo stays null, so loadData builds no adapter and never
	 * runs calculation.
	 */
	public AddDiscountFragment(OrderFormBigInfo bigInfo) {
		this.bigInfo = bigInfo;
	}
	
	OrderFormBigInfo bigInfo;
    
    /**
     * Assigned only in editedInfo, so until the first edit it is null and confirm shows the
     * no-discount toast.
     */
    List<OrderFormDetailInfo> items;
	
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_add_discount, null);
	}

	
	@Override
	public void loadData(Bundle savedInstanceState, View... view)
	{
		titleView.setTitleText("优惠折扣");
		mListView = (NoScrollListView) findView(R.id.listView);
		confirm = (Button) findView(R.id.confirm);
		tv_paid = (TextView) findView(R.id.tv_paid);
		tv_calculation=(TextView) findView(R.id.tv_calculation);
		//返回
		titleView.setLeftButtonListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		
		if (bigInfo != null) {
			
			calculation();
			
			List<OrderFormDetailInfo> items = bigInfo.items;

			if (adapter == null)
			{
				// Built once and registered with this fragment as its edit listener.
				adapter = new OrderFormDiscountItemAdapter(getActivity(), items);
				adapter.setListener(this);
				mListView.setAdapter(adapter);

			}

			adapter.notifyDataSetChanged();
		}
		
		confirm.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(items==null||items.size()==0){
					Toast.makeText(getActivity(), "你还未填写折扣金额!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				boolean isUpload=false;
				
				// An upload needs at least one item whose rebateMoney is not null, "0" or "0.0";
				// for example rebates "0" and "5" give one qualifying item.
				for(OrderFormDetailInfo item:items){
					
					if (item.rebateMoney == null || item.rebateMoney.equals("0.0")||item.rebateMoney.equals("0")) {
						continue;
					}
					
					isUpload=true;
				}
				
				if (isUpload) {
					try
					{
						upload();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(getActivity(), "你还未填写折扣金额!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * Each string goes through MyTextUtils.getStringZero before Double.parseDouble. sum adds
	 * rebateMoney minus localRebateMoney, paid is expectReceiveMoney minus sum, and
	 * currentDiscount is the subtotal total minus paid. For example, subtotal 100, local rebate 0,
	 * rebate 10 and expectReceiveMoney 100 give paid 90 and discount 10.
	 */
	private void calculation(){
		double sum= 0.0; 
		double paid=0;
		double calculation=0.0;
		double currentDiscount=0.0;
		
		List<OrderFormDetailInfo> li_content=bigInfo.items;
		for(OrderFormDetailInfo item:li_content){
			
			String local=MyTextUtils.getStringZero(item.localRebateMoney);
			String old=MyTextUtils.getStringZero(item.subtotal);
			String current=MyTextUtils.getStringZero(item.rebateMoney);
			
			double oldDouble=Double.parseDouble(old);
			double localDouble=Double.parseDouble(local);
			double currentDouble=Double.parseDouble(current);
			
			
			// 折扣总金额
			sum=sum + ( currentDouble-localDouble );
			
			// 预收款(支付金额)
			double bigInfoDouble=Double.parseDouble(MyTextUtils.getStringZero(bigInfo.expectReceiveMoney));
			paid=bigInfoDouble-sum;
			
			
			// 原价统计
			calculation= calculation + oldDouble;
			
			// 当前折扣
			currentDiscount =calculation-paid; 
			
			
			// The text views are rewritten on each pass, so the totals after the last item are
			// what stays shown.
			tv_paid.setText(paid+"");
			// Shows the subtotal total followed by the discount in green, with a minus sign in
			// front.
			tv_calculation.setText(Html.fromHtml(calculation+"<font color = \"#30C261\"> -"+currentDiscount+"</font>"));
			
			
		}
		
	}
	
	/**
	 * 保存优惠折扣
	 */
	private void upload(){
		
		AjaxParams params = new AjaxParams();
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		params.put("retailOrderId", bigInfo.retailOrderId);
		
		System.out.println("======items======"+items);
		params.put("list", ResolveJsonHelper.ObjectToJson(items));
		
		showLoadingDialog();
		FinalHttp fh = new FinalHttp();
		// The token is trimmed and sent as a Bearer Authorization header.
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
		fh.post("https://api.example/order/addOrderProductRebate.do", params, new AjaxCallBack<Object>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				
				if (isAdded())
				{
					showMessage("请求失败,请稍后再试");
				}
				dismissMyDialog();
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				try
				{
					
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo<String>>()
					{
					}.getType();
					// Parsed with Gson into BasicAllResponseInfo<String>; msg is shown either way,
					// and parse errors are only printed.
					BasicAllResponseInfo<String> responseInfo = gson.fromJson(t.toString(), type);

					if (isAdded())
					{
						showMessage(responseInfo.msg);
					}

					if (responseInfo.success)
					{
						if (discountCallback!=null) {
							discountCallback.onDiscountCallback(bigInfo);
						}
						
						getActivity().getSupportFragmentManager().popBackStack();
						
					}else{

						// Unsuccessful responses go to the shared error-code handler.
						AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The loading dialog is dismissed on success, and onFailure dismisses it too.
					dismissMyDialog();
				}
			}
		});

	}


	@Override
	public void editedInfo(OrderFormDetailInfo orderFormDetailInfo, int position)
	{
		
		items = bigInfo.items;

		
		// 重新计算
		calculation();
		
		for(OrderFormDetailInfo item:items){
			
			
			// Items are matched by supplyProductId, and every match gets the edited rebateMoney.
			if (item.supplyProductId.equals(orderFormDetailInfo.supplyProductId)) {
				
				item.rebateMoney = orderFormDetailInfo.rebateMoney;
				
			}
			
		}
		
	}


	public DiscountCallback getDiscountCallback()
	{
		return discountCallback;
	}

	public void setDiscountCallback(DiscountCallback discountCallback)
	{
		this.discountCallback = discountCallback;
	}


	/**
	 * The callback gets the same OrderFormBigInfo instance that was passed to the constructor.
	 */
	public static interface DiscountCallback
	{
		void onDiscountCallback(OrderFormBigInfo orderFormDetailInfo);
	}

}
