/*
 * Shows a fixed list of eleven question rows; tapping a row shows or hides its answer text, and a
 * small arrow turns to mark the state. initViews inflates the layout, then loadData looks up every
 * row, arrow and answer by id, fills in the answer texts and makes this fragment the one click
 * listener for the back button and all rows. onClick maps the tapped row's id to the answer and
 * arrow with the same letter, so every view must be found in loadData before a tap can be handled.
 * The back button closes the whole hosting activity.
 */
package com.daltalia.fragment.platformservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;

/**
 * Keeps no open or closed flags of its own; the visibility of each answer text is the only state.
 */
public class CommonProblemFragment extends BaseTitleFinishFragment implements View.OnClickListener {

	/**
	 * Back button; its click finishes the activity rather than popping a fragment.
	 */
	private Button mProblem_title_left_btn;
	/**
	 * Tappable rows a to k; each letter ties one row to one arrow and one answer text, and onClick
	 * depends on that pairing.
	 */
	private RelativeLayout mLine_problema;
	private RelativeLayout mLine_problemb;
	private RelativeLayout mLine_problemc;
	private RelativeLayout mLine_problemd;
	private RelativeLayout mLine_probleme;
	private RelativeLayout mLine_problemf;
	private RelativeLayout mLine_problemg;
	private RelativeLayout mLine_problemh;
	private RelativeLayout mLine_problemi;
	private RelativeLayout mLine_problemj;
	private RelativeLayout mLine_problemk;

	/**
	 * Arrow icons turned by animationIvOpen and animationIvClose; their angle is kept only by the
	 * animation's fill-after setting, not by any stored field.
	 */
	private ImageView mImg_arrowa;
	private ImageView mImg_arrowb;
	private ImageView mImg_arrowc;
	private ImageView mImg_arrowd;
	private ImageView mImg_arrowe;
	private ImageView mImg_arrowf;
	private ImageView mImg_arrowg;
	private ImageView mImg_arrowh;
	private ImageView mImg_arrowi;
	private ImageView mImg_arrowj;
	private ImageView mImg_arrowk;

