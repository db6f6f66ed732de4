/*
 * Builds and shows the app's modal prompts. Most static methods inflate a layout, wrap it with
 * DialogUtil.showDiyDialog, fill in the texts and attach button listeners. Those listeners close
 * the dialog and then navigate, write a setting, call back into a fragment or post a numbered
 * message to the caller's Handler. A user's choice reaches callers only through these listeners,
 * Handler messages or the static EditorCallback, SaveDataCallback and OpenSuccessCallback fields,
 * so prompt methods that return boolean return false right after showing. The loading dialog from
 * getBufferDialog keeps its views in static fields, which setMessageText updates and dismissDialog
 * clears whenever it closes any showing dialog. Opening or closing the shop runs through
 * isOpenShop, then showReview or openOrCloseShop, which posts the request and updates the store
 * state cached in MyApp.
 */
package com.daltalia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.product.ProductManageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.home.HomeFragment;
import com.daltalia.fragment.product.AddProductImageFragment;
import com.daltalia.fragment.product.NormalAllProductFragment;
import com.daltalia.fragment.product.NormalPutawayProductFragment;
import com.daltalia.fragment.product.NormalSoldOutProductFragment;
import com.daltalia.fragment.product.SpecialAllProductFragment;
import com.daltalia.fragment.product.SpecialProductFragment;
import com.daltalia.fragment.product.SpecialPutawayProductFragment;
import com.daltalia.fragment.product.SpecialSoldOutProductFragment;
import com.daltalia.fragment.setting.BlackListFragment;
import com.daltalia.fragment.setting.SearchBuyerFragment;
import com.daltalia.fragment.user.UserLogin;
import com.daltalia.fragment.user.UserPerfectInfo;
import com.daltalia.main.CompleteDataActivity;
import com.daltalia.main.HomeActivity;
import com.daltalia.main.MainActivity;
import com.daltalia.main.R;
import com.daltalia.main.ThePriceProductActivity;
import com.daltalia.main.platformservice.PrintLabelActivity;
import com.daltalia.main.platformservice.RechargeActivity;
import com.daltalia.main.platformservice.SurePrintActivity;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.PerfectInfo;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.AlignTextView;
import com.cynovio.base.ActivityCollector;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.DialogUtil;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 弹出框管理者
 * 
 * 
 */
@SuppressLint("InflateParams")
public class DialogManager {

	/**
	 * Root view of the most recent loading dialog; getBufferDialog overwrites it on every call and
	 * dismissDialog sets it back to null.
	 */
	private static View dialogView;
	/**
	 * Message text of the most recent loading dialog and the only target of setMessageText; since
	 * each getBufferDialog call replaces it, only the latest loading dialog can be updated.
	 */
	private static TextView messageTv;
	/**
	 * Animated image of the most recent loading dialog, cleared together with the other two view
	 * fields by dismissDialog.
	 */
	private static ImageView imageIv;
	/**
	 * Shared public Activity reference; volatile makes a write on one thread visible to reads on
	 * others. Methods in this class that take a parameter named activity use that parameter, which
	 * hides this field.
	 */
	public static volatile Activity activity;
	/**
	 * Listener run after a successful open/close request in openOrCloseShop; it is static, so the
	 * instance setter replaces it for every caller at once.
	 */
	private static OpenSuccessCallback successCallback;
	/**
	 * Listener told whether the user gave up editing in giveUpToUserPerfectInfo and
	 * giveUpToModify; while it is null, those dialogs only close.
	 */
	private static EditorCallback editorCallback;

	/**
	 * 加载等待框
	 * @return 
	 * 
	 */
	public static Dialog getBufferDialog(Context context, String msg) {
		// Each call inflates a fresh layout and stores its views in the static fields, so later
		// setMessageText and dismissDialog calls act on this dialog and no longer on an earlier
		// one.
		dialogView = View.inflate(context, R.layout.buffer_dialog_layout, null);
		messageTv = (TextView) dialogView
				.findViewById(R.id.buffer_dialog_msg_tv);
		imageIv = (ImageView) dialogView
				.findViewById(R.id.buffer_dialog_image_iv);
		// A null or empty msg keeps the text defined in the layout.
		if (!TextUtils.isEmpty(msg)) {
			messageTv.setText(msg);
		}
		// The image's background must be an AnimationDrawable, since any other drawable type makes
		// this cast throw ClassCastException; the animation starts before the dialog is returned.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageIv
				.getBackground();
		animationDrawable.start();
		return DialogUtil.showDiyDialog(context, dialogView);
	}

	/**
	 * 动态设置文字
	 */
	public static void setMessageText(String text) {
		// Throws NullPointerException when the loading-dialog views are not held, for example
		// after dismissDialog closed any dialog, or when text is null or empty, so callers must
		// run getBufferDialog first and pass non-empty text.
		if (messageTv == null || TextUtils.isEmpty(text)) {
			throw new NullPointerException("messageTv = " + messageTv +" &&& text = " +text);
		}
		messageTv.setText(text);
	}

