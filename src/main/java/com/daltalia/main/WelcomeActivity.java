/*
 * Shows a splash image that fades from half to full opacity over two seconds, then opens the
 * guide, advert or React Native loading screen and finishes itself. While the fade runs, an
 * authorized POST fetches the launch advert list and saves the first entry's link and image URL
 * through ConfigUtils. jumpAndFinish reads those saved values only when the animation ends.
 * Because the request is asynchronous, it sees whatever is stored at that moment, which may come
 * from an earlier launch. JPush is told of each pause and resume.
 */
package com.daltalia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.GuidImgInfo;
import com.daltalia.utils.Tool;
import com.cynovio.base.BaseFragmentActivity;
import com.cynovio.utils.ConfigUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WelcomeActivity extends BaseFragmentActivity implements
		Animation.AnimationListener {
	public static String isOpenGuide = "isOpenGuide";
	private ImageView welcomeIv;

	@Override
	public View initView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.welcome_layout, null);
	}

	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		// The cast throws ClassCastException unless rootView is an ImageView.
		welcomeIv = (ImageView) rootView;
		getAdvertImage();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Runs on every resume of the fragments, so returning to this screen restarts the fade
		// and, through onAnimationEnd, the navigation.
		setWelcomeAnimation();
	}

	private void getAdvertImage() {
		AjaxParams params = new AjaxParams();
		params.put("type", "0");
		FinalHttp fh = new FinalHttp();
		// The bearer token is read from the application singleton when the request is built.
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
		fh.post("https://api.example/guideImg/supplyGuidImgList.do", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						// On failure nothing is written, so previously stored advert values stay
						// in effect.
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Gson gson = new Gson();
							Type type = new TypeToken<BasicAllResponseInfo<ArrayList<GuidImgInfo>>>() {
							}.getType();
							BasicAllResponseInfo<ArrayList<GuidImgInfo>> responseInfo = gson
									.fromJson(t.toString(), type);
							 // When success is false the stored values are also left unchanged; a
							 // null body or unparsable JSON ends in the catch below.
							 if (responseInfo.success) {
								List<GuidImgInfo> li_img = responseInfo.obj;

								System.out.println("====启动广告图===responseInfo"
										+li_img);
								if (li_img != null && li_img.size() > 0) {
									// Only the first entry is used; for example, a list of three
									// images stores just item 0's link and URL.
									GuidImgInfo openImgInfo = li_img.get(0);
									String openLink = openImgInfo.link;
									ConfigUtils.putString(WelcomeActivity.this,
											"open_link", openLink);
									String openImgUrl = openImgInfo.imgUrl;
									ConfigUtils.putString(WelcomeActivity.this,
											"open_advert_url", openImgUrl);
								} else {
									// An empty URL makes jumpAndFinish skip the advert screen; the
									// earlier open_link value is kept.
									ConfigUtils.putString(WelcomeActivity.this,
											"open_advert_url", "");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 设置欢迎图片的动画效果
	 */
	private void setWelcomeAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5F, 1.0F);
		alphaAnimation.setDuration(2000);
		// Keeps the image at full opacity after the animation instead of snapping back to 0.5.
		alphaAnimation.setFillAfter(true);
		// Registering this activity as the listener is what calls jumpAndFinish when the two
		// seconds end.
		alphaAnimation.setAnimationListener(this);
		welcomeIv.startAnimation(alphaAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		jumpAndFinish();
	}

	private void jumpAndFinish() {
		// Defaults to false, so a device without the saved flag goes to GuideActivity.
		boolean isOpenGuide = ConfigUtils.getBoolean(this,
				"isOpenGuide", false);
		if (isOpenGuide) {
			String openImgUrl = ConfigUtils.getString(this,
					"open_advert_url", null);
			// Example: flag true and URL "" or absent opens LoadRNActivity; flag true and any
			// non-empty URL opens AdvertActivity.
			if (TextUtils.isEmpty(openImgUrl)) {
				Tool.startOtherActivityToLeftOut(this, LoadRNActivity.class);
			} else {
				Tool.startOtherActivity(this, AdvertActivity.class);
			}
		} else {
			GuideActivity.actionStart(this, null);
		}
		// Removes the splash from the back stack so back does not return to it.
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public static void actionStart(Context context,
			Map<String, ?> datas) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(this);
	}
}
