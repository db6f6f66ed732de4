/*
 * Hosts the React Native "ReactHome" screen and carries out native requests that arrive as
 * broadcasts: opening the camera or gallery for a product image, jumping to native pages, calling
 * customer service and logging off. The "action" extra of a broadcast picks the branch in
 * ReactNativeReceiver. Camera, gallery and call requests check runtime permissions first, and when
 * one is missing onRequestPermissionsResult resumes the same step once it is granted. A captured
 * or picked image goes to ImageCropperActivity with a save path, and when cropping returns under
 * request code 300 the saved path is sent to JavaScript as an "UpdateProductImage" event. The
 * fields spath, prodid, saveUri and callPhoneNumber carry state between these steps, so each must
 * be set before the callback that reads it.
 */
package com.daltalia.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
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
import com.daltalia.utils.Tool;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.ActivityCollector;
import com.cynovio.utils.ConfigUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.annotation.Nullable;

public class LoadRN_Show_Activity extends BaseReactActivity {

    /**
     * Created along with the activity on the main thread, so the delayed task in onActivityResult
     * runs on that thread's looper.
     */
    private Handler hander=new Handler();

    /**
     * Used for the startup request of three permissions in checkPermissionAndRequest.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 123;//权限请求码
    /**
     * Activity-result code for the camera. It shares the value 1 with
     * REQUEST_TAKE_PHOTO_PERMISSION, but the two never meet because activity results and
     * permission results come through different callbacks.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;// 打开照相机的请求码
    private static final int REQUEST_CHOOSE_PHOTO_PERMISSION = 2;
    /**
     * onRequestPermissionsResult matches this code and REQUEST_CHOOSE_PHOTO_PERMISSION by their
     * literal values 1 and 2, so changing either constant means changing those checks too.
     */
    private static final int REQUEST_TAKE_PHOTO_PERMISSION = 1;
    private static final int REQUEST_CALL_PHONE_PERMISSION = 3;
    /**
     * Result code for a gallery pick. The crop step that follows both a pick and a capture uses
     * the literal 300 instead of a constant.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;// 打开图片的请求码
    /**
     * Absolute target path for the camera photo, built as directory + productId + "_" + timestamp
     * + ".png". It is set just before getImageFromCamera and read again in onActivityResult.
     */
    private String spath;
    /**
     * Product id from the last camera or gallery broadcast, kept as text. It names both the photo
     * file and the cropped file.
     */
    private String prodid;
    /**
     * Content URI of the image chosen in the gallery, kept so it can be resolved to a file path
     * for the cropper.
     */
    private Uri originalUri;
    private Uri saveUri;
    /**
     * Number confirmed in the customer-service dialog. It is kept here so callPhone can use it
     * after a permission prompt returns.
     */
    private String callPhoneNumber;

    // 4.检查权限和请求权限
    public void checkPermissionAndRequest() {
        //6.0以上去判断是否允许后开启，否则需要app调取开启
        boolean isAllGranted = checkPermissionAllGranted(
                new String[]{
                        // 在下面列出所有的权限，具体内容为危险的权限
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA
                }
        );
        // All three permissions are requested together when any one is missing. The user may still
        // deny some, so the camera and gallery branches check again on their own.
        if (!isAllGranted) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA
                    },
                    MY_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * 5.检查是否全部授权了
     *
     * @param permissions 权限
     * @return true：全部允许，false：否则
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // The method returns on the first denied permission. An empty array gives true, because
        // the loop never runs.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so the receiver only lives as long
        // as this activity.
        registerReactNativeReceiver();
        // Adds this screen to ActivityCollector under a fixed key, so collector-wide calls such as
        // those in MainActivity can finish it.
        ActivityCollector.addActivity("LoadRN_Show_Activity", LoadRN_Show_Activity.this);

        getWindow().getDecorView().setBackgroundResource(R.drawable.login_bg);
        // Asks for phone state, storage and camera at startup, without waiting for the answer
        // before the screen shows.
        checkPermissionAndRequest();
        //修改6.0以上状态栏颜色
        UiUtils.setWindowStatusBarColor(this,R.color.title_bg);

    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     * Supplies the launch options that the React root "ReactHome" receives when it starts.
     */
    class MyReactDelegate extends ReactActivityDelegate {