	/**
	 * 默认dialog
	 * @param content
	 * @param sureText
	 * @param cancelText
	 * @return
	 */
	public static Dialog getDefaultDialog(final Activity activity, String content,
			String sureText, String cancelText, final android.view.View.OnClickListener rightCallBack) {
		// Generic confirm prompt: cancelText labels the button that only closes, sureText labels
		// the button that runs rightCallBack. Both close through dismissDialog, which also clears
		// the loading-dialog fields.
		View dialogView = View.inflate(activity, R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog(dialog);
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText(sureText);
		dialogView.findViewById(R.id.xxoo).setVisibility(View.GONE);
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// rightCallBack runs before the dialog closes, and the dialog closes even when
				// rightCallBack is null.
				if (rightCallBack!=null) {
					rightCallBack.onClick(view);
				}
				dismissDialog(dialog);
			}
		});
		// A null or empty content keeps the layout's own message text.
		if (!TextUtils.isEmpty(content)) {
			tv.setText(content);
		}
		// The isShowing check keeps show() from being called on a dialog already on screen; the
		// same check recurs in most methods below.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	
	
	/**
	 * 检查信息是否完善
	 */
	public static Dialog getMainOrPerfectInfoDialog(final FragmentActivity activity, String content,
			final PerfectInfo info) {
		// Uses the same layout and cancel handling as getDefaultDialog, with fixed 取消 and 确认
		// labels; confirming leads to the data-completion screen.
		View dialogView = View.inflate(activity,R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog(dialog);
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText("确认");
		dialogView.findViewById(R.id.xxoo).setVisibility(View.GONE);
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserPerfectInfo pii = new UserPerfectInfo();

				if (info != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_entity", info);
					pii.setArguments(bundle);
				}
				// Navigates to CompleteDataActivity through Tool.startOtherActivityToLeftOut and
				// only then closes the dialog through dismissDialog.
				Tool.startOtherActivityToLeftOut(activity,CompleteDataActivity.class);
				dismissDialog(dialog);
			}
		});
		if (!TextUtils.isEmpty(content)) {
			tv.setText(content);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	/**
	 * 提示登录框
	 * @return
	 */
	public static Dialog getHintLoginDialog(final FragmentActivity activity) {
		View dialogView = View.inflate(activity,R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		// show() runs directly, without the isShowing check used elsewhere, and before the texts
		// and listeners are set; the returned dialog is already on screen.
		dialog.show();
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		tv.setText(activity.getString(R.string.hint_login_msg));
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		cancel.setText(activity.getString(R.string.go_login));
		// In this dialog the view with id cancel carries the go-login label. It swaps a new
		// UserLogin fragment into R.id.main_content_fl with a slide animation, so the host
		// activity's layout must contain that container.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// FragmentTransaction.commit() runs asynchronously and, under FragmentManager
				// rules, throws IllegalStateException if called after the activity has saved its
				// state.
				activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
				.replace(R.id.main_content_fl,new UserLogin()).commit();
				dismissDialog(dialog);
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText(activity.getString(R.string.colose));
		// The view with id affirm carries the close label here and only dismisses.
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog(dialog);
			}
		});
		return dialog;
	}
	/**
	 * 登录框
	 * @return
	 */
	public static Dialog getLoginDialog(final FragmentActivity activity) {
		View dialogView = View.inflate(activity,R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		dialog.show();
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		tv.setText(activity.getString(R.string.hint_login_msgs));
		dialogView.findViewById(R.id.xxoo).setVisibility(View.GONE);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		cancel.setText("退出");
		// The exit button finishes every activity registered with ActivityCollector and then ends
		// the process, so nothing after this listener matters for the dialog.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityCollector.finishAllActivity();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setVisibility(View.VISIBLE);
		affirm.setText(activity.getString(R.string.go_login));
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts MainActivity with the boolean extra isFinishOtherActivity set to true,
				// the same extra changePassword sends.
				Intent mIntent = new Intent(activity, MainActivity.class);
				mIntent.putExtra("isFinishOtherActivity", true);
				activity.startActivity(mIntent);
				dismissDialog(dialog);
			}
		});
		return dialog;
	}
	
	/**
	 * 提示注册状态
	 * 
	 * @param activity
	 */
	public static Dialog getUserPerfectInfoFinishDialog(
			final FragmentActivity activity) {
		// prompt_layout offers a single affirm button, so this notice has no cancel path of its
		// own.
		View broadcastView = View.inflate(activity, R.layout.prompt_layout,
				null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, broadcastView);
		AlignTextView content = (AlignTextView) broadcastView
				.findViewById(R.id.content);
		content.setText("        鲜禾平台将在24小时内对您提交的资料进行审核, 审核通知信息将发送到  ”我的-我的消息-系统消息“ 里, 请注意查收 !  ");
		TextView btn_goHomePage = (TextView) broadcastView
				.findViewById(R.id.affirm);
		btn_goHomePage.setText(activity.getString(R.string.confirms));
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts HomeActivity first, then asks ActivityCollector.exitOtherActivity with
				// this activity passed in, and closes the dialog last.
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
				ActivityCollector.exitOtherActivity("", activity);
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * 用户登录时提示注册状态
	 * 
	 * @param activity
	 * @param msg
	 */
	public static Dialog getUserPerfectInfoFinishDialogToLogin(final Activity activity, String msg) {
		// msg must be non-null: the replace call below dereferences it before anything else.
		View broadcastView = View.inflate(activity, R.layout.prompt_layout_userperfectinfo_finish,
				null);
		// The dialog is built before the text is set, so the content view is filled in after
		// wrapping.
		final Dialog dialog = DialogUtil.showDiyDialog(activity, broadcastView);
		TextView text = (TextView) broadcastView
				.findViewById(R.id.text);
		text.setText("提交成功");
		TextView content = (TextView) broadcastView
				.findViewById(R.id.content);
		// The server text holds a literal backslash-n. It is turned into a real line break before
		// matching. The pattern matches no line break, so the highlighted span can never run
		// across two lines.
		msg = msg.replace("\\n","\n");
		// The match starts at the first run of three or more digits and extends only over digits,
		// '-' and spaces, ending at a digit. Example: "请拨打 400-123-4567 咨询" highlights
		// "400-123-4567". With no match, str stays "".
		Pattern pattern = Pattern.compile("\\d{3,}[\\d\\- ]*\\d+");
		// find() scans for the first match anywhere in msg rather than matching the whole string,
		// so text may surround the number.
		Matcher matcher = pattern.matcher(msg);
		String str = "";
		if (matcher.find()) {
			str = matcher.group();
		}
		// 0xff30C261 is an ARGB color int with full alpha; discountPrompt uses the same green by
		// parsing "#30C261".
		SpannableStringBuilder builder = UiUtils.getColorText(msg, str,0xff30C261);
		content.setText(builder);
		TextView btn_goHomePage = (TextView) broadcastView
				.findViewById(R.id.affirm);
		btn_goHomePage.setText(activity.getString(R.string.know));
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to MainActivity, finishes the current activity and closes the dialog, in
				// that order.
				Tool.startOtherActivityToRightOut(activity,MainActivity.class);
				activity.finish();
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	
	

	/**
	 * 完善
	 */
	public static void getNotPerfectDialog(final FragmentActivity activity, final boolean isNeedJumpToMain) {
		View dialogView = View.inflate(activity, R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		tv.setText("你的帐号审核未通过,请重新完善资料,谢谢!");
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		// With isNeedJumpToMain false, the cancel button and the xxoo view are both set GONE,
		// leaving only 去完善; the cancel listener stays attached but a GONE view receives no taps.
		if (!isNeedJumpToMain) {
			dialogView.findViewById(R.id.xxoo).setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		}else {
			cancel.setText("暂不完善");
		}
		//消除方式1
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving without completing opens HomeActivity and finishes this activity through
				// AppManager, but only when isNeedJumpToMain is true; otherwise it just closes.
				if (isNeedJumpToMain) {
					Intent intent = new Intent(activity, HomeActivity.class);
					activity.startActivity(intent);
					AppManager.getAppManager().finishActivity(activity);
				}
				dialog.dismiss();
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText("去完善");
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens CompleteDataActivity and finishes the current activity regardless of
				// isNeedJumpToMain.
				Tool.startOtherActivity(activity,CompleteDataActivity.class);
				activity.finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * 消除弹框时准备结束当前Activtiy
	 */
	public static void getLoginNotPerfectDialog(final FragmentActivity activity, final boolean isNeedJumpToMain) {
		View dialogView = View.inflate(activity, R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		tv.setText("是否放弃编辑资料");
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		// Same visibility rule as getNotPerfectDialog: with isNeedJumpToMain false only the 是
		// button remains.
		if (!isNeedJumpToMain) {
			dialogView.findViewById(R.id.xxoo).setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		}else {
			cancel.setText("否");
		}
		//消除方式1
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText("是");
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming abandonment starts MainActivity and finishes the current activity;
				// the 否 button only closes.
				Tool.startOtherActivity(activity,MainActivity.class);
				activity.finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 
	 * @param activity
	 * @param mess
	 */
	public static void submitOrders(final FragmentActivity activity,final String mess) {
		View dialogView = View.inflate(activity, R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		// The label joins 呼叫 and the number with an ideographic full-width space; mess is the
		// number to dial.
		tv.setText("呼叫　"+mess);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		cancel.setText(activity.getString(R.string.cancel));
		//消除方式1
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText(activity.getString(R.string.confirms));
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, so Android
				// requires the CALL_PHONE permission, and startActivity throws SecurityException
				// without it.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mess));
				activity.startActivity(phoneIntent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 开店
	 */
	public static void isOpenShop(final Activity activity,final boolean b,
			String msg, final Handler mHandler, String no, String confirm) {
		// b is passed through as isOpen to openOrCloseShop. mHandler receives message 1 on every
		// path that closes this prompt without sending a request: cancel, no cached store, or a
		// status other than "1".
		View payview = View.inflate(activity, R.layout.prompt_layout_openshop, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, payview);
		AlignTextView textView = (AlignTextView) payview.findViewById(R.id.content);
		textView.setText(msg);
		TextView btn_goHomePage = (TextView) payview.findViewById(R.id.cancel);
		btn_goHomePage.setText(no);
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(1);
				dialog.dismiss();
			}
		});
		TextView btn_gotoPerfectInfo = (TextView) payview.findViewById(R.id.affirm);
		btn_gotoPerfectInfo.setText(confirm);
		btn_gotoPerfectInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the store cached in MyApp at tap time, not when the dialog was built, so a
				// later update to storeInfo is seen here.
				UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
				if (storeInfo == null) {
					ToastUtil.shortToast(activity, "开店失败,请稍后再试");
					mHandler.sendEmptyMessage(1);
					dialog.dismiss();
				}else {
					// Only a status equal to "1" sends the request; this prompt then stays open
					// and is handed to openOrCloseShop, which closes it when the request ends.
					if (storeInfo.status != null && storeInfo.status.equals("1")) {
						openOrCloseShop(activity, b, dialog, mHandler);
					}else {
						mHandler.sendEmptyMessage(1);
						dialog.dismiss();
						// 判断是否审核通过,如未审核通过，或者正在审核，给出相应的提示信息
						if (!"4".equals(storeInfo.status)) {
							showReview(activity,false);
						}
					}
				}
			}
		});
		dialog.show();
	}
	

	/**
	 * 添加商品提示框
	 * 
	 * @param activity
	 */
	public static void isHome(final FragmentActivity activity,final Handler mHandler) {
		View payview = View.inflate(activity, R.layout.prompt_layout_home, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, payview);
		AlignTextView content = (AlignTextView) payview.findViewById(R.id.content);
		content.setText("以后我们配送商品时会将商品重量与你的订单进行绑定,将不在需要你输入商品重量信息,你直接分拣商品送到鲜禾仓库即可");
		TextView btn_goHomePage = (TextView) payview.findViewById(R.id.cancel);
		// INVISIBLE, unlike GONE, hides the cancel button but keeps its space in the layout.
		btn_goHomePage.setVisibility(View.INVISIBLE);
		TextView btn_gotoPerfectInfo = (TextView) payview.findViewById(R.id.affirm);
		btn_gotoPerfectInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts message 4 to the caller's Handler, then closes.
				mHandler.sendEmptyMessage(4);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	

	/**
	 * 商品提示框
	 * 
	 * @param activity
	 * @param mHandler
	 * @param content
	 */
	public static void isFillCorrect(final FragmentActivity activity,final Handler mHandler,
			String content) {
		View payview = View.inflate(activity,R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, payview);
		AlignTextView textView = (AlignTextView) payview.findViewById(R.id.content);
		textView.setText(content);
		// Here the affirm view posts message 0 and the cancel view posts message 1, so the caller
		// tells the two choices apart by Message.what.
		TextView btn_goHomePage = (TextView) payview.findViewById(R.id.affirm);
		btn_goHomePage.setText(activity.getString(R.string.confirms));
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		TextView btn_gotoPerfectInfo = (TextView) payview.findViewById(R.id.cancel);
		btn_gotoPerfectInfo.setText(activity.getString(R.string.cancel));
		btn_gotoPerfectInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(1);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Single-button notice: content is the title text and tapping continues posts message 1 to
	 * mHanlder and closes.
	 */
	public static void goodsNumberPrompt(final FragmentActivity activity, String content,
			final Handler mHanlder) {
		View payview = View.inflate(activity,R.layout.goods_prompt, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, payview);
		TextView text = (TextView) payview.findViewById(R.id.text);
		text.setText(content);
		TextView btn_goHomePage = (TextView) payview
				.findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHanlder.sendEmptyMessage(1);
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}
	
	/**
	 * 用户资料提交成功提示
	 */
	public static void submitAudit(FragmentActivity activity) {
		// Fixed success notice with no callback; its only button just closes it.
		View payview = View.inflate(activity, R.layout.goods_prompt, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, payview);
		TextView text = (TextView) payview.findViewById(R.id.text);
		text.setText("提交成功");
		AlignTextView content = (AlignTextView) payview.findViewById(R.id.content);
		content.setText("你的申请已提交成功,审核结果请留言系统消息");
		TextView btn_goHomePage = (TextView) payview.findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	
	/**
	 * 店铺审核中
	 */
	public static void inTheReview(Activity activity, String code) {
		// Shows code as the body with one confirm button that only closes; showReview uses it for
		// its in-review notice.
		View view = View.inflate(activity, R.layout.prompt_layout, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, view);
		AlignTextView content = (AlignTextView) view.findViewById(R.id.content);
		content.setText(code);
		TextView btn_goHomePage = (TextView) view.findViewById(R.id.affirm);
		btn_goHomePage.setText(activity.getString(R.string.confirms));
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	
	
	/**
	 * 店铺暂停营业提示
	 */
	public static void storeStop(FragmentActivity activity, String code, String btn) {
		// Works like inTheReview, but the caller also supplies the button label btn.
		View view = View.inflate(activity, R.layout.prompt_layout, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, view);
		AlignTextView content = (AlignTextView) view.findViewById(R.id.content);
		content.setText(code);
		TextView affirm = (TextView) view.findViewById(R.id.affirm);
		affirm.setText(btn);
		affirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	
	/**
	 * 更改密码提示
	 * 
	 * @param activity
	 * @param code
	 */
	public static void changePassword(final FragmentActivity activity, String code) {
		View view = View.inflate(activity, R.layout.prompt_layout, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, view);
		AlignTextView content = (AlignTextView) view.findViewById(R.id.content);
		content.setText(code);
		TextView affirm = (TextView) view.findViewById(R.id.affirm);
		affirm.setText("马上登录");
		affirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception while navigating or saving is printed and swallowed, and the
				// finally block still closes the dialog.
				try {
					// 回到登录界面，并且自动登录设置为false
					Intent intent = new Intent(activity, MainActivity.class);
					intent.putExtra("isFinishOtherActivity", true);
					activity.startActivity(intent);
					activity.finish();;
					// The static HomeActivity.isRuning flag is cleared and auto-login turned off
					// only after MainActivity has started and this activity is finishing.
					HomeActivity.isRuning = false;
					ConfigUtils.putBoolean(activity, "isAutoLogin",
							false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	
	/**
	 * 放弃编辑用户资料
	 * @param activity
	 */
	public static void giveUpToUserPerfectInfo(final FragmentActivity activity) {
		View infoview = View.inflate(activity, R.layout.give_up_modify, null);
		
		TextView text = (TextView) infoview.findViewById(R.id.text);
		text.setText("提示");
		AlignTextView content = (AlignTextView) infoview.findViewById(R.id.content);
		content.setText("是否退出编辑资料");
		// content is forced VISIBLE here; giveUpToModify uses the same layout without touching it.
		content.setVisibility(View.VISIBLE);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, infoview);
		TextView btn_goHomePage = (TextView) infoview.findViewById(R.id.continues);
		btn_goHomePage.setText("继续编辑");
		TextView give_up = (TextView) infoview.findViewById(R.id.give_up);
		give_up.setText("退出");
		btn_goHomePage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes first, then reports false, meaning keep editing, to editorCallback if one
				// is set.
				dialog.dismiss();
				if (editorCallback!=null) {
					editorCallback.onEditorCallback(false);
				}
			}
		});
		give_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Giving up turns off auto-login, returns to MainActivity, finishes this activity,
				// closes the dialog and reports true.
				ConfigUtils.putBoolean(activity, "isAutoLogin",
						false);
				Tool.startOtherActivityToRightOut(activity,MainActivity.class);
				activity.finish();
				dialog.dismiss();
				if (editorCallback!=null) {
					editorCallback.onEditorCallback(true);
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	/**
	 * 退出编辑回调
	 *
	 */
	public static interface EditorCallback{
		/**
		 * 回调
		 * @param isGiveUp 是否放弃
		 */
		void onEditorCallback(boolean isGiveUp);
	}
	/**
	 * Instance accessor for the static editorCallback; every DialogManager instance reads the same
	 * value.
	 */
	public DialogManager.EditorCallback getEditorCallback() {
	
		return editorCallback;
	}
	/**
	 * Writes the static field through this, so the listener set on any instance is the one all
	 * dialog methods use until it is replaced.
	 */
	public void setEditorCallback(EditorCallback editorCallback) {
		this.editorCallback = editorCallback;
	}

	/**
	 * 放弃修改
	 * 
	 * @param activity
	 */
	public static void giveUpToModify(FragmentActivity activity) {
		// Same choice as giveUpToUserPerfectInfo with the layout's own texts and no navigation or
		// settings: both buttons only close and report to editorCallback.
		View dialogView = View.inflate(activity, R.layout.give_up_modify, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);

		TextView btn_goHomePage = (TextView) dialogView .findViewById(R.id.continues);
		TextView give_up = (TextView) dialogView.findViewById(R.id.give_up);
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (editorCallback!=null) {
					editorCallback.onEditorCallback(false);
				}
			}
		});
		give_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (editorCallback!=null) {
					editorCallback.onEditorCallback(true);
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Listener shared by isSaveData, isSaveCoupons and isSaveGiveCoupons; it gets the caller's
	 * mess value back, so one listener can tell several prompts apart.
	 */
	private static SaveDataCallback saveDataCallback;
	
	/**
	 * onSaveDataCallback receives true for the continues button and false for give_up, each with
	 * the mess passed to the dialog method.
	 */
	public static interface SaveDataCallback{
		/**
		 * 是否保存
		 * @param isSave
		 */
		void onSaveDataCallback(boolean isSave,int mess);
	}
	
	/**
	 * Instance accessor for the static saveDataCallback, shared by all instances.
	 */
	public DialogManager.SaveDataCallback getSaveDataCallback() {
		return saveDataCallback;
	}
	
	/**
	 * Replaces the static listener for every later save prompt, whichever instance calls it.
	 */
	public void setSaveDataCallback(SaveDataCallback saveDataCallback) {
		this.saveDataCallback = saveDataCallback;
	}
	
	
	/**
	 * 提示保存数据
	 * 
	 * @param activity
	 */
	public static void isSaveData(FragmentActivity activity, final int mess,
			String content) {
		View saveView = View.inflate(activity, R.layout.save_data, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, saveView);
		TextView btn_goHomePage = (TextView) saveView.findViewById(R.id.continues);
		AlignTextView text = (AlignTextView) saveView.findViewById(R.id.content);
		// Only a null content keeps the layout's text; any other value, an empty one included,
		// replaces it.
		if (content != null) {
			text.setText(content);
		}
		TextView give_up = (TextView) saveView.findViewById(R.id.give_up);
		// Both buttons close first and then report to saveDataCallback with the same mess; nothing
		// is reported while the listener is null.
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (saveDataCallback!=null) {
					saveDataCallback.onSaveDataCallback(true,mess);
				}
			}
		});
		give_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (saveDataCallback!=null) {
					saveDataCallback.onSaveDataCallback(false,mess);
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	
	/**
	 * 商品优惠券
	 * 
	 * @param activity
	 */
	public static void isSaveCoupons(FragmentActivity activity, final int mess) {
		View saveView = View.inflate(activity, R.layout.save_coupons_data,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, saveView);
		TextView btn_goHomePage = (TextView) saveView .findViewById(R.id.continues);
		TextView give_up = (TextView) saveView.findViewById(R.id.give_up);
		TextView text = (TextView) saveView.findViewById(R.id.text);
		text.setText("是否保存首单优惠设置");
		// mess 2 switches to the confirm-before-giving wording with 确认 and 取消 labels; any other
		// value keeps the first-order wording and the layout's button labels.
		if (mess == 2) {
			btn_goHomePage.setText("确认");
			give_up.setText("取消");
			text.setText("请确认优惠券赠送信息,赠送后不可作废处理");
		}
		// Same reporting as isSaveData: true for continues, false for give_up, each with mess.
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (saveDataCallback!=null) {
					saveDataCallback.onSaveDataCallback(true,mess);
				}
			}
		});
		give_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (saveDataCallback!=null) {
					saveDataCallback.onSaveDataCallback(false,mess);
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	/**
	 * 商品优惠券 赠送
	 * 
	 * @param activity
	 */
	public static void isSaveGiveCoupons(FragmentActivity activity, final int mess) {
		View saveView = View.inflate(activity, R.layout.save_coupons_data,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, saveView);
		TextView btn_goHomePage = (TextView) saveView .findViewById(R.id.continues);
		TextView give_up = (TextView) saveView.findViewById(R.id.give_up);
		TextView text = (TextView) saveView.findViewById(R.id.text);
		// Differs from isSaveCoupons only in the default wording; with mess 2 both methods show
		// identical text and labels.
		text.setText("是否放弃赠送优惠券？");
		if (mess == 2) {
			btn_goHomePage.setText("确认");
			give_up.setText("取消");
			text.setText("请确认优惠券赠送信息,赠送后不可作废处理");
		}
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (saveDataCallback!=null) {
					saveDataCallback.onSaveDataCallback(true,mess);
				}
			}
		});
		give_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (saveDataCallback!=null) {
					saveDataCallback.onSaveDataCallback(false,mess);
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 我的资金优惠券
	 * 
	 * @param activity
	 */
	public static void isCoupons(FragmentActivity activity) {
		View saveView = View.inflate(activity, R.layout.save_coupons_data,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, saveView);
		// give_up is set GONE and continues becomes the only button, relabelled 我知道了, which just
		// closes.
		saveView.findViewById(R.id.give_up).setVisibility(View.GONE);
		TextView give_up = (TextView) saveView.findViewById(R.id.continues);
		TextView text = (TextView) saveView.findViewById(R.id.text);
		text.setText("你尚未设置首单优惠信息，请先设置首单优惠信息");
		give_up.setText("我知道了");
		give_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	
	/**
	 * 放弃编辑商品
	 * 
	 * @param fragmentActivity
	 * @param mess
	 */
	public static void goodsPrompt(FragmentActivity fragmentActivity,String mess) {
		View payview = View.inflate(fragmentActivity, R.layout.goods_prompt, null);
		final Dialog dialog = DialogUtil.showDiyDialog(fragmentActivity, payview);
		TextView text = (TextView) payview.findViewById(R.id.text);
		// mess is the title text here, not a code; the single button only closes.
		text.setText(mess);
		TextView btn_goHomePage = (TextView) payview.findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 商品价格提示
	 * @param activity
	 * @param mHandler
	 */
	public static void goodsNoPrice(FragmentActivity activity,
			final Handler mHandler) {
		View payview = View.inflate(activity, R.layout.goods_no_price, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, payview);
		TextView btn_goHomePage = (TextView) payview
				.findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// continues posts message 3 and closes; give_up closes without telling the caller.
				mHandler.sendEmptyMessage(3);
				dialog.dismiss();
			}
		});
		payview.findViewById(R.id.give_up).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound(FragmentActivity activity) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// Always false, returned as soon as the dialog is shown and before any choice; both
		// buttons only close.
		return false;
	}
	
	/**
	 * 上下架修改详情
	 * @param activity
	 * @return
	 */
	public static boolean edit_add_product_image(FragmentActivity activity,final String str,final AddProductImageFragment apif) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText(str);
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// give_up sets the fragment's isSave flag before calling updateDetails, so
						// that call runs with the flag already true; continues only closes.
						apif.isSave = true;
						apif.updateDetails();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	
	/**
	 * 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound_normal(FragmentActivity activity, final List<ProductManageInfo> selectInfo,final NormalAllProductFragment npf,final ProductManageAdapter pma,final ListView listview) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Giving up clears the fragment's isValue flag, lets it refresh through
						// setStatus, clears isReferenceValue on every selected product and redraws
						// the list; with an empty selectInfo only the flag, status and redraw
						// happen.
						npf.isValue = false;
						npf.setStatus();
						for (ProductManageInfo pmi : selectInfo) {
							pmi.isReferenceValue = false;
						}
						pma.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Continuing keeps all flags, redraws the list and scrolls it back to the
						// first row.
						pma.notifyDataSetChanged();
						listview.setSelection(0);
						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// Returns false right away; the outcome reaches the fragment only through the two
		// listeners.
		return false;
	}
	
	
	
	/**
	 * 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound_putaway(FragmentActivity activity, final List<ProductManageInfo> selectInfo,final NormalPutawayProductFragment npf,final ProductManageAdapter pma,final ListView listview) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same give-up flow as edit_pound_normal, applied to a
						// NormalPutawayProductFragment.
						npf.isValue = false;
						npf.setStatus();
						for (ProductManageInfo pmi : selectInfo) {
							pmi.isReferenceValue = false;
						}
						pma.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Continuing redraws and scrolls to the first row, as in
						// edit_pound_normal.
						pma.notifyDataSetChanged();
						listview.setSelection(0);
						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	

	/**
	 * 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound_soldout(FragmentActivity activity, final List<ProductManageInfo> selectInfo,final NormalSoldOutProductFragment npf,final ProductManageAdapter pma,final ListView listview) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same give-up flow as edit_pound_normal, applied to a
						// NormalSoldOutProductFragment.
						npf.isValue = false;
						npf.setStatus();
						for (ProductManageInfo pmi : selectInfo) {
							pmi.isReferenceValue = false;
						}
						pma.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pma.notifyDataSetChanged();
						listview.setSelection(0);
						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	/**
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean commontDialog(Activity activity, String str) {
		// General two-button notice with the caller's text; both buttons only close and the method
		// always returns false.
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText(str);
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	
	/**
	 * 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound_specialall(FragmentActivity activity, final List<ProductManageInfo> selectInfo,final SpecialAllProductFragment npf,final ProductManageAdapter pma,final ListView listview) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same give-up flow as edit_pound_normal, applied to a
						// SpecialAllProductFragment.
						npf.isValue = false;
						npf.setStatus();
						for (ProductManageInfo pmi : selectInfo) {
							pmi.isReferenceValue = false;
						}
						pma.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pma.notifyDataSetChanged();
						listview.setSelection(0);
						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	/**
	 * 特价 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound_specialputaway(FragmentActivity activity, final List<ProductManageInfo> selectInfo,final SpecialPutawayProductFragment npf,final ProductManageAdapter pma,final ListView listview) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same give-up flow as edit_pound_normal, applied to a
						// SpecialPutawayProductFragment.
						npf.isValue = false;
						npf.setStatus();
						for (ProductManageInfo pmi : selectInfo) {
							pmi.isReferenceValue = false;
						}
						pma.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pma.notifyDataSetChanged();
						listview.setSelection(0);
						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	
	
	/**
	 * 特价 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound_specialsoldout(FragmentActivity activity, final List<ProductManageInfo> selectInfo,final SpecialSoldOutProductFragment npf,final ProductManageAdapter pma,final ListView listview) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same give-up flow as edit_pound_normal, applied to a
						// SpecialSoldOutProductFragment.
						npf.isValue = false;
						npf.setStatus();
						for (ProductManageInfo pmi : selectInfo) {
							pmi.isReferenceValue = false;
						}
						pma.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pma.notifyDataSetChanged();
						listview.setSelection(0);
						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	/**
	 * 特价 商品数量不正常
	 * @param activity
	 * @return
	 */
	public static boolean edit_pound_special(FragmentActivity activity, final List<ProductManageInfo> selectInfo,final SpecialProductFragment spf,final ProductManageAdapter pma,final ListView listview) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("有商品的价格和销售单位可能存在异常，请再次检查确认商品信息是否有误");
		abnormal.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the other edit_pound variants, giving up here sets no isValue
						// flag; it only calls setStatus before clearing isReferenceValue on each
						// selected product.
						spf.setStatus();
						for (ProductManageInfo pmi : selectInfo) {
							pmi.isReferenceValue = false;
						}
						pma.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		abnormal.findViewById(R.id.continues).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pma.notifyDataSetChanged();
						listview.setSelection(0);
						dialog.dismiss();
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	/**
	 * 异常库存提示
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean abnormalStockPrompt(final FragmentActivity activity,final Handler mHandler) {
		View abnormal = View.inflate(activity,R.layout.abnormal_stock_prompt, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		TextView no_again_tip = (TextView) abnormal.findViewById(R.id.no_again_tip);
		// Among the methods using abnormal_stock_prompt, only this one makes no_again_tip visible
		// and gives it a listener.
		no_again_tip.setVisibility(View.VISIBLE);
		no_again_tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置是否有异常库存不再提示
				Tool.insertStringToSharedPreferences(activity, "isNewStock","true");
				// After isNewStock is stored as the string "true", message 2 is posted; 确定 posts 1
				// and 关闭 posts nothing, giving the caller three distinct outcomes.
				mHandler.sendEmptyMessage(2);
				dialog.dismiss();
			}
		});
		TextView give_up = (TextView) abnormal.findViewById(R.id.give_up);
		give_up.setText("关闭");
		give_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView continues = (TextView) abnormal.findViewById(R.id.continues);
		continues.setText("确定");
		continues.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(1);
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}
	
	/**
	 * 特价商品的小标题
	 * @param context
	 */
	public static void addGoods(FragmentActivity context,final Handler mHandler) {	
		View addGoogsView = View.inflate(context, R.layout.add_goods_prompt, null);
		final Dialog dialog = DialogUtil.showDiyDialog(context, addGoogsView);
		addGoogsView.findViewById(R.id.tv_add_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three buttons closes first and then posts its own message:
				// tv_add_next posts 2, tv_add_amend 3 and tv_add_back 4.
				dialog.dismiss();
				mHandler.sendEmptyMessage(2);
			}
		});
		addGoogsView.findViewById(R.id.tv_add_amend).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mHandler.sendEmptyMessage(3);
					}
				});
		addGoogsView.findViewById(R.id.tv_add_back).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mHandler.sendEmptyMessage(4);
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	
	/**
	 * continues posts message 1 and closes; give_up only closes.
	 */
	public static void picturePrompt(FragmentActivity activity,final Handler mHandler) {
		View picturepay = View.inflate(activity,R.layout.picture_prompt, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, picturepay);
		picturepay.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView btn_goHomePage = (TextView) picturepay.findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(1);
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	/**
	 * 首页出现折扣
	 * @param activity
	 */
	public static void discountPrompt(FragmentActivity activity) {
		View view = View.inflate(activity,R.layout.picture_prompt, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, view);
		TextView text = (TextView) view.findViewById(R.id.text);;
		text.setText("该功能不可用");
		AlignTextView content = (AlignTextView) view.findViewById(R.id.content);
		content.setText("订单已超过24小时,不可使用添加折扣功能,下车如需修改,请在生成送货订单的24小时内进行添加商品折扣");
		// Reuses picture_prompt as a one-button notice by hiding give_up and relabelling continues
		// in green.
		view.findViewById(R.id.give_up).setVisibility(View.GONE);
		TextView btn_goHomePage = (TextView) view.findViewById(R.id.continues);
		btn_goHomePage.setText("我知道了");
		btn_goHomePage.setTextColor(Color.parseColor("#30C261"));
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 退出图片编辑
	 * 
	 * @param activity
	 * @param mHandler 处理传递过来的信息
	 */
	public static void exitPictureEditor(FragmentActivity activity,final Handler mHandler) {
		View exitPayView = View.inflate(activity,R.layout.exit_picture_editor, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, exitPayView);
		exitPayView.findViewById(R.id.give_up).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView btn_goHomePage = (TextView) exitPayView .findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming the exit posts message 3 and closes; give_up only closes.
				mHandler.sendEmptyMessage(3);
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	/**
	 * 作废标签和二维码提示
	 * @param activity
	 * @param msg
	 * @return
	 */
	public static Dialog surePrintDialog(final FragmentActivity activity, String msg) {
		View dialogView = View.inflate(activity,R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog(dialog);
			}
		});
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText("去充值");
		dialogView.findViewById(R.id.xxoo).setVisibility(View.GONE);
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sets the surePrint config flag to true before RechargeActivity starts, then
				// closes the dialog.
				ConfigUtils.putBoolean(activity, "surePrint", true);
				Tool.startOtherActivity(activity, RechargeActivity.class);
				dismissDialog(dialog);
			}
		});
		if (!TextUtils.isEmpty(msg)) {
			tv.setText(msg);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	/**
	 * 作废标签和二维码提示 不提供充值
	 * @param activity
	 * @param msg
	 * @return
	 */
	public static Dialog showDialog(final FragmentActivity activity, String msg,String cancelStr,String sureStr) {
		View dialogView = View.inflate(activity,R.layout.prompt_layout_cancel, null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, dialogView);
		AlignTextView tv = (AlignTextView) dialogView.findViewById(R.id.content);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		cancel.setText(cancelStr);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog(dialog);
			}
		});
		// The cancel button is set GONE right after its setup, so cancelStr never shows and affirm
		// is the only button.
		cancel.setVisibility(View.GONE);
		TextView affirm = (TextView) dialogView.findViewById(R.id.affirm);
		affirm.setText(sureStr);
		dialogView.findViewById(R.id.xxoo).setVisibility(View.GONE);
		affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes SurePrintActivity and then PrintLabelActivity when ActivityCollector
				// holds an entry under their simple class names; a class without an entry is
				// skipped.
				if (ActivityCollector.getActivity(SurePrintActivity.class.getSimpleName()) != null) {
					((Activity) ActivityCollector.getActivity(SurePrintActivity.class.getSimpleName()).get()).finish();
				}
				if (ActivityCollector.getActivity(PrintLabelActivity.class.getSimpleName()) != null) {
					((Activity) ActivityCollector.getActivity(PrintLabelActivity.class.getSimpleName()).get()).finish();
				}
				dismissDialog(dialog);
			}
		});
		if (!TextUtils.isEmpty(msg)) {
			tv.setText(msg);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * 搜索不存在,是否拉黑
	 * @param fragment
	 */
	public static void showBlackListDialog(final SearchBuyerFragment fragment,
			String name,final int id) {
		View abnormal = View.inflate(fragment.getActivity(), R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(fragment.getActivity(),abnormal);
		TextView text = (TextView) abnormal.findViewById(R.id.text);
		text.setText("是否拉黑"+name);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("拉黑后,该买家将无法查看并购买您的商品,如您和该买家还有未完成订单,仍需正常配送");
		TextView give_up = (TextView) abnormal.findViewById(R.id.give_up);
		give_up.setText("取消");
		TextView continues = (TextView) abnormal.findViewById(R.id.continues);
		continues.setText("确定");
		give_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining finishes the fragment's whole activity, not only the dialog.
				fragment.getActivity().finish();
				dialog.dismiss();
			}
		});

		continues.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming hands id to the fragment's addBuyerToBlackList; name appears only in
				// the title.
				fragment.addBuyerToBlackList(id);
				dialog.dismiss();}

		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 移除黑名单确认弹框
	 * @param fragment
	 * @param userMobile
	 * @param id
	 */
	public static void showMoveBlackDialog(final BlackListFragment fragment, String userMobile,final int id) {
		View abnormal = View.inflate(fragment.getActivity(), R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(fragment.getActivity(),abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText("是否将"+userMobile+"移出黑名单");
		TextView give_up = (TextView) abnormal.findViewById(R.id.give_up);
		give_up.setText("取消");
		TextView continues = (TextView) abnormal.findViewById(R.id.continues);
		continues.setText("确定");
		give_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		continues.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming passes id to the fragment's moveBlackName; userMobile appears only in
				// the message.
				fragment.moveBlackName(id);
				dialog.dismiss();}

		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 判断店铺是否尚未审核通过
	 * @param activity
	 * @param i 为true时不弹出审核提示
	 */
	public static boolean showReview(Activity activity,boolean i) {
		// Returns true only for a non-empty status that does not parse to 1; a null MyApp,
		// storeInfo or status, or an empty status, yields false. Example: "1" gives false with no
		// dialog; "3" with i false shows the in-review notice and gives true; "4" gives true with
		// no notice.
		boolean notPassed;
		MyApp mApp = MyApp.getInstance();
		if (mApp != null) {
			if (mApp.storeInfo != null) {
				String status = mApp.storeInfo.status;
				if (status!=null && !status.equals("")) {
					// Parsing before comparing means "01" counts as 1 and gives false; a
					// non-numeric status such as " 1" makes Integer.parseInt throw
					// NumberFormatException, which is not caught here.
					int data = Integer.parseInt(status);
					if (data == 1) {
						notPassed = false;
					}else {
						// i set to true suppresses the notice, so callers can test the status
						// silently.
						if (!i) {
							if (!"4".equals(status)) {
								inTheReview(activity,"你的店铺正在审核中,请耐心等待");
							}
						}
						notPassed = true;
					}
				} else {
					notPassed = false;
				}
			} else {
				notPassed = false;
			}
		} else {
			notPassed = false;
		}
		return notPassed;
	}
	
	public static boolean inspectEnteringPriceDialog(final FragmentActivity activity, final String c) {
		View abnormal = View.inflate(activity, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(activity, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText(c);
		TextView noEntering = (TextView) abnormal.findViewById(R.id.give_up);
		noEntering.setText("暂不录入");
		noEntering.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView yesEntering = (TextView) abnormal.findViewById(R.id.continues);
		yesEntering.setText("去录入");
		yesEntering.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the static HomeFragment.directType to "2" and starts
				// ThePriceProductActivity with the extra ThePriceProductActivity set to "1"; the
				// choice travels only through these values, and the method returns false either
				// way.
				HomeFragment.directType = "2";
				Intent intent = new Intent(activity, ThePriceProductActivity.class);
				intent.putExtra("ThePriceProductActivity", "1");
				activity.startActivity(intent);
				dialog.dismiss();
			}				
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return false;
	}

	public static void isCallPhone(Context mContext, String phone, final OnClickListener sureCallback) {
		View abnormal = View.inflate(mContext, R.layout.abnormal_stock_prompt,null);
		final Dialog dialog = DialogUtil.showDiyDialog(mContext, abnormal);
		AlignTextView content = (AlignTextView) abnormal.findViewById(R.id.content);
		content.setText(phone);
		TextView noEntering = (TextView) abnormal.findViewById(R.id.give_up);
		noEntering.setText("取消");
		noEntering.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView yesEntering = (TextView) abnormal.findViewById(R.id.continues);
		yesEntering.setText("呼叫");
		yesEntering.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 呼叫 button does not dial; it forwards the click to sureCallback when present
				// and then closes. phone is shown as the message text.
				if (sureCallback!=null) {
					sureCallback.onClick(v);
				}
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void dismissDialog(Dialog dialog) {
		// Does nothing for a null or already-closed dialog, so a second call has no effect.
		// Whichever dialog it closes, it also clears the three loading-dialog fields, so after any
		// prompt is closed this way setMessageText throws until getBufferDialog runs again.
		if (dialog != null && dialog.isShowing()) {
			dialogView = null;
			messageTv = null;
			imageIv = null;
			dialog.dismiss();
		}
	}
	/**
	 * 开关店请求接口
	 * @param isOpen
	 * @param dialog
	 * @param mHandler 控制首页开关图标改变
	 */
	public static void openOrCloseShop(final Context context,
			final boolean isOpen,final Dialog dialog,final Handler mHandler) {
				// A "请求中" loading dialog is shown while the request is pending. It is closed once
				// the request completes.
				final Dialog bufferDialog = getBufferDialog(context, "请求中");
				// MyApp's storeInfo must be non-null here; isOpenShop reaches this method only
				// after checking it.
				AjaxParams params = new AjaxParams();
				params.put("supplyStoreId",
						MyApp.getInstance().storeInfo.supplyStoreId);
				// isOpen true sends open=0 and false sends open=1; on success the cached
				// storeInfo.open is set with the same mapping.
				Integer mark = isOpen ? 0 : 1;
				params.put("open", ""+mark);
				FinalHttp fh = new FinalHttp();
				// Sends the stored token as a Bearer Authorization header; trim() drops
				// surrounding whitespace, and a null token throws NullPointerException before any
				// request is made.
				fh.addHeader("Authorization", "Bearer "+MyApp.getInstance().token.trim());
				fh.post("https://supply.example/store/openOrCloseStore.do",
						params, new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// On network failure: show a toast, close the prompt, post message
								// 1. The finally block closes the loading dialog even if one of
								// those steps throws.
								super.onFailure(t, errorNo, strMsg);
								try {
									ToastUtil.shortToast(context, "开店失败,请检测网络是否正常");
									dialog.dismiss();
									mHandler.sendEmptyMessage(1);
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									DialogManager.dismissDialog(bufferDialog);
								}
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								try {
									System.out.println("=====开关店===="+t);
									Gson gson = new Gson();
									// Generic type arguments are erased at runtime, so the
									// TypeToken supplies Gson with the full
									// BasicAllResponseInfo<String> type.
									Type type = new TypeToken<BasicAllResponseInfo<String>>(){}.getType();
									BasicAllResponseInfo<String> bean = gson.fromJson(t.toString(), type);
									// On success the cached open flag is updated before message 2
									// is posted and the success callback runs, so both see the new
									// state; the prompt closes after them.
									if (bean.success == true) {
										MyApp.getInstance().storeInfo.open = isOpen ? "0" : "1";
										mHandler.sendEmptyMessage(2);
										if (successCallback!=null) {
											successCallback.onOpenCallback();
										}
										dialog.dismiss();
										ToastUtil.shortToast(context,bean.msg);
									} else {
										// On a failed response, message 1 is posted and
										// AppErrorCodeUtils handles the code; context must be an
										// Activity for that cast. The loading dialog is closed
										// here and again in finally, and the second call has no
										// effect because dismissDialog checks isShowing.
										mHandler.sendEmptyMessage(1);
										AppErrorCodeUtils.errorCode((Activity)context,bean.code,bean.msg);
										dialog.dismiss();
										DialogManager.dismissDialog(bufferDialog);
										ToastUtil.shortToast(context, "开店失败,请检测网络是否正常");
									}
								} catch (Exception e) {
									 // A parse error or any other exception closes the prompt and
									 // posts message 1; the finally block still closes the loading
									 // dialog.
									 e.printStackTrace();
									 dialog.dismiss();
									 mHandler.sendEmptyMessage(1);
								} finally {
									DialogManager.dismissDialog(bufferDialog);
								}
							}
						});

	}
	/**
	 * 开关店回调
	 *
	 */
	public static interface OpenSuccessCallback{
		/**
		 * Called once for each successful open/close response, after the cached state and the
		 * Handler message are updated.
		 */
		void onOpenCallback();
	}

	/**
	 * Instance accessor for the static successCallback.
	 */
	public OpenSuccessCallback getSuccessCallback() {
		return successCallback;
	}

	/**
	 * Writes the static successCallback, replacing it for every later request.
	 */
	public  void setSuccessCallback(OpenSuccessCallback successCallback) {
		this.successCallback = successCallback;
	}
	/**
	 * Builds a platform AlertDialog with one negative button. setCancelable(false) means the back
	 * key and outside taps do not close it, so the button is the way out. builder.show() creates,
	 * shows and returns the dialog.
	 */
	public static AlertDialog showOneDialog(Context context, String title,
			String content, String buttonText, DialogInterface.OnClickListener onClick) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setNegativeButton(buttonText, onClick);
		builder.setCancelable(false);
		return builder.show();
	}
	/**
	 * button2Text is bound to the negative slot and button1Text to the neutral slot; the platform
	 * places the slots, so on-screen order need not follow argument order. This dialog cannot be
	 * cancelled either.
	 */
	public static AlertDialog showTwoDialog(Context context, String title,
			String content, String button1Text, DialogInterface.OnClickListener btn1onClick,String button2Text, DialogInterface.OnClickListener btn2onClick) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setNegativeButton(button2Text, btn2onClick);
		builder.setNeutralButton(button1Text, btn1onClick);
		builder.setCancelable(false);
		return builder.show();
	}
}