	/**
	 * Answer texts; whether each is GONE decides what the next tap on its row does.
	 */
	private TextView mTv_test_a;
	private TextView mTv_test_b;
	private TextView mTv_test_c;
	private TextView mTv_test_d;
	private TextView mTv_test_e;
	private TextView mTv_test_f;
	private TextView mTv_test_g;
	private TextView mTv_test_h;
	private TextView mTv_test_i;
	private TextView mTv_test_j;
	private TextView mTv_test_k;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the layout's root element are not
		// applied by this call.
		return inflater.inflate(R.layout.fragment_commonproblem_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// Each cast assumes the layout declares the id with the matching widget type; a mismatch
		// fails here with a ClassCastException.
		mProblem_title_left_btn = (Button) findView(R.id.problem_title_left_btn);

		mLine_problema = (RelativeLayout) findView(R.id.line_problema);
		mLine_problemb = (RelativeLayout) findView(R.id.line_problemb);
		mLine_problemc = (RelativeLayout) findView(R.id.line_problemc);
		mLine_problemd = (RelativeLayout) findView(R.id.line_problemd);
		mLine_probleme = (RelativeLayout) findView(R.id.line_probleme);
		mLine_problemf = (RelativeLayout) findView(R.id.line_problemf);
		mLine_problemg = (RelativeLayout) findView(R.id.line_problemg);
		mLine_problemh = (RelativeLayout) findView(R.id.line_problemh);
		mLine_problemi = (RelativeLayout) findView(R.id.line_problemi);
		mLine_problemj = (RelativeLayout) findView(R.id.line_problemj);
		mLine_problemk = (RelativeLayout) findView(R.id.line_problemk);

		mTv_test_a = (TextView) findView(R.id.tv_test_a);
		mTv_test_b = (TextView) findView(R.id.tv_test_b);
		mTv_test_c = (TextView) findView(R.id.tv_test_c);
		mTv_test_d = (TextView) findView(R.id.tv_test_d);
		mTv_test_e = (TextView) findView(R.id.tv_test_e);
		mTv_test_f = (TextView) findView(R.id.tv_test_f);
		mTv_test_g = (TextView) findView(R.id.tv_test_g);
		mTv_test_h = (TextView) findView(R.id.tv_test_h);
		mTv_test_i = (TextView) findView(R.id.tv_test_i);
		mTv_test_j = (TextView) findView(R.id.tv_test_j);
		mTv_test_k = (TextView) findView(R.id.tv_test_k);

		// Answer texts are set in code, not in the layout; each text goes with the row of the same
		// letter.
		mTv_test_a
				.setText("*点击平台服务->打印服务->打印教程便可查看详细的打印标签教程");
		mTv_test_b
				.setText("*现阶段打印防水标签0.15元/张，打印不防水标签0.10元/张，根据市场业务或者物价上涨等其它原因，打印标签价格会打印标签价格会有波动");
		mTv_test_c
				.setText("*在打印过程中，由于打印机缺纸、卡纸或者打印机故障，导致部分或者全部标签未打印，可在打印记录中该张订单的订单详情内，点击申请售后填写申请售后信息。提交申请售后信息后，绿野平台将会在申请后5个工作日内处理申请售后问题");
		mTv_test_d.setText("*申请售后便是在打印过程中出现异常问题导致部分或者全部标签未打印，提供给用户一个申请售后赔偿的渠道");
		mTv_test_e
				.setText("*平台处理申请售后订单将会在我的消息推送订单消息，提示用户该申请售后订单已处理，可点击进入申请售后的订单查看处理结果");
		mTv_test_f.setText("*我的钱包暂时只有充值功能，不能提现或者转账");
		mTv_test_g.setText("*不能帮别的账户进行充值操作");
		mTv_test_h.setText("*充值金额没有上限");
		mTv_test_i.setText("*确认打印标签订单后，生成订单时将扣除订单相应的费用");
		mTv_test_j.setText("*平台服务->我的钱包->账单明细");
		mTv_test_k.setText("*平台暂时仅支持支付宝充值");

		mImg_arrowa = (ImageView) findView(R.id.img_arrowa);
		mImg_arrowb = (ImageView) findView(R.id.img_arrowb);
		mImg_arrowc = (ImageView) findView(R.id.img_arrowc);
		mImg_arrowd = (ImageView) findView(R.id.img_arrowd);
		mImg_arrowe = (ImageView) findView(R.id.img_arrowe);
		mImg_arrowf = (ImageView) findView(R.id.img_arrowf);
		mImg_arrowg = (ImageView) findView(R.id.img_arrowg);
		mImg_arrowh = (ImageView) findView(R.id.img_arrowh);
		mImg_arrowi = (ImageView) findView(R.id.img_arrowi);
		mImg_arrowj = (ImageView) findView(R.id.img_arrowj);
		mImg_arrowk = (ImageView) findView(R.id.img_arrowk);

		// Only the back button and the rows get the listener, so taps on the arrows or the texts
		// themselves never reach onClick.
		mProblem_title_left_btn.setOnClickListener(this);
		mLine_problema.setOnClickListener(this);
		mLine_problemb.setOnClickListener(this);
		mLine_problemc.setOnClickListener(this);
		mLine_problemd.setOnClickListener(this);
		mLine_probleme.setOnClickListener(this);
		mLine_problemf.setOnClickListener(this);
		mLine_problemg.setOnClickListener(this);
		mLine_problemh.setOnClickListener(this);
		mLine_problemi.setOnClickListener(this);
		mLine_problemj.setOnClickListener(this);
		mLine_problemk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row case is a toggle: a GONE answer is shown and its arrow turned to 90 degrees,
		// while any other visibility, INVISIBLE included, counts as open and is collapsed back to
		// GONE with the arrow returned to 0.
		switch (v.getId()) {
		case R.id.problem_title_left_btn:
			// Ends the activity, which also removes this fragment.
			getActivity().finish();
			break;
		case R.id.line_problema:
			// Example: the first tap on row a finds its text GONE, turns the arrow and shows the
			// text; a second tap finds VISIBLE and reverses both.
			if (mTv_test_a.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowa);
				mTv_test_a.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowa);
				mTv_test_a.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemb:
			if (mTv_test_b.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowb);
				mTv_test_b.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowb);
				mTv_test_b.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemc:
			if (mTv_test_c.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowc);
				mTv_test_c.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowc);
				mTv_test_c.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemd:
			if (mTv_test_d.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowd);
				mTv_test_d.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowd);
				mTv_test_d.setVisibility(View.GONE);
			}
			break;
		case R.id.line_probleme:
			if (mTv_test_e.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowe);
				mTv_test_e.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowe);
				mTv_test_e.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemf:
			if (mTv_test_f.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowf);
				mTv_test_f.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowf);
				mTv_test_f.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemg:
			if (mTv_test_g.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowg);
				mTv_test_g.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowg);
				mTv_test_g.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemh:
			if (mTv_test_h.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowh);
				mTv_test_h.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowh);
				mTv_test_h.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemi:
			if (mTv_test_i.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowi);
				mTv_test_i.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowi);
				mTv_test_i.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemj:
			if (mTv_test_j.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowj);
				mTv_test_j.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowj);
				mTv_test_j.setVisibility(View.GONE);
			}
			break;
		case R.id.line_problemk:
			if (mTv_test_k.getVisibility() == View.GONE) {
				animationIvOpen(mImg_arrowk);
				mTv_test_k.setVisibility(View.VISIBLE);
			} else {
				animationIvClose(mImg_arrowk);
				mTv_test_k.setVisibility(View.GONE);
			}
			break;
		// Views with no case here, including any future rows not added to this switch, are
		// ignored.
		default:
			break;
		}
	}

	/**
	 * Turns the arrow from 0 to 90 degrees about its own centre, 0.5 of its width and height, over
	 * 100 ms; setFillAfter holds the 90 degree pose after the animation ends, otherwise the arrow
	 * would snap back to 0.
	 */
	private void animationIvOpen(ImageView mIv) {
		RotateAnimation animation = new RotateAnimation(0f, 90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setFillAfter(true);
		animation.setDuration(100);
		mIv.startAnimation(animation);
	}

	/**
	 * Mirror of animationIvOpen, from 90 back to 0 in 100 ms; it starts at 90, which matches the
	 * pose animationIvOpen leaves behind.
	 */
	private void animationIvClose(ImageView mIv) {
		RotateAnimation animation = new RotateAnimation(90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setFillAfter(true);
		animation.setDuration(100);
		mIv.startAnimation(animation);
	}

}
