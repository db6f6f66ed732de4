/*
 * Hosts the React Native "ReactHome" screen and runs native work that the JavaScript side requests
 * through broadcasts; each broadcast's "action" extra names the task. Tasks include taking or
 * picking a product photo, opening native pages, calling customer service, logging off and
 * downloading an installer. Photo work is a chain: a permission request or a direct launch of the
 * camera or gallery, then onActivityResult passes the image to ImageCropperActivity under request
 * code 300. That result sends an "UpdateProductImage" event with the cropped file's path back to
 * React Native. The fields prodid, spath, saveUri and customerPhone carry values between these
 * steps, so a later step reads what an earlier one stored.
 */
package com.daltalia.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.constant.Constant;
import com.daltalia.main.platformservice.RechargeActivity;
import com.daltalia.utils.BitmapUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyReactDelegate;
import com.daltalia.utils.Tool;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ConfigUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 平台主界面(带RN插件)
 */
public class HomeWithRNActivity extends BaseReactActivity {

    /************************
     * 处理裁剪图片
     ********************************/
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    /**
     * Activity-result code for the camera; it has the same value 1 as the camera permission code,
     * but the two arrive in different callbacks, so they are never compared with each other.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
    /**
     * Permission request codes, matched only in onRequestPermissionsResult.
     */
    private static final int REQUEST_TAKE_PHOTO_PERMISSION = 1;
    private static final int REQUEST_CHOOSE_PHOTO_PERMISSION = 2;
    private static final int REQUEST_CALL_PHONE_PERMISSION = 3;
    /**
     * Content URI of the last image picked from the gallery.
     */
    private Uri originalUri;
    /**
     * File URI the cropper writes to; the code-300 branch reads it one second later to report the
     * path.
     */
    private Uri saveUri;
    /**
     * Camera output path, set just before the camera starts and read again when the capture result
     * comes back.
     */
    private String spath;
    /**
     * Product id from the last image request; building it as "" + value turns a missing id into
     * the text "null".
     */
    private  String prodid;
    /**
     * Number from the last customer-service request, dialled later by callPhone.
     */
    private String customerPhone;

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered by the JavaScript bundle, or React Native
        // cannot mount the screen.
        return "ReactHome";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes after the base setup; onDestroy removes the same receiver.
        super.onCreate(savedInstanceState);
        //        监听RN接口事件 之 注册广播
        registerReactNativeReceiver();
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new MyReactDelegate(this, getMainComponentName(), "HomePage");
    }

    //    广播接收器注册
    public ReactNativeReceiver receiver;

    private void registerReactNativeReceiver() {
        // Kept in a field so onDestroy can unregister this exact instance.
        receiver = new ReactNativeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daltalia.PlatformService_jumpToPage");
        intentFilter.addAction("com.daltalia.AllProductManage_openCamera");
        intentFilter.addAction("com.daltalia.AllProductManage_openPicker");
        intentFilter.addAction("com.daltalia.PersonCenter");
        intentFilter.addAction("com.daltalia.PersonCenter_callCustomerService");
        intentFilter.addAction("com.daltalia.PersonCenter_requestLogOff");
        intentFilter.addAction("com.daltalia.PersonCenter_jumpToPage");//个人中心页面跳转
        //注册事件广播
        registerReceiver(receiver, intentFilter, com.daltalia.main.Manifest.permission.JPUSH_MESSAGE, null);
    }

    //    点击事件广播接收器
    public class ReactNativeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The "action" extra, not the intent's own action, picks the branch; intents without
            // extras or without that extra are ignored.
            if (bundle == null || bundle.getString("action") == null) return;
            String action = bundle.getString("action"); // 获取事件,用来判断从RN端传入的哪个方法
            if (action.equals("AllProductManage_openCamera")) {
                @SuppressWarnings("unchecked")
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                // Stored now because, when permission must first be asked for, the path is built
                // later in onRequestPermissionsResult.
                prodid=""+info.get("productId");
                // Only CAMERA is checked, but storage is requested with it; the result handler
                // looks only at the first grant, which is CAMERA.
                if ((ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_PHOTO_PERMISSION);
                } else {
                    // For productId 42 the path is the image directory plus "42_", a 14-digit
                    // timestamp and ".png".
                    spath = Constant.productImageSaveFileDirectory+prodid+"_"+getData()+".png";
                    getImageFromCamera();
                }
            } else if (action.equals("AllProductManage_openPicker")) {
                @SuppressWarnings("unchecked")
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                prodid=""+info.get("productId");
                // 检查存储权限
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Once granted, onRequestPermissionsResult opens the gallery itself, so the
                    // user does not have to tap again.
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CHOOSE_PHOTO_PERMISSION);
                } else {
                    Intent picker = new Intent(Intent.ACTION_PICK);
                    picker.setType("image/*");
                    // The chosen image comes back in onActivityResult under
                    // REQUEST_CODE_PICK_IMAGE.
                    startActivityForResult(picker, REQUEST_CODE_PICK_IMAGE);

                }
            } else if (action.equals("PlatformService_jumpToPage")) {//跳转
                @SuppressWarnings("unchecked")
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                String pageName = info.get("page");
                // Only "recharge" opens a page; any other page name does nothing.
                if (pageName.equals("recharge")) {
                    Tool.startOtherActivity(mActivity, RechargeActivity.class);
                }
            }else if(bundle.getString("action").equals("PersonCenter_jumpToPage")){
                @SuppressWarnings("unchecked")
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                String pageName=info.get("page");
                // "orderManageDetail" passes the order id as text to ShowSpecificActivity,
                // "orderManage" opens the order list, and other names are ignored.
                if(pageName.equals("orderManageDetail")){
                    Intent intent_order = new Intent(mActivity, ShowSpecificActivity.class);
                    intent_order.putExtra("page","orderManageDetail");
                    intent_order.putExtra("retailOrderId", ""+info.get("retailOrderId"));
                    Tool.startOtherActivity(mActivity,intent_order);
                }else if(pageName.equals("orderManage")){
                    Intent intent_order = new Intent(mActivity,OrderFormActivity.class);
                    Tool.startOtherActivity(mActivity,intent_order);
                }
            }else if (bundle.getString("action").equals("downApk")) {
                final String apkPath = bundle.getString("url");
                // The file name is the last segment of the trimmed URL, so ".../app-release.apk"
                // saves as "app-release.apk"; the download is not forced.
                File tempFile = new File(apkPath.trim());
                httpDownload(mActivity, apkPath, tempFile.getName(),false);
            } else if (bundle.getString("action").equals("PersonCenter_callCustomerService")) {
                @SuppressWarnings("unchecked")
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                String phone = info.get("phone");
                // Stored because callPhone may run later, after a permission prompt, and dials
                // this field.
                customerPhone = phone;
                // The listener checks CALL_PHONE when clicked and then either asks for it or dials
                // at once.
                DialogManager.isCallPhone(mActivity, phone, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_PERMISSION);//自定义的code
                        } else {
                            callPhone();
                        }
                    }
                });
            } else if (bundle.getString("action").equals("PersonCenter_requestLogOff")) {
                //再一次登陆
                Intent intentLogOff = new Intent(mActivity, MainActivity.class);
                intentLogOff.putExtra("isFinishOtherActivity", true);
                mActivity.startActivity(intentLogOff);
                mActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right);
                // After the login screen starts, the app data is cleared, auto-login is turned
                // off, JPush stops and this screen closes.
                MyApp.getInstance().clearData();
                ConfigUtils.putBoolean(mActivity, "isAutoLogin", false);
                JPushInterface.stopPush(mActivity);
                mActivity.finish();
            }
        }
    }
    /**
     * 调用系统相机取图片
     */
    private void getImageFromCamera() {
        // Nothing launches when external storage is not mounted, so no capture result follows.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String out_file_path = Constant.productImageSaveFileDirectory;
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                // The directory must exist before the camera can write the photo to spath.
                dir.mkdirs();
            }
            //指定调用相机拍照后的照片存储的路径
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(spath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // The returned intent is not used; the photo is read back from spath.
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        }
    }
    /**
     * Builds a 14-digit timestamp from year to seconds for file names; two calls in the same
     * second give the same text.
     */
    public static String getData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera request listed CAMERA first, so grantResults[0] is the camera grant.
        if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                spath = Constant.productImageSaveFileDirectory+prodid+"_"+getData()+".png";
                getImageFromCamera();
            } else {
                Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == REQUEST_CHOOSE_PHOTO_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same gallery launch as in the receiver, run now that storage access is granted.
                Intent picker = new Intent(Intent.ACTION_PICK);
                picker.setType("image/*");
                startActivityForResult(picker, REQUEST_CODE_PICK_IMAGE);
            } else {
                Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The base class is called only for codes other than the two image requests.
            if (requestCode == REQUEST_CALL_PHONE_PERMISSION) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    Toast.makeText(this, "请在应用管理中打开“拨打电话”访问权限！", Toast.LENGTH_SHORT).show();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results do nothing, including a cancelled crop, so no event reaches React Native.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    originalUri = data.getData();
                    try {
                        // This local spath hides the field, so the camera path in the field stays
                        // unchanged.
                        String spath = Constant.productImageSaveFileDirectory+(prodid==null?"":prodid)+"_"+getData()+".png";
                        // Recorded for the code-300 branch, which reports this path once the crop
                        // finishes.
                        saveUri = Uri.parse("file://"+spath);
                        Intent intent = new Intent(this, ImageCropperActivity.class);
                        intent.putExtra("sourcePath", BitmapUtils.getRealPathFromURI(mActivity, originalUri));
                        intent.putExtra("savePath", spath);
                        // Code 300 marks the crop result handled below.
                        Tool.startOtherActivityForResult(this, intent, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                try {
                    // spath here still means the field, because the local one is declared on the
                    // next line; it is the camera's output file.
                    Uri uri = Uri.parse("file://" + spath);
                    // The cropped output gets its own name; its timestamp comes from a later
                    // moment, so it normally differs from the capture file.
                    String spath = Constant.productImageSaveFileDirectory+(prodid==null?"":prodid)+"_"+getData()+".png";
                    saveUri = Uri.parse("file://"+spath);
                    Intent intent = new Intent(this, ImageCropperActivity.class);
                    intent.putExtra("sourcePath", BitmapUtils.getRealPathFromURI(mActivity, uri));
                    intent.putExtra("savePath", spath);
                    Tool.startOtherActivityForResult(this, intent, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(requestCode == 300){
                // After a toast, the path of saveUri is sent to React Native 1000 ms later on the
                // main-thread handler, using the stored reactContext.
                Toast.makeText(mActivity, "请稍候", Toast.LENGTH_SHORT).show();
                hander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap map= Arguments.createMap();
                        map.putString("path",BitmapUtils.getRealPathFromURI(mActivity, saveUri));
                        RNtoAndroid.sendEvent(MyApp.getInstance().reactContext, "UpdateProductImage", map);
                    }
                },1000);
            }
        }
    }

    //拨号事件
    private void callPhone() {
        // Checked again because this runs both from the dialog click and from the permission
        // result; without the grant it does nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setAction(Intent.ACTION_CALL);
            // A fixed number is dialled when no customer-service number was received.
            intent.setData(Uri.parse("tel:" + (customerPhone == null ? "400-0000000" : customerPhone)));
            startActivity(intent);
        }
    }
    /************************
     * 下载安装包
     ********************************/
    private Handler hander = new Handler();
    /**
     * Progress bar of the most recent download dialog, set in httpDownload and updated in
     * onLoading.
     */
    private ProgressBar seekBar;
    /**
     * True until the first onLoading call sets the bar's maximum.
     */
    private boolean isStart = true;

    /**
     * Shows a modal progress dialog, downloads urlPath into the cache directory, and on success
     * opens the file with the package installer; a forced update ends the app if the download
     * fails.
     */
    public void httpDownload(final Context context, String urlPath, String ApkName, final boolean isForcUpdate) {
        final Dialog dialog = new Dialog(context, R.style.MyDiyDialogTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_layout);
        seekBar = (ProgressBar) dialog.findViewById(R.id.seekBar);
        // Reset so each new download sets its own maximum.
        isStart = true;
        FinalHttp finalHttp = new FinalHttp();
        String path = getDiskCacheDir(context, ApkName);
        finalHttp.download(urlPath, path, new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                //是否强制更新？
                if (!AppManager.getAppManager().isEmpty()) {
                    if (isForcUpdate) {
                        Toast.makeText(context, "下载安装包失败，必须更新为此版本才能继续使用,即将退出!", Toast.LENGTH_SHORT).show();
                        AppManager.getAppManager().exit();
                    } else {
                        Toast.makeText(context, "下载安装包失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            //原始数据的长度 和 当前读数的位置
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                if (isStart) {
                    // Sizes are shown in KB: a 5,242,880-byte file gives a maximum of 5120, and
                    // 1,048,576 bytes read gives progress 1024.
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
            public void onSuccess(File file) {
                super.onSuccess(file);
                Intent intent = new Intent();
                // 执行动作
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the given context need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // 执行的数据类型
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }


    /**
     * Returns the path for uniqueName in the external cache when storage is mounted, otherwise in
     * the internal cache, for example "<cache>/app.apk".
     */
    public static String getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //外部缓存目录
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            //内部缓存目录
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath + File.separator + uniqueName;
    }

    //注销页面
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate so it is not left registered after the activity
        // is gone.
        if (receiver!= null) {
            unregisterReceiver(receiver);
        }
    }
}
