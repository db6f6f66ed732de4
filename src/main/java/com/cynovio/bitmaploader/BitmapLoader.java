package com.cynovio.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cynovio.bitmaploader.bitmap.BitmapDiskLruCache;
import com.cynovio.bitmaploader.bitmap.BitmapLruCache;
import com.cynovio.bitmaploader.bitmap.LoaderInterface;
import com.cynovio.bitmaploader.bitmap.MD5;
import com.cynovio.bitmaploader.bitmap.Tasker;
import com.cynovio.bitmaploader.bitmap.TaskerThreadPoolExecutor;
import com.cynovio.bitmaploader.http.NetworkConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;

/**
 * 图片加载器
 */
public class BitmapLoader implements LoaderInterface {

	public static final String TAG = "BitmapLoader";

	/**
	 * Handler主线程消息机制
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Http网络请求实现
	 */
	private NetworkConfig mNetworkConfig = new NetworkConfig();
	/**
	 * 内存缓冲区
	 */
	private BitmapLruCache mBitmapLruCache = new BitmapLruCache();
	/**
	 * 磁盘缓存
	 */
	private BitmapDiskLruCache mBitmapDiskLruCache = new BitmapDiskLruCache();
	/**
	 * 线程池
	 */
	private TaskerThreadPoolExecutor mThreadPoolExecutor = new TaskerThreadPoolExecutor();
	/**
	 * 缓存API引用
	 */
	private static volatile LoaderInterface mLoaderImpl;


	/**
	 * 单例模式初始化接口
	 */
	public static LoaderInterface getInstance(Context context, File diskCacheDir, int cacheSize) {
		return initInstance(context, diskCacheDir, cacheSize);
	}

	/**
	 * 单例模式初始化接口
	 */
	public static final LoaderInterface initInstance(Context context, File diskCacheDir, int cacheSize) {
		// Once an instance exists, later arguments are ignored and the first loader is returned.
		if (null == mLoaderImpl) {
			synchronized (BitmapLoader.class) {
				if (null == mLoaderImpl) {
					mLoaderImpl = new BitmapLoader(context, diskCacheDir, cacheSize);
				}
			}
		}
		return mLoaderImpl;
	}

	/**
	 * 创建新实例
	 *
	 * @param diskCacheDir 磁盘缓存文件夹目录
	 * @param diskCacheSize 磁盘缓存文件夹大小
	 */
	public static LoaderInterface newInstance(Context context, File diskCacheDir, int diskCacheSize) {
		// This loader has its own caches and pool and is not stored as the shared instance used by
		// the static loader methods.
		return new BitmapLoader(context, diskCacheDir, diskCacheSize);
	}

	/**
	 * 初始化视图缓存Cache管理
	 * @param context 上下文
	 * @param diskCacheDir 磁盘缓存文件夹目录
	 * @param diskCacheSize 磁盘缓存文件大小
	 */
	private BitmapLoader(Context context, File diskCacheDir, int diskCacheSize) {
		// The memory cache, pool and network config are already built by the field initializers.
		// Only the disk cache needs the context and directory.
		mBitmapDiskLruCache.init(context, diskCacheDir, diskCacheSize);
	}

	/**
	 * 加载View的背景
	 * @param bitmapUrl  view背景图片Url
	 * @param view       要加载背景的View
	 * @param defaultBitmap 加载图片过程中显示的默认图片
	 */
	public static final void loader(View view, String bitmapUrl, Bitmap defaultBitmap) {
		// The static helpers need getInstance or initInstance to have run first, since they call
		// the shared instance.
		mLoaderImpl.loaderBitmap(view, bitmapUrl, defaultBitmap);
	}

	/**
	 * 加载View的背景
	 * @param bitmapUrl  view背景图片Url
	 * @param view       要加载背景的View
	 * @param defaultBitmap 加载图片过程中显示的默认图片
	 * @param isClearExistTask true:移除所有未执行的任务  false:新任务加入到线程池任务队列等待执行
	 */
	public static final void loader(View view, String bitmapUrl, Bitmap defaultBitmap, boolean isClearExistTask) {
		mLoaderImpl.loaderBitmap(view, bitmapUrl, defaultBitmap, isClearExistTask);
	}

	@Override
	public void loaderBitmap(View view, String bitmapUrl, Bitmap defaultBitmap) {
		// By default the new task is appended to the queue and pending tasks are kept.
		loaderBitmap(view, bitmapUrl, defaultBitmap, false);
	}

