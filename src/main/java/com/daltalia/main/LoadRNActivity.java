/*
 * Acts as a launch gate that checks a remote version service for a newer app package or a newer
 * React Native script patch before it opens the React Native screen. On each resume, firstLoad
 * wipes the patch directory if the installed app version differs from the stored one.
 * getHotFixData then compares the server reply with the installed version name and with the patch
 * version kept in a local file. An app upgrade leads to an update activity or a browser dialog. A
 * zip patch is fetched through DownloadManager, and CompleteReceiver matches the finished download
 * by mDownloadId, unzips it, records the new patch version and reloads the React instance. When
 * neither update applies, loadRnView moves on and finishes this activity.
 */
package com.daltalia.main;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.JSCConfig;
import com.facebook.react.ReactApplication;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JSCJavaScriptExecutor;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.daltalia.app.MyApp;
import com.daltalia.model.HttpModel;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UiUtils;
import com.daltalia.utils.UserDataUtils;
import com.cynovio.base.ActivityCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lingala.zip4j.core.ZipFile;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoadRNActivity extends Activity {

    /**
     * One spinner dialog is reused for the checking, downloading and unzipping messages.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the id returned by DownloadManager.enqueue in updateJSBundle. CompleteReceiver
     * compares every completion broadcast with it, so other downloads are ignored.
     */
    private long mDownloadId;
    //远程补丁版本号
    public String JS_BUNDLE_REMOTE_VERSION ;
    //远程补丁包地址
    public String JS_BUNDLE_REMOTE_URL;
    //远程补丁更新信息
    public String JS_BUNDLE_REMOTE_updatInfo;
    //远程安装包版本号
    public String JS_REMOTE_appVersion;
    //远程安装包路径
    public String JS_REMOTE_appFilePath;
    //远程安装包更新信息
    public String JS_REMOTE_appUpdateInfo;
    //补丁是否正在下载
    private boolean mDownloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity("LoadRNActivity", this);
        getWindow().getDecorView().setBackgroundResource(R.drawable.login_bg);
        // 初始化包更新进度对话框
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With cancel disabled, Back cannot hide the spinner, so the screen stays blocked until a
        // callback or the unzip step dismisses it.
        progressDialog.setCancelable(false);
        UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the user returns from the update activity or the browser. The
        // flag stops a second check and a second enqueue while a patch download runs. firstLoad
        // must come first, so that a cleared patch directory is seen when getHotFixData reads the
        // local patch version.
        if (!mDownloading) {
            firstLoad();
            getHotFixData("请稍候...");
        }
    }

    /**
     * Passes the launching intent's StarAdHtmlUrl extra through and sets AutoLogin to the string
     * "true". Finishing with a zero transition removes this screen from the back stack without
     * animation.
     */
    private void loadRnView(){
        String StarAdHtmlUrl = getIntent().getStringExtra("StarAdHtmlUrl");
        Intent intent = new Intent();
        intent.putExtra("AutoLogin","true");
        intent.putExtra("StarAdHtmlUrl",StarAdHtmlUrl);
        intent.setClass(LoadRNActivity.this,LoadRN_Show_Activity.class);
        startActivity(intent);
        LoadRNActivity.this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Posts devType and modeType and expects JSON with a boolean success field and an obj object
     * holding six keys. Any failed check shows a dialog whose button calls this method again.
     */
    public void getHotFixData(String msg){
        progressDialog.setMessage(msg);
        progressDialog.show();
        AjaxParams params = new AjaxParams();
        params.put("devType", "0");
        params.put("modeType", "1");
        FinalHttp fh = new FinalHttp();
        fh.post("https://service.example//version/getPageInfo.do", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                progressDialog.dismiss();
                System.out.println("isNeedUpdateApk============"+t);
                HttpModel httpModel = JSON.parseObject(t,HttpModel.class);
                // obj and success are filled by separate parses of the same text, not by the
                // HttpModel mapping.
                httpModel.jobj = JSON.parseObject(t).getJSONObject("obj");
                httpModel.success = JSONObject.parseObject(t).getBoolean("success");
                if(!httpModel.success || httpModel.jobj == null){
                    ShowReqFailDialog("检测版本失败...","提示","重试");
                    return;
                }
                System.out.println("isNeedUpdateApk============"+httpModel.success);
                if(httpModel.jobj.get("appVersion") == null) {
                    ShowReqFailDialog("远程app版本号为空","提示","重试");
                    return;
                }
                if(httpModel.jobj.get("version") == null) {
                    ShowReqFailDialog("远程补丁版本号为空","提示","重试");
                    return;
                }
                // All six keys are checked before any field is assigned, so an incomplete reply
                // leaves the fields from the previous reply untouched.
                if(httpModel.jobj.get("file_path") == null || httpModel.jobj.get("updateInfo") == null
                        || httpModel.jobj.get("appFilePath") == null || httpModel.jobj.get("appUpdateInfo") == null) {
                    ShowReqFailDialog("版本信息不完整","提示","重试");
                    return;
                }
                JS_BUNDLE_REMOTE_VERSION = httpModel.jobj.get("version").toString();
                JS_BUNDLE_REMOTE_URL = httpModel.jobj.get("file_path").toString();
                JS_BUNDLE_REMOTE_updatInfo = httpModel.jobj.get("updateInfo").toString();

                JS_REMOTE_appVersion = httpModel.jobj.get("appVersion").toString();
                JS_REMOTE_appFilePath = httpModel.jobj.get("appFilePath").toString();
                JS_REMOTE_appUpdateInfo = httpModel.jobj.get("appUpdateInfo").toString();

                System.out.println("isNeedUpdateApk============"+JS_REMOTE_appVersion);
                System.out.println("isNeedUpdateApk============"+JS_REMOTE_appFilePath);
                //如果本地没有补丁版本号则保存初始版本号
                if(readHotFixVersion(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version) == null ||
                        "".equals(readHotFixVersion(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version))) {
                    // A missing or empty version file is seeded with "1.0.1", which gives the
                    // patch comparison a baseline. The same literal is checked again further down.
                    saveHotFixVersion(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version,
                            "1.0.1");
                }
                //判断是否需要更新安装包
                int isNeedUpdateApk = Tool.compareVersion(JS_REMOTE_appVersion,Tool.getVersionName(LoadRNActivity.this));
                //判断是否需要更新补丁
                String localHotFixVersion = readHotFixVersion(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version);
                // Both comparisons take the remote value first, and only a result above zero
                // starts an update.
                int isNeedUpdate = Tool.compareVersion(JS_BUNDLE_REMOTE_VERSION, localHotFixVersion);
                System.out.println("isNeedUpdateApk============"+isNeedUpdateApk);
                System.out.println("isNeedUpdateApk============"+JS_REMOTE_appFilePath);
                // The app upgrade check wins. While the app is behind, the patch version is never
                // acted on.
                if(isNeedUpdateApk > 0) {
                    // An ".apk" link anywhere in the URL goes to VersionUpdateDialogActivity. This
                    // activity stays open, so returning re-runs the whole check in onResume.
                    if(JS_REMOTE_appFilePath.indexOf(".apk") != -1){
                        Intent intent = new Intent();
                        intent.putExtra("downLoadUrl",JS_REMOTE_appFilePath);
                        intent.setClass(LoadRNActivity.this,VersionUpdateDialogActivity.class);
                        startActivity(intent);
                        return;
                    }
                    // For a zip app link the method returns with the spinner already dismissed and
                    // starts nothing.
                    if(JS_REMOTE_appFilePath.contains(".zip")){
                        return;
                    }
                    // Any other app link is offered through the browser dialog, which finishes
                    // this activity.
                    ShowUrlDialog(JS_REMOTE_appUpdateInfo, JS_REMOTE_appFilePath,"提示","去下载");
                }else{
                    if(isNeedUpdate > 0) {
                        if(JS_BUNDLE_REMOTE_URL.indexOf(".apk") != -1){
                            Intent intent = new Intent();
                            intent.putExtra("downLoadUrl",JS_BUNDLE_REMOTE_URL);
                            intent.setClass(LoadRNActivity.this,VersionUpdateDialogActivity.class);
                            startActivity(intent);
                            return;
                        }
                        // mDownloading is set and the receiver registered before the enqueue. That
                        // way a resume during the download does not restart it, and the completion
                        // broadcast cannot arrive before anyone listens.
                        if(JS_BUNDLE_REMOTE_URL.contains(".zip")){
                            progressDialog.setMessage(JS_BUNDLE_REMOTE_updatInfo);
                            progressDialog.show();
                            mDownloading = true;
                            initDownloadManager();
                            updateJSBundle();
                            return;
                        }
                        ShowUrlDialog(JS_BUNDLE_REMOTE_updatInfo, JS_BUNDLE_REMOTE_URL,"提示","去下载");
                    }else {
                        //远程补丁为初始版本时清除补丁目录
                        if("1.0.1".equals(JS_BUNDLE_REMOTE_VERSION)) {
                            clearHotFixDirs();
                        }
                        loadRnView();
                    }
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Network failures retry every 3 seconds with no limit. getHotFixData re-shows the
                // spinner with the retry message each time.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHotFixData("网络异常，正在重试...");
                    }
                }, 3000);
            }
        });
    }

    /**
     * Shows a single-button dialog whose button starts a fresh version request.
     */
    private void ShowReqFailDialog(String content,String title,String sureMsg){
        DialogManager.showOneDialog(LoadRNActivity.this, title, content, sureMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getHotFixData("请稍候...");
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW and finishes this activity. The user must
     * reopen the app after updating.
     */
    private void ShowUrlDialog(String content,final String url,String title,String sureMsg){
        DialogManager.showOneDialog(LoadRNActivity.this, title, content, sureMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        dialog.dismiss();
                        LoadRNActivity.this.finish();
                    }
                });
    }

    /**
     * Used only after a successful patch install, where the button proceeds to the React screen.
     */
    private void ShowReqSuccessDialog(String content,String title,String sureMsg){
        DialogManager.showOneDialog(LoadRNActivity.this, title, content, sureMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadRnView();
                    }
                });
    }

    /**
     * Compares the stored app version with the installed version name. For example, stored 2.0.3
     * against installed 2.1.0, or nothing stored at all, clears the patch directory and stores
     * 2.1.0. Equal values leave everything in place.
     */
    private void firstLoad(){
        //安装包版本号变化时清除补丁缓存
        String getLocalVersion = Tool.getVersionName(this);
        //没有记录版本号或者版本号不一致
        if(UserDataUtils.getAppVersion(this)==null || "".equals(UserDataUtils.getAppVersion(this)) ){
            //清除缓存
            clearHotFixDirs();
            UserDataUtils.setAppVersion(this,getLocalVersion);
        }else if(!UserDataUtils.getAppVersion(this).equals(getLocalVersion)){
            //清除缓存
            clearHotFixDirs();
            UserDataUtils.setAppVersion(this,getLocalVersion);
        }
    }

    private void clearHotFixDirs(){
        //删除目录下的所有资源
        File hotfixDir = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH);
        // deleteDirWihtFile removes the whole update root, not only the extracted patch folder.
        deleteDirWihtFile(hotfixDir);
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. It returns
     * quietly for null, missing or non-directory input. Delete results are ignored, so a file that
     * fails to delete also leaves its parent directories in place.
     */
    public void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * Creates the update root and the target file if needed, then overwrites the file with the
     * string's bytes in the default charset. Exceptions are printed and swallowed, so callers
     * cannot tell that a write failed.
     */
    public void saveHotFixVersion(String fileName,String content){
        try {
            File file = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH);
            if(!file.exists()) {
                file.mkdirs();
            }
            file = new File(fileName);
            if (!file.exists()){
                file.createNewFile();
            }
            file = new File(fileName);
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(content.getBytes());
            outStream.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before reading, makes sure the update root and the hotfix version file both exist. It then
     * joins all lines without separators, so "1.0.3\n" reads back as "1.0.3". Any exception yields
     * the empty string, which getHotFixData treats like a missing version.
     */
    public String readHotFixVersion(String file) {
        String res="";
        try {
            File f = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH);
            if(!f.exists()) {
                f.mkdirs();
            }
            f = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version);
            if (!f.exists()){
                f.createNewFile();
            }
            InputStream fin = new FileInputStream(file);
            if (fin != null) {
                InputStreamReader inputreader
                        = new InputStreamReader(fin,"GBK");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line="";
                while (( line= buffreader.readLine() )!= null) {
                    res+=line;
                }
                fin.close();
            }
        }catch (Exception e) {
            Log.d("TestFile", "The File doesn't not exist.");
        }
        return  res;
    }

    /**
     * Kept in a field so it is registered at most once and can be unregistered in onDestroy.
     */
    private CompleteReceiver mDownloadCompleteReceiver;

    /**
     * The null guard means repeated patch downloads in one activity share a single registration.
     */
    private void initDownloadManager() {
        if (mDownloadCompleteReceiver == null) {
            mDownloadCompleteReceiver = new CompleteReceiver();
            registerReceiver(mDownloadCompleteReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //check if the broadcast message is for our enqueued download
            long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A broadcast without the id extra yields -1 and is treated like any other
            // non-matching id.
            if (id == mDownloadId) {
                progressDialog.setMessage("正在解压补丁，请勿关闭...");
                progressDialog.show();
                // onReceive for a receiver registered this way runs on the main thread, so
                // extraction, version saving and reload all happen there.
                onJSBundleLoadedFromServer();
            }
        }
    }

    /**
     * 当bundle包从服务器上下载完毕后，这个函数会被调用
     */
    private void onJSBundleLoadedFromServer() {
        // The flag is cleared before any outcome, so the next resume or retry can start a new
        // check.
        mDownloading = false;
        File file = new File(MyApp.JS_BUNDLE_LOCAL_PATH);
        if (file.exists()) {
            try {
                ZipFile zipFile = new ZipFile(file);
                // Extracts into the hotfix folder, overwriting files from an earlier patch.
                zipFile.extractAll(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix);
                // The new version is recorded only after extraction succeeds. A failed unzip keeps
                // the old version, so the next check still finds the patch newer and downloads it
                // again.
                saveHotFixVersion(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version, JS_BUNDLE_REMOTE_VERSION);
                reloadNow();
                ShowReqSuccessDialog("更新补丁安装完成","提示","确定");
            } catch (Exception e) {
                //如果安装资源解压失败，则删除并重新下载
               File hotfixFile =  new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix);
                // A half-extracted folder is removed so the retry starts from an empty hotfix
                // directory.
                if(hotfixFile.exists()){
                    deleteDirWihtFile(hotfixFile);
                }
                ShowReqFailDialog("解压补丁失败","提示","重新下载");
            }
        } else {
            // No archive at the expected path, for example after a failed or cancelled download.
            ShowReqFailDialog("下载补丁失败","提示","重新下载");
        }
        // Runs after every branch, so the spinner closes whether a success or failure dialog
        // follows.
        progressDialog.dismiss();
    }

    private void updateJSBundle() {
        File file = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH);
        if(!file.exists()) {
            file.mkdirs();
        }
        // Both the root and the hotfix folder are created here, because extraction later writes
        // into the hotfix folder.
        file = new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix);
        if(!file.exists()){
            file.mkdirs();
        }
        file = new File(MyApp.JS_BUNDLE_LOCAL_PATH);
        if (file.exists()) {
            // Removing an earlier archive keeps onJSBundleLoadedFromServer from unzipping a stale
            // file left at this path.
            file.delete();  //如果存在就删除
        }

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(JS_BUNDLE_REMOTE_URL));
        // The destination is a file URI built from the same path the receiver later opens.
        request.setDestinationUri(Uri.parse("file://" + MyApp.JS_BUNDLE_LOCAL_PATH));
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Stored for CompleteReceiver, which runs onJSBundleLoadedFromServer only for this exact
        // id.
        mDownloadId = dm.enqueue(request);


    }

    /**
     *立即刷新ReactNative 界面
     */
    private void reloadNow() {
        // Recreates the React context from the bundle file at JS_BUNDLE_LOCAL_PATH_reader, if it
        // exists. It does this by reflection on the instance manager's declared
        // recreateReactContextInBackground, using a JSC executor factory and a file loader. The
        // four reflection exceptions are printed and swallowed, so the success dialog still
        // appears when the reload fails. Other runtime exceptions reach the caller's catch and are
        // reported as an unzip failure.
        try {
            File hotfixBundle = new File(MyApp.JS_BUNDLE_LOCAL_PATH_reader);
            if (hotfixBundle.exists()) {
                String mSourceUrl = hotfixBundle.getAbsolutePath();

                ReactApplication application = (ReactApplication) getApplication();
                Class RIManagerClazz = application.getReactNativeHost().getReactInstanceManager().getClass();
                Method method = RIManagerClazz.getDeclaredMethod("recreateReactContextInBackground", new Class[]{JavaScriptExecutor.Factory.class, JSBundleLoader.class});
                method.setAccessible(true);
                method.invoke(application.getReactNativeHost().getReactInstanceManager(),
                        new JSCJavaScriptExecutor.Factory(JSCConfig.EMPTY.getConfigMap()),
                        JSBundleLoader.createFileLoader(mSourceUrl));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the call is limited to activities that started a patch download.
        if(mDownloadCompleteReceiver!=null) {
            unregisterReceiver(mDownloadCompleteReceiver);
        }
    }

}
