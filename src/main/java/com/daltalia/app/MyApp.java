/*
 * Sets up process-wide services at startup and holds the logged-in session's data in public
 * fields. onCreate first derives the on-device paths for a downloaded React Native bundle. It then
 * loads native libraries, registers the device with JPush under an MD5 of its IMEI, configures the
 * image loader, and initialises speech and Umeng. getInstance returns this object once onCreate
 * has run, and clearData resets the session on logout. The React host it hands out prefers a
 * hotfix bundle and falls back otherwise; updateReactNativeHost builds a new host so that a newly
 * written bundle can be used.
 */
package com.daltalia.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.daltalia.main.R;
import com.daltalia.model.SupplyQuotaInfo;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.receiver.ExampleUtil;
import com.daltalia.receiver.MyService;
import com.iflytek.cloud.SpeechUtility;
import com.cynovio.encryption.MD5;
import com.cynovio.utils.DevicesUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;

public class MyApp extends LitePalApplication implements TagAliasCallback, ReactApplication {
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    private static volatile MyApp mApplication;
    public static String isMessage = "";

    public SupplyQuotaInfo quotaInfo; // 采购额度信息
    public UserInfo userInfo; // 用户信息
    public UserStoreInfo storeInfo; // 所属商城信息
    public String token; // 用户token
    public String isBookType = "0";//0 是普通订单  1是预定

    /**
     * Returns whatever onCreate stored; the field is volatile, so other threads see that
     * assignment.
     */
    public static synchronized MyApp getInstance() {
        return mApplication;
    }

    /**
     * 退出账号后 清空数据
     */
    public void clearData() {
        // Every session field is reset, and isBookType goes back to its "0" default; isMessage,
        // reactContext and the bundle paths are left untouched.
        userInfo = null;
        storeInfo = null;
        quotaInfo = null;
        token = null;
        isBookType = "0";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //为了dex超65535，需要添加下面这句
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All bundle paths hang off the app's external files directory; with that directory at D,
        // the archive is D/react_native_update/hotfix.zip and the bundle read at start is
        // D/react_native_update/hotfix/index.android.bundle.
        JS_BUNDLE_REACT_UPDATE_PATH = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "react_native_update";
        JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "react_native_update" + File.separator + "hotfixVersion.txt";
        JS_BUNDLE_REACT_UPDATE_PATH_hotfix = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "react_native_update" + File.separator + "hotfix";
        JS_BUNDLE_LOCAL_PATH = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "react_native_update" + File.separator + "hotfix.zip";
        JS_BUNDLE_LOCAL_PATH_reader = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "react_native_update" + File.separator + "hotfix" + File.separator + JS_BUNDLE_LOCAL_FILE;
        //--------------reactNative-------------------//
        SoLoader.init(this, false);
        // This must stay ahead of initImageLoader below, which hands mApplication to StorageUtils
        // and to the loader configuration.
        mApplication = this;

        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        startService(new Intent(this, MyService.class));
        // The alias is the MD5 of the IMEI and no tags are set; this object is the callback, so
        // the outcome arrives in gotResult.
        JPushInterface.setAliasAndTags(this, MD5.getMessageDigest(DevicesUtils.getIMEI(this)), null, this);
        initImageLoader();
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        //初始化友盟
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

    }

    /**
     * 获取图片加载配置
     *
     * @return
     */
    public DisplayImageOptions getDisplayImageOptions(int preLoading) {
        // The loading, empty-URI and failure states all show the same preLoading drawable; images
        // are cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel
        // instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(preLoading)
                .showImageForEmptyUri(preLoading)
                .showImageOnFail(preLoading).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(20))// 圆角
                .displayer(new FadeInBitmapDisplayer(100))// 淡入
                .build();
        return options;
    }

    /**
     * Unlike the one-argument form, the caller can turn memory and disk caching off together, the
     * corner radius is 10, and the view is not reset before loading.
     */
    public DisplayImageOptions getDisplayImageOptions(int preLoading, boolean isCache) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(preLoading)
                .showImageForEmptyUri(preLoading)
                .showImageOnFail(preLoading).cacheInMemory(isCache)
                .cacheOnDisk(isCache).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10))// 圆角
                .build();
        return options;
    }

    /**
     * 初始化图片加载组件
     */
    private void initImageLoader() {
        // StorageUtils resolves this relative path to the app's own cache directory; mkdirs
        // creates it on the first run, when it does not exist yet.
        String cachePath = "daltalia/cache";
        File cacheDir = StorageUtils.getOwnCacheDirectory(mApplication, cachePath);
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        // Cache file names are MD5 hashes of the image URIs; downloads allow 10 000 ms to connect
        // and 30 000 ms to read, and queued tasks run newest first, so the most recently requested
        // images load before older requests.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mApplication)
                .threadPriority(3)
                .diskCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
                .diskCacheFileCount(100)// 100张
                .diskCacheSize(50 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(getApplicationContext(),
                                10 * 1000, 30 * 1000))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // ImageLoader is a singleton, so it has to be initialised here before any display call
        // elsewhere in the app.
        ImageLoader.getInstance().init(config);
    }
    //===============================================极光推送设置别名方法开始==============================================================================

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        // For result code 6002 the same alias is requested again, but only while a connection
        // exists; all other codes are ignored. Because this object is the callback again, each
        // repeated 6002 triggers another retry while the device stays connected.
        switch (code) {
            case 6002:
                if (ExampleUtil.isConnected(this)) {
                    JPushInterface.setAliasAndTags(this, MD5.getMessageDigest(DevicesUtils.getIMEI(this)), null, this);
                }
                break;
            default:
                break;
        }
    }

    //===============================================极光推送设置别名方法结束==============================================================================
    //==================================reactNative=========================================//

    private ReactNativeHost mReactNativeHost = new MyReactNativeHost(this);

    /**
     * The bundle file name is set when the class loads; the other path fields stay null until
     * onCreate fills them.
     */
    public static String JS_BUNDLE_LOCAL_FILE = "index.android.bundle";
    public static String JS_BUNDLE_LOCAL_PATH;
    public static String JS_BUNDLE_REACT_UPDATE_PATH;
    public static String JS_BUNDLE_REACT_UPDATE_PATH_hotfix;
    public static String JS_BUNDLE_LOCAL_PATH_reader;
    public static String JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version;

    public ReactContext reactContext;

    /**
     * The old host is dropped, and the next React instance comes from a fresh MyReactNativeHost
     * whose getJSBundleFile checks the hotfix path again.
     */
    public void updateReactNativeHost() {
        mReactNativeHost = new MyReactNativeHost(this);
    }

    class MyReactNativeHost extends ReactNativeHost {

        protected MyReactNativeHost(Application application) {
            super(application);
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // Returning false makes React Native always run from a bundle file rather than a
            // development server.
            return false;
        }

        @Override
        protected String getJSBundleFile() {
            // With a hotfix bundle present its absolute path is used; otherwise the superclass
            // result is used. Before onCreate sets the reader path it is still null, and
            // constructing the File would throw.
            File file = new File(JS_BUNDLE_LOCAL_PATH_reader);
            return file.exists() ? file.getAbsolutePath() : super.getJSBundleFile();
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Registers the stock React Native modules plus RNreactPackage; any native module
            // exposed to the bundle must be in this list.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNreactPackage()
            );
        }
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
