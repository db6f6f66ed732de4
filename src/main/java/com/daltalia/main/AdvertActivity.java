/*
 * Shows a splash advert for five seconds, then opens LoadRNActivity. A delayed runnable does the
 * jump at 5000 ms, while a timer ticks every second on the UI thread to count the skip button
 * down. Tapping the button skips ahead, and tapping the image opens the stored advert link instead
 * when one is saved. The image name, the link and the login details come from ConfigUtils
 * preferences.
 */
package com.daltalia.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.daltalia.app.MyApp;
import com.daltalia.utils.Tool;
import com.cynovio.base.BaseFragmentActivity;
import com.cynovio.utils.ConfigUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertActivity extends BaseFragmentActivity implements View.OnClickListener {


    private Button mTime_btn;
    private ImageView mIv_advert;
    private String phone;/*用户名*/
    private String pwd;//密码
    private boolean isAutoLogin;
    /**
     * Seconds left on the skip button; each timer tick takes one off.
     */
    private int count = 5;
    private String mOpenLink;

    @Override
    public View initView(Bundle savedInstanceState) {

        return View.inflate(this, R.layout.advert_layout, null);
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        mTime_btn = (Button) findView(R.id.time_btn);
        mIv_advert = (ImageView) findView(R.id.iv_advert);

        phone = ConfigUtils.getString(this, "phone", "");
        pwd = ConfigUtils.getString(this, "password", "");
        isAutoLogin = ConfigUtils.getBoolean(this, "isAutoLogin", false);

        mTime_btn.setOnClickListener(this);
        mIv_advert.setOnClickListener(this);

        String openImgUrl = ConfigUtils.getString(this, "open_advert_url", null);
        mOpenLink = ConfigUtils.getString(this, "open_link", null);
        // A null name leaves the layout's own image, "-1" shows the bundled default, and any other
        // value is appended to the remote guide image path.
        if (openImgUrl != null) {
            if (openImgUrl.equals("-1")) {
                mIv_advert.setImageResource(R.drawable.default_image);
            } else {
                String path = "http://images.shop.example/supply/guide/" + openImgUrl;
                ImageLoader.getInstance().displayImage(path, mIv_advert,
                        MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
            }
        }

        // Both start here: the runnable leaves after five seconds, and the task first ticks at one
        // second, then every second after that.
        handler.postDelayed(countRunnable, 5000);//五秒后执行一次runnable.
        timer.schedule(task, 1000, 1000);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_btn:
                jumpToAdvert();
                break;
            case R.id.iv_advert:
                // An empty or absent link makes the tap do nothing.
                if (mOpenLink != null && !mOpenLink.isEmpty()) {
                    handler.removeCallbacks(countRunnable);
                    // Both are stopped before leaving, so neither the count nor the automatic jump
                    // runs on the finished screen.
                    timer.cancel();
                    Intent intent = new Intent(AdvertActivity.this, LoadRNActivity.class);
                    intent.putExtra("StarAdHtmlUrl", mOpenLink);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }

    /**
     * 跳转到首页
     */
    private void jumpToAdvert() {
        // Removing the runnable keeps the five-second jump from starting LoadRNActivity a second
        // time.
        handler.removeCallbacks(countRunnable);
        Tool.startOtherActivityToLeftOut(AdvertActivity.this, LoadRNActivity.class);
        finish();
    }

    Timer timer = new Timer();
    //五秒后跳到首页
    Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            Tool.startOtherActivityToLeftOut(AdvertActivity.this, LoadRNActivity.class);
            finish();
        }
    };

    /**
     * 倒计时计数器
     */
    TimerTask task = new TimerTask() {
        public void run() {

            runOnUiThread(new Runnable() { // UI thread

                @Override
                public void run() {

                    // Ticks at 1 s through 5 s show 4 down to 0; at 0 the timer cancels itself, at
                    // about the time countRunnable fires.
                    count = count - 1;
                    mTime_btn.setText(count + "秒跳过");
                    if (count <= 0) {
                        timer.cancel();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // The timer runs on its own thread, apart from the activity, so it is cancelled here
        // whichever way the screen closes.
        timer.cancel();
        super.onDestroy();
    }
}
