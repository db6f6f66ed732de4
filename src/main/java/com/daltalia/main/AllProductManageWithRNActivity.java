/*
 * Hosts a React Native product management page and carries out the native requests it sends as
 * broadcasts. A receiver registered in onCreate dispatches on the bundle's action extra to open
 * the sort screen, the camera or the gallery, asking for permissions first when needed. Photos and
 * picked images then go to a crop with request code 300, and when that returns, the cropped file's
 * path is sent back to React Native as an UpdateProductImage event. prodid, spath and saveUri
 * carry state across these steps, so each must be set before the result that reads it arrives.
 */
package com.daltalia.main;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.constant.Constant;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.BitmapUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyReactDelegate;
import com.daltalia.utils.PictureTailorUitls;
import com.daltalia.utils.Tool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AllProductManageWithRNActivity extends BaseReactActivity {
	/**
	 * Permission codes arrive in onRequestPermissionsResult, apart from activity-result codes, so
	 * sharing the value 1 with REQUEST_CODE_CAPTURE_CAMEIA does not clash.
	 */
	private  int REQUEST_TAKE_PHOTO_PERMISSION = 1;  //打开相机的请求码
	private  int REQUEST_TAKE_PHOTO_PERMISSION2 = 2;  //打开相册的请求码
	public ReactNativeReceiver receiver;  //接收RN发出的指令

	/**
	 * Set by each camera or picker broadcast and used to name the saved image file.
	 */
	private String prodid;   //商品id

	//写一个广播接受类 处理rn页面传递过来的消息,需要跳转到的 具体页面在这里处理!
	public class  ReactNativeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			// Dispatch uses the action extra, not the intent action, which carries a com.daltalia.
			// prefix.
			if (bundle == null || bundle.getString("action") == null) return;
			String action=bundle.getString("action");
			if(action.equals("ProductManage_jumpToPage")) {
				Map<String,String> info = (Map<String, String>) bundle.getSerializable("info");
				String pageName = info.get("page");
				// info must hold a numeric manageType, which is handed to the sort screen as the
				// string extra TYPE.
				int type = Integer.parseInt(info.get("manageType"));
				if (pageName.equals("productSortBySelf")) {
					Intent intent_productSort = new Intent(AllProductManageWithRNActivity.this, ProductSortActivity.class);
					intent_productSort.putExtra("TYPE", type + "");
					Tool.startOtherActivity(AllProductManageWithRNActivity.this, intent_productSort);
				}
			}else if (action.equals("AllProductManage_openCamera")){
				Map<String,String> info = (Map<String, String>) bundle.getSerializable("info");
				// Appending an empty string turns a missing productId into the text "null" rather
				// than null.
				prodid = info.get("productId") + "";
				//调用相机功能
				if (ContextCompat.checkSelfPermission(AllProductManageWithRNActivity.this,
						Manifest.permission.CAMERA) != PackageManager
						.PERMISSION_GRANTED) {
					// Camera and storage are both requested, but the result handler checks only
					// the first grant, the camera.
					ActivityCompat.requestPermissions(AllProductManageWithRNActivity.this, new String[]{Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_PHOTO_PERMISSION);
					return;
				}else {
					// The file name is the product id, an underscore and a 14-digit yyyyMMddHHmmss
					// stamp; for example, id 88 gives 88_ followed by that stamp and .png.
					spath = Constant.productImageSaveFileDirectory + prodid + "_" + getData() + ".png";
					getImageFromCamera();
				}
			}else if (action.equals("AllProductManage_openPicker")){
				Map<String,String> info = (Map<String, String>) bundle.getSerializable("info");
				prodid = info.get("productId") + "";
				//调用相册功能
				if (ContextCompat.checkSelfPermission(AllProductManageWithRNActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
						.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(AllProductManageWithRNActivity.this, new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_PHOTO_PERMISSION2);
					return;
				}else {
					Intent intent2 = new Intent(Intent.ACTION_PICK, null);
					intent2.setType("image/*");
					// The pick result returns with REQUEST_CODE_PICK_IMAGE and is cropped in
					// onActivityResult.
					startActivityForResult(intent2, REQUEST_CODE_PICK_IMAGE);
				}
			}
		}
	}


	private Dialog dialog;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReactNativeReceiver();
		// Same closed-shop prompt rule as the fragment-based manage screen: not in review, shop
		// not marked open, and local time from 06:00 to 23:59 by string comparison of HH:mm.
		boolean showReview = DialogManager.showReview(this, true);
		if (!showReview) {
			MyApp app = MyApp.getInstance();
			if (app != null) {
				UserStoreInfo userInfo = app.storeInfo;
				if (userInfo != null && (userInfo.open == null || Integer.parseInt(userInfo.open) != 1)) {
					//1开启；0关闭
					String data = new SimpleDateFormat("HH:mm").format(new Date());
					int start_date = data.compareTo("06:00");
					int end_date = data.compareTo("23:59");
					//大于等于06:00和 小于等于23:59
					if (start_date >= 0 && end_date <= 0) {
						DialogManager.isOpenShop(this, false, "你的店铺已关闭，是否立即开启？", new Handler(), "稍后开启", "立即开店");
					}
				}
			}
		}
	}

	/**
	 * 注册一个接收广播的受者
	 * */
	private void registerReactNativeReceiver() {
		receiver=new ReactNativeReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.daltalia.ProductManage_jumpToPage");  //注册广播过滤器，用于跳转指定的页面
		intentFilter.addAction("com.daltalia.AllProductManage_openCamera"); //打开相机功能
		intentFilter.addAction("com.daltalia.AllProductManage_openPicker"); //打开相册功能
		// Registered with an app-defined permission, so this receiver gets a broadcast only from
		// senders that hold it.
		registerReceiver(receiver,intentFilter, com.daltalia.main.Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	@Override
	protected String getMainComponentName() {
		return "ReactHome";
	}
	@Override
	protected ReactActivityDelegate createReactActivityDelegate() {
		// Passes the page name ProductManagePage, together with the ReactHome component, to the
		// custom delegate.
		return new MyReactDelegate(this, getMainComponentName(),"ProductManagePage");
	}

	//拍照相关
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	private String spath;

	private Uri originalUri;
	private Uri saveUri;
	private static final int REQUEST_CODE_PICK_IMAGE = 0;

	//从相机获取图片
	private void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage nothing launches, so no result will arrive.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

			String out_file_path = Constant.productImageSaveFileDirectory;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				// The directory must exist before the camera app is told to write spath inside it.
				dir.mkdirs();
			}
			// With EXTRA_OUTPUT the camera writes the photo to spath, so the result intent is not
			// read for image data.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(spath)));
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		}
	}

	//获取拍照生成的文件名
	public static String getData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		return formatter.format(date);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {  //权限同意回调方法
		if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// spath is built only after a grant, just as on the already-granted path in the
				// receiver.
				spath=Constant.productImageSaveFileDirectory + prodid + "_" + getData() + ".png";
				getImageFromCamera(); //打开摄像头
			} else {
				Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION2){
			// Only the first grant result, storage here, decides whether the gallery opens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent2 = new Intent(Intent.ACTION_PICK, null);
				intent2.setType("image/*");
				startActivityForResult(intent2, REQUEST_CODE_PICK_IMAGE);
			} else {
				Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {  //对相册选中的图片进行裁剪
				if (data != null) {
					originalUri = data.getData();   //获取相册图片的uri
					try {
						// This local name shadows the field, so the camera's spath is untouched,
						// and the crop output gets a fresh timestamped file.
						String spath = Constant.productImageSaveFileDirectory + (prodid == null?"":prodid)  + "_" + getData() + ".png";
						saveUri = Uri.parse("file://" + spath);
						PictureTailorUitls.takeCameraCropUri(this, originalUri, saveUri, 300);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
				try {
					// parse still reads the field spath written before the camera launched,
					// because the shadowing local is declared only on the next line.
					Uri parse = Uri.parse("file://" + spath);
					String spath = Constant.productImageSaveFileDirectory + (prodid == null?"":prodid)  + "_" + getData() + ".png";
					// The crop writes to a new file, and saveUri keeps it for the 300 result.
					saveUri = Uri.parse("file://" + spath);
					PictureTailorUitls.takeCameraCropUri(this, parse, saveUri, 300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (requestCode == 300){  //给rn发送选择完成的事件
				Toast.makeText(AllProductManageWithRNActivity.this, "请稍候", 0).show();
				// The event is posted one second later on hander; its path is resolved from
				// saveUri, the crop's output, and it is sent through the app's stored React
				// context.
				hander.postDelayed(new Runnable() {
					@Override
					public void run() {
						WritableMap map = Arguments.createMap();
						map.putString("path", BitmapUtils.getRealPathFromURI(AllProductManageWithRNActivity.this, saveUri));
						RNtoAndroid.sendEvent(MyApp.getInstance().reactContext, "UpdateProductImage", map);
					}
				}, 1000);

			}
		}
	}

	Handler hander = new Handler();
}