        public MyReactDelegate(Activity activity, @Nullable String mainComponentName) {
            super(activity, mainComponentName);
        }

        @Override
        protected Bundle getLaunchOptions() {
            Bundle bundle=new Bundle();
            // The value is null when the starting intent did not pass it, and a null is put into
            // the bundle as is.
            String AutoLogin=getIntent().getStringExtra("AutoLogin");
            bundle.putString("AutoLogin",AutoLogin);

            String StarAdHtmlUrl=getIntent().getStringExtra("StarAdHtmlUrl");

            System.out.println("vvv------->"+ AutoLogin);
            System.out.println("vvv------->"+ StarAdHtmlUrl);

            // A non-empty ad URL forces AutoLogin to "false". For example, AutoLogin "true"
            // together with an ad URL still reaches JavaScript as "false". Without an ad URL the
            // key is set to "", so JavaScript always finds it present.
            if (StarAdHtmlUrl != null && !StarAdHtmlUrl.equals("")) {
                bundle.putString("StarAdHtmlUrl", StarAdHtmlUrl);
                bundle.putString("AutoLogin", "false");
            }else {
                bundle.putString("StarAdHtmlUrl", "");
            }
            return bundle;
        }

    }

    @Override
    protected String getMainComponentName() {
        return "ReactHome";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Returns MyReactDelegate so that its launch options are used instead of the default ones.
        return new MyReactDelegate(this, getMainComponentName());
    }

