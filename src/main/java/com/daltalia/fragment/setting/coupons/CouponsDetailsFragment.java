/*
 * Shows the details of one coupon or red packet, passed in the fragment arguments under "details"
 * as a CouponsListItemInfo. loadData binds the views first and then fills them from that object.
 * Code fields such as used, achieveType and type choose which rows are visible and which labels
 * appear. Amounts are cut down to whole numbers, and numeric timestamps are formatted through
 * Tool.getFormatedDateTime. The back button pops the fragment back stack.
 */
package com.daltalia.fragment.setting.coupons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.CouponsListItemInfo;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;

/**
 * 红包,优惠劵 的详情界面
 */
public class CouponsDetailsFragment extends BaseTitleFragment implements
		OnClickListener {

	private Button title_left_btn;
	private TextView tv_state, tv_how_much_money, tv_how_much, tv_unit,
			tv_people;
	private TextView tv_coupon_type, tv_coding, tv_name, tv_conditions,
			tv_money;
	private TextView tv_number, tv_effect_time, tv_failure_time,
			tv_instructions;
	private TextView tv_note, tv_time;
	private LinearLayout time, how_much;
	private View time_view;

	private CouponsListItemInfo info;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savtvInstanceState) {
		return inflater.inflate(R.layout.fragment_coupons_details, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// The order matters because initDatas writes into fields that initViews assigns.
		initViews();// 控件的初始化设置

		initDatas();// 初始化数据

	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {

		// This sits outside the try block, so missing arguments throw here instead of being
		// logged.
		info = (CouponsListItemInfo) getArguments().getSerializable("details");

		getArguments().getBoolean("time");

		// A parse error jumps to the catch, leaving every later row unfilled.
		try {
			if (info != null) {

				String used = info.used;
				// Only used "1" shows the used-time row. usedTime must be numeric text or empty for
				// Long.parseLong.
				if ("1".equals(used)) {

					time.setVisibility(View.VISIBLE);
					time_view.setVisibility(View.VISIBLE);

					String usedTime = MyTextUtils.getString(info.usedTime);

					String usedtime = usedTime.equals("") ? "" : Tool.getFormatedDateTime("yyyy-MM-dd HH:mm", Long.parseLong(usedTime));

					tv_time.setText(usedtime);

				} else {
					time.setVisibility(View.GONE);
					time_view.setVisibility(View.GONE);
					tv_time.setText("");
				}

				// Values other than "1" and "2" leave the unit and condition labels as the layout
				// defines them.
				String achieveType = info.achieveType;// 达成方式（1-达成金额数，2-达成订单数）

				if ("1".equals(achieveType)) {
					tv_unit.setText("元");

					tv_conditions.setText("满多少元使用");
					tv_how_much.setText("满多少元使用");

				} else if ("2".equals(achieveType)) {
					tv_unit.setText("件");

					tv_conditions.setText("满多少件使用");
					tv_how_much.setText("满多少件使用");
				}

				// This runs after the achieveType branch, so type "2" overwrites the condition
				// text set there with the no-condition label and hides the threshold row.
				String type = MyTextUtils.getString(info.type);// 1.满额使用，2.无条件使用

				if (type.equals("1")) {
					how_much.setVisibility(View.VISIBLE);
				} else if (type.equals("2")) {
					tv_conditions.setText("不限条件");

					how_much.setVisibility(View.GONE);

				}

				tv_coupon_type.setText(MyTextUtils.getString(info.typeDesc));// 优惠券类型
																				// 红包/优惠券

				tv_state.setText(MyTextUtils.getString(info.usedDesc));// 优惠劵状态

				String achieve = info.achieve;
				achieve = MyTextUtils.getStringZero(achieve);
				// The parsed double is truncated by the int cast, for example "99.9" gives 99, and
				// text that is not numeric throws into the catch.
				int achi = (int) Double.parseDouble(achieve);

				tv_how_much_money.setText("" + achi);// 满多少钱使用

				tv_people.setText(MyTextUtils.getString(info.retailStoreName));// 赠送人

				tv_coding.setText(MyTextUtils.getString(info.code));// 编码

				tv_name.setText(MyTextUtils.getString(info.name));// 名字

				String money = info.money;
				money = MyTextUtils.getStringZero(money);

				// The same truncation applies to the face value, so "12.5" is shown as 12.
				int moneyd = (int) Double.parseDouble(money);

				tv_money.setText("" + moneyd);// 价格

				// The quantity is always shown as 1.
				tv_number.setText("1");// 数量 固定值

				tv_instructions.setText(MyTextUtils
						.getString(info.sendExplainDesc));// 说明

				// 备注 --如果没有，需要填写为 "--"
				String remark = MyTextUtils.getString(info.remark);
				if (remark.equals("")) {
					remark = "--";
				}
				tv_note.setText(remark);

				// Start and expiry times show the date only; an empty value stays empty instead of
				// being parsed.
				String effectTime = MyTextUtils.getString(info.effectTime);//开始使用时间
				String dueTime = MyTextUtils.getString(info.dueTime);//失效时间
				//格式化
				String starTime = effectTime.equals("") ? "" : Tool.getFormatedDateTime("yyyy-MM-dd", Long.parseLong(effectTime));
				String endTime = dueTime.equals("") ? "" : Tool.getFormatedDateTime("yyyy-MM-dd", Long.parseLong(dueTime));
				
				tv_effect_time.setText(starTime);
				tv_failure_time.setText(endTime);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 控件的初始化设置
	 */
	private void initViews() {
		// Every view field used by initDatas is assigned here; a missing id in the layout would
		// leave a null that fails there.
		title_left_btn = (Button) findView(R.id.title_left_btn);
		tv_state = (TextView) findView(R.id.tv_state);// 优惠劵状态
		tv_how_much_money = (TextView) findView(R.id.tv_how_much_money);// 满多少钱使用
		tv_how_much = (TextView) findView(R.id.tv_how_much);// 满多少钱使用
		tv_unit = (TextView) findView(R.id.tv_unit);// 元/件


		

		tv_people = (TextView) findView(R.id.tv_people);// 赠送人

		tv_coupon_type = (TextView) findView(R.id.tv_coupon_type);
		tv_coding = (TextView) findView(R.id.tv_coding);
		tv_name = (TextView) findView(R.id.tv_name);
		tv_conditions = (TextView) findView(R.id.tv_conditions);
		tv_money = (TextView) findView(R.id.tv_money);
		tv_number = (TextView) findView(R.id.tv_number);
		tv_effect_time = (TextView) findView(R.id.tv_effect_time);
		tv_failure_time = (TextView) findView(R.id.tv_failure_time);
		tv_instructions = (TextView) findView(R.id.tv_instructions);
		tv_note = (TextView) findView(R.id.tv_note);

		tv_time = (TextView) findView(R.id.tv_time);

		time = (LinearLayout) findView(R.id.time);
		time_view = findView(R.id.time_view);

		how_much = (LinearLayout) findView(R.id.how_much);

		title_left_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back simply pops this fragment; nothing is saved, because the screen is read-only.
		case R.id.title_left_btn:
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		default:
			break;
		}

	}

}