	/**
	 * The MD5 of the URL is stored as the view tag. When a recycled view is given a new URL, its
	 * tag is replaced, so only the newest URL's bitmap matches key.equals(getTag()).
	 */
	@Override
	public void loaderBitmap(View view, String bitmapUrl, Bitmap defaultBitmap, boolean isClearExistTask) {
		/*MD5 Key*/
		String key = MD5.encrypt(bitmapUrl);
		/*设置缓存Key*/
		view.setTag(key);
		/*将View弱引用*/
		WeakReference<View> weakView = new WeakReference<>(view);
		/*将Bitmap弱引用*/
		WeakReference<Bitmap> weakBitmap = new WeakReference<>(defaultBitmap);
		/*获取内存缓冲区数据*/
		Bitmap tempBitmap = mBitmapLruCache.get(key);
		// A memory cache hit is applied at once on the calling thread, and no task is queued.
		if (null != tempBitmap) {
			/*缓冲区获取View*/
			View temp = weakView.get();
			/*设置背景*/
			if (null != temp && key.equals(temp.getTag()))
				temp.setBackgroundDrawable(new BitmapDrawable(temp.getContext().getResources(), tempBitmap));
		} else {
			/*设置默认图片*/
			View temp = weakView.get();
			Bitmap tempDefault = weakBitmap.get();
			// On a cache miss a task is queued; the default bitmap, when given, is shown until it
			// loads. With a null default, the view's background is left unchanged meanwhile.
			if (null != temp && key.equals(temp.getTag())) {
				/*设置默认背景*/
				if (null != tempDefault)
					temp.setBackgroundDrawable(new BitmapDrawable(temp.getContext().getResources(), tempDefault));
				/*执行任务*/
				if (isClearExistTask) {
					/*移除所有未执行的任务，队列最前端加入新任务*/
					mThreadPoolExecutor.add(-1, new Tasker(this, weakView, bitmapUrl, key));
				} else {
					/*新任务加入到线程池任务队列等待执行*/
					mThreadPoolExecutor.execute(new Tasker(this, weakView, bitmapUrl, key));
				}
			}
		}
	}

	/**
	 * 取消所有线程池中的任务
	 */
	@Override
	public void cancelAllTasks() {
		// After shutdownNow the executor is replaced with a new one, so later loads can still run.
		if (null != mThreadPoolExecutor && !mThreadPoolExecutor.isShutdown()) {
			/*清除所有任务*/
			BlockingQueue<Runnable> queue = mThreadPoolExecutor.getBlockingQueue();
			// Queued tasks are dropped before shutdownNow so they never start. The memory cache is
			// emptied and the HTTP and disk caches are flushed.
			if (null != queue && queue.size() > 0)
				queue.clear();
			/*线程池清除所有任务*/
			mThreadPoolExecutor.shutdownNow();
			mThreadPoolExecutor = new TaskerThreadPoolExecutor();
			/*清除内存缓冲区*/
			mBitmapLruCache.evictAll();
			/*刷新网络缓存*/
			mNetworkConfig.flushHttpCache();
			/*刷新磁盘缓存*/
			flushDiskCache();
		}
	}

	/**
	 * 刷新磁盘缓存
	 */
	@Override
	public final void flushDiskCache() {
		if (null != mBitmapDiskLruCache) mBitmapDiskLruCache.flush();
	}

	/**
	 * 打开网络缓存模式
	 *
	 * @param cacheDir 缓存路径
	 * @param cacheSize 缓存大小
	 */
	@Override
	public final void openHttpCache(File cacheDir, int cacheSize) {
		mNetworkConfig.openHttpCache(cacheDir, cacheSize);
	}

	/**
	 * 关闭网络缓存模式
	 */
	@Override
	public final void closeHttpCache() {
		mNetworkConfig.closeHttpCache();
	}

	/**
	 * 获取handler, 在UI线程中执行view背景设置
	 */
	public final Handler getHandler() {
		// The handler is bound to the main looper, so posted background updates run on the UI
		// thread.
		return mHandler;
	}

	/**
	 * 获取图片内存缓存对象
	 */
	@Override
	public final BitmapLruCache getBitmapLruCache() {
		return mBitmapLruCache;
	}

	/**
	 * 获取磁盘缓存对象
	 */
	@Override
	public final BitmapDiskLruCache getBitmapDiskLruCache() {
		return mBitmapDiskLruCache;
	}

	/**
	 * 获取网络配置
	 */
	public final NetworkConfig getNetworkConfig() {
		return mNetworkConfig;
	}

}