    /**
     * 注册rn跳转过来的广播接受者
     */
    public ReactNativeReceiver receiver;
    private void registerReactNativeReceiver() {
        // 创建广播接受者对象
        receiver = new ReactNativeReceiver();
        // Only intents with these actions reach the receiver. The branch that runs is decided by
        // the separate "action" extra, which holds the name without the package prefix.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daltalia.PlatformService_jumpToPage");
        intentFilter.addAction("com.daltalia.AllProductManage_openCamera");
        intentFilter.addAction("com.daltalia.AllProductManage_openPicker");
        intentFilter.addAction("com.daltalia.PersonCenter");
        intentFilter.addAction("com.daltalia.PersonCenter_callCustomerService");
        intentFilter.addAction("com.daltalia.PersonCenter_requestLogOff");
        intentFilter.addAction("com.daltalia.PersonCenter_jumpToPage");
        // Only broadcasts from senders that hold the JPUSH_MESSAGE permission from Manifest are
        // delivered. With a null handler, onReceive runs on the main thread.
        registerReceiver(receiver, intentFilter, com.daltalia.main.Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * An inner class, so it can write the activity's fields and start activities for results on
     * the activity's behalf.
     */
    public class ReactNativeReceiver extends BroadcastReceiver {

        public ReactNativeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Every branch expects an "action" string in the extras, and every branch except log
            // off also reads an "info" map.
            String action = bundle.getString("action");

            if (action.equals("AllProductManage_openCamera")) {
                // info is a serialized map from JavaScript. The "" + turns a missing productId
                // into the text "null".
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                prodid = "" + info.get("productId");
                // Camera and storage are checked one after the other. Either failure requests the
                // same pair under code 1, and that result handler builds spath and opens the
                // camera once both are granted.
                if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 1.请求权限
                    ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_PHOTO_PERMISSION);

                } else if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 1.请求权限
                    ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_PHOTO_PERMISSION);

                } else {
                    // Example: productId 42 gives productImageSaveFileDirectory + "42_" + a
                    // 14-digit yyyyMMddHHmmss stamp + ".png".
                    spath = Constant.productImageSaveFileDirectory + prodid +"_"+ getData() + ".png";
                    getImageFromCamera();
                }
            } else if (action.equals("AllProductManage_openPicker")) {
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                prodid = "" + info.get("productId");
                // The gallery needs only storage. A denial goes through code 2, whose handler
                // opens the same picker.
                if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 1.请求权限
                    ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CHOOSE_PHOTO_PERMISSION);

                } else {
                    // 打开相册
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setType("image/*");
                    // The pick comes back under code 0, and onActivityResult sends it to the
                    // cropper.
                    startActivityForResult(intent1, REQUEST_CODE_PICK_IMAGE);
                }
            } else if (action.equals("PlatformService_jumpToPage")) {
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                String pageName = info.get("page");
                // Only the "recharge" page is handled here; other page names are ignored.
                if (pageName.equals("recharge")) {//跳转到充值页面
                    Tool.startOtherActivity(mActivity, RechargeActivity.class);
                }
            } else if (bundle.getString("action").equals("PersonCenter_jumpToPage")) {
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                String pageName = info.get("page");
                // orderManageDetail opens ShowSpecificActivity with retailOrderId converted to
                // text. orderManage opens OrderFormActivity. Any other page name does nothing.
                if (pageName.equals("orderManageDetail")) {//订单管理详情
                    Intent intent_order = new Intent(mActivity, ShowSpecificActivity.class);
                    intent_order.putExtra("page", "orderManageDetail");
                    intent_order.putExtra("retailOrderId", "" + info.get("retailOrderId"));
                    Tool.startOtherActivity(mActivity, intent_order);
                } else if (pageName.equals("orderManage")) {//订单管理页面
                    Intent intent_order = new Intent(mActivity, OrderFormActivity.class);
                    Tool.startOtherActivity(mActivity, intent_order);
                }
            } else if (bundle.getString("action").equals("PersonCenter_callCustomerService")) {
                Map<String, String> info = (Map<String, String>) bundle.getSerializable("info");
                final String phone = info.get("phone");

                // The listener passed to DialogManager.isCallPhone stores the number, then either
                // places the call or asks for CALL_PHONE. That permission's result, under code 3,
                // calls callPhone.
                DialogManager.isCallPhone(mActivity, phone, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the permission check, because when a prompt is needed the
                        // answer arrives later in onRequestPermissionsResult, which reads this
                        // field.
                        callPhoneNumber = phone;
                        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // 1.请求权限
                            ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_PERMISSION);

                        } else {
                            callPhone();
                        }
                    }
                });
            } else if (bundle.getString("action").equals("PersonCenter_requestLogOff")) {
                // Log off starts MainActivity with isFinishOtherActivity set to true, which makes
                // it finish the other collected activities after 300 ms. It then clears session
                // data, disables auto login and stops JPush before finishing this screen.
                Intent intentLogOff = new Intent(mActivity, MainActivity.class);
                //点击后直接finish其他界面
                intentLogOff.putExtra("isFinishOtherActivity",true);
                mActivity.startActivity(intentLogOff);
                mActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right);
                MyApp.getInstance().clearData();
                ConfigUtils.putBoolean(mActivity, "isAutoLogin", false);
                //取消极光推送
                JPushInterface.stopPush(mActivity);
                mActivity.finish();
            }
        }
    }

    // 6.照相获取图片
    private void getImageFromCamera() {
        // Without mounted external storage the method returns without opening any camera.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            // The target directory is created first so the camera app can write into it.
            String out_file_path = Constant.productImageSaveFileDirectory;
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //7.0及以上版本通过ContentResolver生成保存照片的Uri
            if (Build.VERSION.SDK_INT >= 24) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, spath);
                Uri imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);

            } else {
                //7.0以下版本
                Uri uri = Uri.fromFile(new File(spath));
                // 指定照片保存路径（SD卡）
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        uri);
                //1为最高画质
                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
            }
        }
    }

    // 获取系统时间
    public static String getData() {
        // Returns local time as 14 digits, from year to second. File names built from it are
        // unique for a product only down to the second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentTime = new Date();
        String time = format.format(currentTime);
        return time;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        System.out.println("permissions========"+grantResults.length);
        // Code 1 is REQUEST_TAKE_PHOTO_PERMISSION. Grant results follow request order, camera
        // first and storage second, and both must be granted before spath is built and the camera
        // opens.
        if (requestCode == 1) {//调取摄像头
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Built here because the receiver skipped this step when permissions were missing.
                spath = Constant.productImageSaveFileDirectory + prodid+"_"+getData() + ".png";
                getImageFromCamera();
            } else {
                // 未授权提示
                Toast.makeText(LoadRN_Show_Activity.this, "请在应用管理中打开“相机”和“手机存储”访问权限！",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {//调取相册
            // Code 2 is REQUEST_CHOOSE_PHOTO_PERMISSION, and granting storage opens the same
            // gallery picker as the receiver.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setType("image/*");
                startActivityForResult(intent1, REQUEST_CODE_PICK_IMAGE);
            } else {
                // 未授权提示
                Toast.makeText(LoadRN_Show_Activity.this, "请在应用管理中打开“相机”访问权限！",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (requestCode == REQUEST_CALL_PHONE_PERMISSION) {//拨打电话
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    // 未授权提示
                    Toast.makeText(LoadRN_Show_Activity.this, "请在应用管理中打开“拨打电话”访问权限！",
                            Toast.LENGTH_SHORT).show();
                }
            }
            // super is reached only for request codes other than 1 and 2.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == MY_PERMISSION_REQUEST_CODE) {
                boolean isAllGranted = true;
                // 判断是否所有的权限都已经授予了
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
            }

        }
    }

    // 摄像头获取图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from the camera, gallery or cropper are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                        // Turned into a real file path through BitmapUtils before it is handed to
                        // the cropper as sourcePath.
                        originalUri = data.getData();
                    try {
                        // A null prodid gives a name such as "_" + timestamp + ".png" instead of
                        // one starting with "null_".
                        String saveString= Constant.productImageSaveFileDirectory + (prodid == null ? "" : prodid) +"_"+getData() + ".png";
                        // Replaced on every new pick or capture, so the 300 branch reports the
                        // crop target of the latest request.
                        saveUri = Uri.parse("file://" + saveString);
                        //跳转到图片截取页面
                        Intent cutImageIntent = new Intent(LoadRN_Show_Activity.this, ImageCropperActivity.class);
                        cutImageIntent.putExtra("sourcePath", BitmapUtils.getRealPathFromURI(mActivity, originalUri));
                        cutImageIntent.putExtra("savePath", saveString);
                        // 300 is the crop request code handled further down in this method.
                        Tool.startOtherActivityForResult(LoadRN_Show_Activity.this,cutImageIntent,300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                try {
                    // Reads spath back, so this relies on the same activity instance that launched
                    // the camera having set it.
                    Uri uri = Uri.parse("file://" + spath);
                    String saveString= Constant.productImageSaveFileDirectory + (prodid == null ? "" : prodid) +"_"+ getData() + ".png";
                    saveUri= Uri.parse("file://" + saveString);
                    //跳转到图片截取页面
                    Intent cutImageIntent = new Intent(LoadRN_Show_Activity.this, ImageCropperActivity.class);
                    cutImageIntent.putExtra("sourcePath", BitmapUtils.getRealPathFromURI(mActivity, uri));
                    cutImageIntent.putExtra("savePath",saveString);
                    Tool.startOtherActivityForResult(LoadRN_Show_Activity.this,cutImageIntent,300);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(requestCode==300){
                Toast.makeText(mActivity, "请稍候", Toast.LENGTH_SHORT).show();
                // After the cropper returns, a toast shows first. 1000 ms later the saved file's
                // path is sent to JavaScript as "UpdateProductImage" through RNtoAndroid on the
                // app's React context.
                hander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // react-natvie事件发射器，使用前要先创建WritableMap类型的参数，然后赋值
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("path", BitmapUtils.getRealPathFromURI(mActivity,saveUri));
                        RNtoAndroid.sendEvent(MyApp.getInstance().reactContext, "UpdateProductImage", writableMap);
                    }
                },1000);

            }
        }
    }

    //拨打电话
    private void callPhone() {
        // Does nothing if CALL_PHONE is not granted. The dialled number is the one the user
        // confirmed in the dialog.
        if (ActivityCompat.checkSelfPermission(
                this, android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intentPhone = new Intent(Intent.ACTION_CALL);
            intentPhone.setAction(Intent.ACTION_CALL);
            // url:统一资源定位符
            // uri:统一资源标示符（更广）
            intentPhone.setData(Uri.parse("tel:" + callPhoneNumber));
            // ACTION_CALL places the call directly, which is why the CALL_PHONE permission is
            // checked above.
            startActivity(intentPhone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReactNativeReceiver in onCreate. receiver is set there, so it is
        // non-null once onCreate has run.
        if (receiver!=null){
            //注销广播
            unregisterReceiver(receiver);
        }
    }

}
