/*
 * Checks whether the installed app is older than a release described by a server record and, if
 * so, shows an update dialog that can download and install the new package. checkLocalSaveData
 * first reads a cached UpdateVersion JSON from preferences. If that record still calls for an
 * update, the dialog opens without a network call; otherwise the server is queried, and its answer
 * is cached and passed to showUpdateDialog. Both dialog builders send the confirm button to
 * httpDownload, which saves into the directory picked by getDiskCacheDir and drives a progress bar
 * kept in fields shared with its callbacks. The file goes to the package installer only if
 * isSignedAsThisApp matches its package name and signature set with the running app.
 */
package com.daltalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalia.app.MyApp;
import com.daltalia.main.HomeActivity;
import com.daltalia.main.R;
import com.daltalia.model.UpdateVersion;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.DialogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class VersionUpdateUtils {

	/**
	 * Set by each httpDownload call and read by that download's onLoading callback.
	 */
	ProgressBar seekBar;
	HttpHandler<File> httpHandler;
	/**
	 * Cleared by the first onLoading call once it has set the bar maximum, so later calls only
	 * move the progress.
	 */
	boolean isStart=true;
	
	/**
	 * 检查本地缓冲命令强制更新数据
	 * @param mContext
	 */
	public void checkLocalSaveData(Context mContext) {
		// Holds the JSON that checkUpdateWithNetWork stores; the empty default means nothing has
		// been cached yet.
		String sp_forcUpdate = ConfigUtils.getString(mContext, "sp_forcUpdate", "");
		if (!TextUtils.isEmpty(sp_forcUpdate)) {
			UpdateVersion version = ResolveJsonHelper.getModel(sp_forcUpdate, UpdateVersion.class);
			// If the cached record is no longer newer than the installed versionCode, for example
			// after the app was updated, the server is asked again.
			if (isNeedUpdate(version, mContext)) {
				showUpdateDialog(version,mContext);
			} else {
				checkUpdateWithNetWork(mContext);
			}
		}else {
			checkUpdateWithNetWork(mContext);
		}
	}
	
	/**
	 * 检查网络强制更新
	 * @param context
	 */
	private void checkUpdateWithNetWork(final Context context) {
		final AjaxParams params = new AjaxParams();
		params.put("devType", "0");
		NetworkUtils networkUtils=new NetworkUtils();
		// The context is cast to Activity, so callers must pass an Activity or the cast throws
		// ClassCastException.
		networkUtils.loadNetworks(UpdateVersion.class, false, (Activity)context, params, "http://update.example/version/currentVersion.do");
		networkUtils.setCallback(new NetworkUtils.loadCallback() {
			@SuppressWarnings("unused")
			@Override
			public void onSuccessListCallback(List<? extends Object> beans) {
			}

			@Override
			public void onSuccessCallback(Object object) {
				System.out.println("======版本更新======"+object);
				UpdateVersion updateVersion = (UpdateVersion) object;
				// Caches the response so the next checkLocalSaveData can show the dialog from
				// preferences first.
				ConfigUtils.putString(context, "sp_forcUpdate", new Gson().toJson(updateVersion));
				// showUpdateDialog checks the version again, so no dialog appears when the server
				// version is not newer.
				showUpdateDialog(updateVersion,context);
			}
		});
	}
	
	/**
	 * Applies the same version test as showUpdateDialog, but its dialog's give-up button only
	 * dismisses.
	 */
	public void showCheckUpdateDialog(UpdateVersion version,Context context) {
		if (isNeedUpdate(version, context)) {
			checkUpdateDialog((Activity)context,version);
		}
	}
	
	private void checkUpdateDialog(final Activity fragmentActivity,final UpdateVersion version){
		View rootView = (View) View.inflate(fragmentActivity,R.layout.version_update, null);
		final Dialog dialog=DialogUtil.showDiyDialog(fragmentActivity, rootView);
		TextView btn_title = (TextView) rootView.findViewById(R.id.title);
		// Titles the dialog with the server's versionID, or with the installed version name when
		// that is null.
		if (version.versionID!=null) {
			btn_title.setText("版本更新\tV"+version.versionID);
		}else {
			btn_title.setText("版本更新\tV"+Tool.getClientVersionName(fragmentActivity));
		}
		TextView btn_content = (TextView) rootView.findViewById(R.id.content);
		TextView  give_up = (TextView) rootView.findViewById(R.id.give_up);
		// For a forced update the give-up button is hidden, which leaves downloading as the only
		// action.
		if (version.forceUpdate.equals("true")) {
			give_up.setVisibility(View.GONE);
		} else {
			give_up.setVisibility(View.VISIBLE);
		}
		give_up.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
		});
		// Server text carries literal backslash-r and backslash-n pairs: the first are dropped and
		// the second become real line breaks. Empty text is replaced by a default message.
		String upgradeInfo = MyTextUtils.getString(version.upgradeInfo).replace( "\\r", "" ).replace("\\n", "\n");
		if(upgradeInfo.equals("")){
			upgradeInfo="优化性能";
		}
		btn_content.setText(upgradeInfo);
		TextView btn_goHomePage = (TextView) rootView.findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The force flag is passed on so that a failed download knows whether to
						// exit the app.
						httpDownload(fragmentActivity, version.updateUrl, "/hl_gys.apk", "true".equals(version.forceUpdate));
						
					}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void showUpdateDialog(UpdateVersion version,Context context) {
		if (isNeedUpdate(version, context)) {
			updateDialog((Activity)context,version);
		}
	}
	
	/**
	 * Differs from checkUpdateDialog only in the give-up button, which stores the declined
	 * versionID under "TalkToYouLater", opens HomeActivity and finishes this activity.
	 */
	public void updateDialog(final Activity fragmentActivity,final UpdateVersion version){
		View rootView = (View) View.inflate(fragmentActivity,R.layout.version_update, null);
		final Dialog dialog=DialogUtil.showDiyDialog(fragmentActivity, rootView);
		TextView btn_title = (TextView) rootView.findViewById(R.id.title);
		if (version.versionID!=null) {
			btn_title.setText("版本更新\tV"+version.versionID);
		}else {
			btn_title.setText("版本更新\tV"+Tool.getClientVersionName(fragmentActivity));
		}
		TextView btn_content = (TextView) rootView.findViewById(R.id.content);
		TextView  give_up = (TextView) rootView.findViewById(R.id.give_up);
		if (version.forceUpdate.equals("true")) {
			give_up.setVisibility(View.GONE);
		} else {
			give_up.setVisibility(View.VISIBLE);
		}
		give_up.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.insertStringToSharedPreferences(MyApp.getInstance(), "TalkToYouLater", version.versionID);
						Intent i = new Intent(fragmentActivity, HomeActivity.class);
						fragmentActivity.startActivity(i);
						AppManager.getAppManager().finishActivity(fragmentActivity);
					}
		});
		String upgradeInfo = MyTextUtils.getString(version.upgradeInfo).replace( "\\r", "" ).replace("\\n", "\n");
		if(upgradeInfo.equals("")){
			upgradeInfo="优化性能";
		}
		btn_content.setText(upgradeInfo);
		
		TextView btn_goHomePage = (TextView) rootView.findViewById(R.id.continues);
		btn_goHomePage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						httpDownload(fragmentActivity, version.updateUrl, "/hl_gys.apk", "true".equals(version.forceUpdate));
					}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 判断是否有大的版本更新
	 */
	private boolean isNeedUpdate(UpdateVersion versions,Context context) {
		// Only the part of version before the first '#' is parsed as a double and compared with
		// the installed versionCode. "25#x" gives 25.0, which is greater than 24, so the result is
		// true; "24" against 24 gives false. A null or empty version gives false, and a
		// non-numeric prefix throws NumberFormatException.
		boolean isUpdate = false;
		int currentVersion = Tool.getClientVersionCode(context);
		if (versions.version == null || versions.version.equals("")) {
			return isUpdate;
		}
		String version = MyTextUtils.getStringZero(versions.version);
		String[] vers = version.split("#");
		double newVersion = Double.valueOf(vers[0]);
		if(newVersion> currentVersion){
			isUpdate = true;
		}
		return isUpdate;
	}
	
	/*********************************下载文件代码************************************/
	public void httpDownload(final Context context,String url,String path,final boolean isForcUpdate) {
		// The dialog cannot be cancelled, so it stays up for the whole download; onStart shows it.
		final Dialog dialog=new Dialog(context, R.style.MyDiyDialogTheme);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.download_layout);
		seekBar=(ProgressBar)dialog.findViewById(R.id.seekBar);
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.download(url,getDiskCacheDir(context, path),new AjaxCallBack<File>(){		
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						// The toast and the exit run only while AppManager still tracks
						// activities. On a forced update, a failure ends the app.
						if (!AppManager.getAppManager().isEmpty()) {
							if(isForcUpdate){
								Toast.makeText(context, "下载安装包失败，必须更新为此版本才能继续使用,即将退出!",Toast.LENGTH_SHORT).show();
								AppManager.getAppManager().exit();// 退出应用
							}else{
								Toast.makeText(context, "下载安装包失败",Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						if (isStart) {
							// Byte counts are turned into KiB so long sizes fit the int progress
							// range. For example, 20,971,520 bytes gives a maximum of 20,480.
							seekBar.setMax((int) (count/1024));
							isStart=false;
						}
						seekBar.setProgress((int)(current/1024));
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onSuccess(File file) {
						super.onSuccess(file);		
						// A file that fails the signature check is deleted, then handled through
						// onFailure, so a forced update still exits.
						if (!isSignedAsThisApp(context, file)) {
							if (file != null) {
								file.delete();
							}
							onFailure(null, 0, null);
							return;
						}
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						// NEW_TASK lets startActivity run from a Context that is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
						dialog.dismiss();
					}
		});
	}
	/**
	 * Rejects a missing file, an archive with no signatures, or a different package name. A
	 * NameNotFoundException for the installed package also gives false.
	 */
	private static boolean isSignedAsThisApp(Context context, File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores signer order and duplicates, but both must hold exactly
			// the same signers.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 获取文件缓存目录
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public static String getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		// Uses the external cache when storage is mounted, otherwise the internal one. With
		// "/hl_gys.apk" the path becomes cacheDir + "/" + "/hl_gys.apk", a doubled separator.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cachePath = context.getExternalCacheDir().getPath()+File.separator+uniqueName;
		} else {
			cachePath = context.getCacheDir().getPath()+File.separator+uniqueName;
		}
		return cachePath;
	}
}
