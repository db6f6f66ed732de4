/*
 * Hosts a React Native page and acts on broadcasts sent from its JS side, choosing the work by the
 * "action" extra: download an APK, open a native screen, call customer service, or log off. The
 * receiver is registered in onCreate and unregistered in onDestroy. A customer-service call goes
 * from the receiver, which stores the number in customerServicePhone and shows a confirm dialog,
 * to sureCall, then either straight to callPhone or through a permission request and
 * onRequestPermissionsResult. httpDownload shows a progress dialog in kilobytes and hands the
 * finished file to the package installer.
 */
package com.daltalia.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactActivityDelegate;
import com.daltalia.app.MyApp;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyReactDelegate;
import com.daltalia.utils.Tool;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.ToastUtil;

import java.io.File;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PersonCenterActivity extends BaseReactActivity {
    private String[] perms = {Manifest.permission.CALL_PHONE};
    private final int PERMS_REQUEST_CODE = 200;
    /**
     * Request code that sureCall passes to requestPermissions; onRequestPermissionsResult only
     * acts on this case.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 123;
    public ReactNativeReceiver receiver;
    ProgressBar seekBar;
    /**
     * True until the first onLoading callback sets the progress bar's maximum; httpDownload resets
     * it for each new download.
     */
    boolean isStart = true;
    /**
     * Set by the receiver before the confirm dialog, so callPhone still has the number after the
     * asynchronous permission grant.
     */
    private String customerServicePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReactNativeReceiver();
    }

    private void registerReactNativeReceiver(){
        //注册广播
        receiver= new ReactNativeReceiver();
        // 创建一个IntentFilter 设置需要拦截那些广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daltalia.PersonCenter");
        intentFilter.addAction("com.daltalia.PersonCenter_jumpToPage");
        intentFilter.addAction("com.daltalia.PersonCenter_callCustomerService");
        intentFilter.addAction("com.daltalia.PersonCenter_requestLogOff");
        // Only senders holding this package's JPUSH_MESSAGE permission can deliver these
        // broadcasts. The receiver then branches on the "action" extra, not on the intent action
        // matched here.
        registerReceiver(receiver,intentFilter, com.daltalia.main.Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards unregisterReceiver, which would throw for a receiver that was never registered.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * 返回要加载JS组件的名称。
     * */
    @Override
    protected String getMainComponentName() {
        return "ReactHome";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        //初始化页面
        return new MyReactDelegate(PersonCenterActivity.this, getMainComponentName(), "PersonCenterPage");
    }

    public void sureCall() {
        // Runtime permissions exist from API 23 on, so "greater than 22" means 23 and up; older
        // versions got the permission at install time.
        if (Build.VERSION.SDK_INT > 22) {    // 23 以上才判断
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_REQUEST_CODE);
            } else {
                callPhone();
            }
        }else {
            callPhone();
        }
    }


    /**
     *
     * 权限申请回调 Android6.0以上申请权限的回调接口
     * @param requestCode:请求码
     * @param permissions：权限列表
     * @param grantResults：请求结果*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, leaves this
                // true. In that case callPhone's own permission check stops the dial.
                boolean isAllGranted = true;
                // 判断是否所有的权限都已经授予
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    // 如果所有的权限都授予了, 则直接执行拨打电话
                    callPhone();
                } else {
                    // 提示用户没有拨打电话权限
                    ToastUtil.shortToast(PersonCenterActivity.this, "没有拨打电话权限");
                }
                return;
        }
    }

    //拨打电话
    @SuppressLint("MissingPermission")
    private void callPhone() {
        // Checked again because this method is also reached from the pre-23 branch and from the
        // result callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {// 判断是否有相应的权限
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setAction(Intent.ACTION_CALL);
            // For example, a stored number of 4001234567 becomes the URI tel:4001234567, which
            // ACTION_CALL dials straight away without showing the dialer.
            intent.setData(Uri.parse("tel:" + customerServicePhone));
            // 开启系统拨号器
            startActivity(intent);
        }
    }

    //带进度条提示的安装包下载更新
    public void httpDownload(final Context context, final String url, final String apkName, final boolean isForcUpdate) {
        // The dialog cannot be cancelled, so it stays up until onFailure or onSuccess dismisses
        // it.
        final Dialog dialog = new Dialog(context, R.style.MyDiyDialogTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_layout);
        seekBar = (android.widget.ProgressBar) dialog.findViewById(R.id.seekBar);
        // Reset here so that the first onLoading of this download sets the bar's maximum.
        isStart = true;
        FinalHttp finalHttp = new FinalHttp();

        //调用AjaxCallBack的方法--url是下载地址
        String path = getDiskCacheDir(context, apkName);
        finalHttp.download(url, path, new AjaxCallBack<File>() {

            @Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				// Toasts are shown only while AppManager still tracks activities. A forced update
				// exits the app after a failed download.
				if(!AppManager.getAppManager().isEmpty()){
					if (isForcUpdate) {
						Toast.makeText(context, "下载安装包失败，必须更新为此版本才能继续使用,即将退出!", Toast.LENGTH_SHORT).show();
						AppManager.getAppManager().exit();
					} else {
						Toast.makeText(context, "下载安装包失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                if (isStart) {
                    // Sizes are shown in kilobytes. For example, count 5,242,880 bytes gives a
                    // maximum of 5120, and current 1,048,576 gives progress 1024.
                    seekBar.setMax((int) (count / 1024));
                    isStart = false;
                }
                seekBar.setProgress((int) (current / 1024));
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer start even when the passed context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(Uri.fromFile(t),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

//获取指定名称文件对应的缓存目录----转换文件地址用的
    public static String getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // For example, with uniqueName "app.apk" and storage mounted, the result is the external
        // cache path followed by "/app.apk".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = context.getExternalCacheDir().getPath();
            return cachePath + File.separator + uniqueName;
        } else {
            cachePath = context.getCacheDir().getPath();
            return cachePath + File.separator + uniqueName;
        }
    }

    public class ReactNativeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts without extras or without an "action" string are ignored.
            if (bundle == null || bundle.getString("action") == null) return;
            if(bundle.getString("action").equals("downApk")){
                String apkPath =  bundle.getString("url");
                // The File is only used to take the last path segment as the local file name; for
                // example, a URL ending in /files/app.apk saves to app.apk.
                File tempFile = new File(apkPath.trim());
                httpDownload(PersonCenterActivity.this,apkPath , tempFile.getName(),false);
            }
            else if(bundle.getString("action").equals("PersonCenter_jumpToPage")){
                // The "info" extra must be a serializable map holding a "page" key that selects
                // the screen to open.
                Map<String,String> info = (Map<String, String>) bundle.getSerializable("info");
                String pageName = info.get("page");
                if(pageName.equals("myMessage")){
                    //消息
                    Tool.insertIntegerToSharedPreferences(MyApp.getInstance(),"allnews",0);
                    Tool.startOtherActivity(PersonCenterActivity.this,MyMessageActivity.class);
                }else if(pageName.equals("conpon")){
                    //优惠卷
                    Tool.startOtherActivity(PersonCenterActivity.this,ShowSpecificActivity.class,"page","conpon");
                }else if(pageName.equals("updatePwd")){
                    //修改密码
                    Tool.startOtherActivity(PersonCenterActivity.this,ShowSpecificActivity.class,"page","updatePwd");
                }else if(pageName.equals("orderManage")){
                    Intent intent_order = new Intent(PersonCenterActivity.this,ShowSpecificActivity.class);
                    intent_order.putExtra("page","orderManageDetail");
                    // String concatenation turns the value into a String, so a missing id arrives
                    // at ShowSpecificActivity as the text "null".
                    intent_order.putExtra("retailOrderId",""+info.get("retailOrderId"));
                    //查看订单
                    Tool.startOtherActivity(PersonCenterActivity.this,intent_order);
                }
            }
            else if(bundle.getString("action").equals("PersonCenter_callCustomerService")){
                Map<String,String> info = (Map<String, String>) bundle.getSerializable("info");
                String phone = info.get("phone");
                customerServicePhone = phone;
                DialogManager.isCallPhone(PersonCenterActivity.this, phone, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sureCall();
                    }
                });
            }
            else if(bundle.getString("action").equals("PersonCenter_requestLogOff")){
                // Logging off opens MainActivity with the flag isFinishOtherActivity, clears the
                // session fields and auto-login, stops push, and finishes this activity.
                Intent mainIntent = new Intent(PersonCenterActivity.this, MainActivity.class);
                mainIntent.putExtra("isFinishOtherActivity", true);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right);
                HomeActivity.isRuning = false;
                MyApp.getInstance().storeInfo = null;
                MyApp.getInstance().userInfo = null;
                MyApp.getInstance().quotaInfo = null;
                MyApp.getInstance().token = null;
                ConfigUtils.putBoolean(PersonCenterActivity.this, "isAutoLogin", false);
                //注销时取消极光推送。
                JPushInterface.stopPush(PersonCenterActivity.this);
                PersonCenterActivity.this.finish();
            }
        }
    }
}
