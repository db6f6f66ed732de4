/*
 * Wraps a DiskLruCache that stores one encoded image file per key and decodes entries back into
 * Bitmaps sized for a requested width and height. init must run before the other instance methods,
 * because add, getFromDisk, getFromNet and getFromDiskOrNet use mDiskLruCache without a null
 * check, while get and flush tolerate it. The read methods share one path: take a Snapshot, open
 * value 0 as a FileInputStream, hand its FileDescriptor to ImageResizer, and close the stream in
 * finally. The network methods stream the download straight into a cache Editor and then read it
 * back from disk, so the Bitmaps they return are decoded from the cached file.
 */
package com.cynovio.bitmaploader.bitmap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.cynovio.bitmaploader.http.HttpUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapDiskLruCache{
	public static final String TAG = "BitmapDiskLruCache";	
	
	/**
	 * Each entry holds exactly one file, which is written and read as index 0 throughout.
	 */
	private static final int valueCount = 1;
	
	/**
	 * Stays null until init succeeds; an IOException from open leaves it null.
	 */
	private DiskLruCache mDiskLruCache;
	
	/**
	 * The app version code is passed as the cache version, so DiskLruCache discards existing
	 * entries once the app's version code changes. A non-positive size falls back to 1024 * 1024 *
	 * 10 = 10,485,760 bytes.
	 */
	public final void init(Context context, File directory, int maxCacheByteCount) {
		if(directory == null) {
			throw new IllegalArgumentException("directory 为 null");
		}
		if(context == null) {
			throw new IllegalArgumentException("mContext 为 null");
		}
		
		try {
			if(!directory.exists()) {
				directory.mkdirs();
			}			
			if(maxCacheByteCount <= 0) {
				maxCacheByteCount = 1024 * 1024 * 10; //10M
			}
			int appVersionCode = getAppVersion(context);
			mDiskLruCache = DiskLruCache.open(directory, appVersionCode, valueCount, maxCacheByteCount);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null rather than throwing on an unopened cache, a miss, a failed decode or an
	 * IOException; the stream is closed whether or not decoding succeeds.
	 */
	public Bitmap get(String key, int reqWidth, int reqHeight) {
		FileInputStream in = null;
		if(mDiskLruCache != null) {
			try {
				DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
				if(null != snapshot) {
					in = (FileInputStream)snapshot.getInputStream(0);
					FileDescriptor fd = in.getFD();
					if(null != fd) {
						Bitmap bitmap = ImageResizer.decodeSampledBitmapFileDescriptor(fd, reqWidth, reqHeight);
						if(null != bitmap) {
							return bitmap;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeStream(in);
			}
		}
		return null;
	}
	
	/**
	 * 往磁盘添加bitmap，必须在子线程中执行
	 * @param key 缓存的文件名称，url生成的MD5值
	 * @param bitmap 添加到Lru磁盘缓存中的图片
	 * @return
	 * @throws IOException
	 */
	public boolean add(String key, Bitmap bitmap) throws IOException { 
		if(key == null || key.length() == 0) {
			throw new IllegalArgumentException("key 为 null 或 空值");
		}		
		if(bitmap == null) {
			throw new IllegalArgumentException("bitmap 为 null");
		}
		
		boolean relust = false;
		// edit returns null while another edit of the same key is open; in that case nothing is
		// written and false is returned.
		DiskLruCache.Editor editor = mDiskLruCache.edit(key);
		if(null != editor) {
			OutputStream out = editor.newOutputStream(0);
			relust = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The stream is closed before commit so the file is complete when it becomes the
			// entry, and abort on a failed compress keeps a partial file from being published.
			closeStream(out);
			if(relust) {
				editor.commit();
			} else {
				editor.abort();
			}
		}
		return relust;
	}
	
	/**
	 * 从本地获取图片
	 * @param key 缓存的文件名称
	 * @return
	 */
	public Bitmap getFromDisk(String key, int reqWidth, int reqHeight) {    
		if(key == null || key.length() == 0) {
			throw new IllegalArgumentException("url 为 null 或 空值");
		}
		
        // Unlike get, this path also catches OutOfMemoryError from decoding, requests a collection
        // and returns null.
        FileInputStream in = null; 
        try {
        	DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
            if(snapshot == null) {
            	return null;
            }
            in = (FileInputStream)snapshot.getInputStream(0);
            FileDescriptor fd = in.getFD();   
            if(fd == null) {
            	return null;
            }
    		Bitmap bitmap = ImageResizer.decodeSampledBitmapFileDescriptor(fd, reqWidth, reqHeight);
    		if(bitmap == null) {
    			return null;
    		}
    		return bitmap;
        } catch (IOException e) {  
        	e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	System.gc();
        	e.printStackTrace();
		} finally {  
        	closeStream(in);
        }
        return null;
    }  
	
	/**
	 * 从网络获取图片
	 * @param url 图片的路径
	 * @return
	 */
	public Bitmap getFromNet(String url, String key,  int reqWidth, int reqHeight) {
		// Only the thread name is checked: a thread named "main" is rejected, and any other thread
		// may proceed.
		if ("main".equals(Thread.currentThread().getName())) {
            throw new RuntimeException("由于可能需要访问网络必须在子线程中执行");
        }
		
		if(url == null || url.length() == 0) {
			throw new IllegalArgumentException("url 为 null 或 空值");
		}
		
		// An empty key is derived from the url with MD5.encrypt, so callers may pass only the url.
		if(key == null || key.length() == 0) {
        	key = MD5.encrypt(url);
        }
		
		FileInputStream in = null;
        try {
        	// The image is downloaded even when an entry for the key already exists; if another
        	// edit holds the key, the download is skipped and whatever entry is present is read.
        	DiskLruCache.Editor editor = mDiskLruCache.edit(key);
        	if(null != editor) {
        		OutputStream out = editor.newOutputStream(0);
            	// HttpUtil.get writes the response body into the entry's file; only a true result
            	// commits it, otherwise abort drops the partial file.
            	if(HttpUtil.get(url, out)) {
            		editor.commit();
            	} else {
            		editor.abort();
            	}
        	}
        	
        	// Reading back from disk means the bitmap is decoded at the requested size instead of
        	// from the full download in memory.
        	DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
            if(snapshot == null) {
            	return null;
            }        	
        	in = (FileInputStream)snapshot.getInputStream(0);
            FileDescriptor fd = in.getFD();   
            if(fd == null) {
            	return null;
            }
    		Bitmap bitmap = ImageResizer.decodeSampledBitmapFileDescriptor(fd, reqWidth, reqHeight);
    		if(bitmap == null) {
    			return null;
    		}
    		return bitmap;
        } catch (IOException e) {  
        	e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	System.gc();
        	e.printStackTrace();
		} finally {
			closeStream(in);  
        }
        return null;
    }	
	
	/**
	 * 从本地或网络上获取图片(如果本地没有图片则从网络获取，并保存到本地)
	 * @param url 图片的路径
	 * @return
	 */
	public Bitmap getFromDiskOrNet(String url, String key,  int reqWidth, int reqHeight) {
		if ("main".equals(Thread.currentThread().getName())) {
            throw new RuntimeException("由于可能需要访问网络必须在子线程中执行");
        }
		
		if(url == null || url.length() == 0) {
			throw new IllegalArgumentException("url 为 null 或 空值");
		}
		
		if(key == null || key.length() == 0) {
        	key = MD5.encrypt(url);
        }
		
		FileInputStream in = null; 
        try {			
        	// A hit skips the network entirely; the empty branch falls through to the shared
        	// decode below.
        	DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
            if(snapshot != null) {
            	/**
            	 * 从本地获取
            	 */
            } else {
            	/**
            	 * 从网络获取
            	 */
				DiskLruCache.Editor editor = mDiskLruCache.edit(key);
				// After a miss the snapshot is fetched again below, because only a committed edit
				// creates a readable entry; an aborted download leaves it null and the method
				// returns null.
				if(null != editor) {					
					OutputStream out = editor.newOutputStream(0);
					if(HttpUtil.get(url, out)) {
						editor.commit();
					} else {
						editor.abort();
					}
				}
				// 重新获取snapshot
				snapshot = mDiskLruCache.get(key);
            }
            if(snapshot == null) {
            	return null;
            }
        	
			in = (FileInputStream)snapshot.getInputStream(0);
			FileDescriptor fd = in.getFD();   
            if(fd == null) {
            	return null;
            }
    		Bitmap bitmap = ImageResizer.decodeSampledBitmapFileDescriptor(fd, reqWidth, reqHeight);
    		if(bitmap == null) {
    			return null;
    		}
    		return bitmap;
        } catch (IOException e) {  
        	e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	System.gc();
        	e.printStackTrace();
		} finally {  
			closeStream(in);  
        }
        return null;
    } 
	
	/**
	 * 将内存中的操作记录同步到日志文件（也就是journal文件）
	 */
	public final void flush() {
		// Writes pending journal records to disk; does nothing before init.
		if(mDiskLruCache != null) {
			try {
				mDiskLruCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	   
	/**
	 * 获取每个App的版本号
	 * @param contx
	 */
	public static final int getAppVersion(Context contx) {
		// Falls back to 1 when the package cannot be found, so the disk cache can still be opened.
		int versionCode = 1;
		try {
			PackageInfo packageInfo = contx.getPackageManager().
					getPackageInfo(contx.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	  /**
     * 获取磁盘缓存目录：外部存储已挂载或不可移除时使用getExternalCacheDir()，否则使用getCacheDir()
     * @param context
     * @param uniqueName 缓存图片的文件名称所属的磁盘缓存的唯一标识
     * @return
     */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// The external cache dir is chosen when external storage is mounted or not removable,
		// otherwise the internal one. For uniqueName "thumbs" the result is the cache path plus
		// "/thumbs"; the directory is not created here, because init does that.
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable() ? context
				.getExternalCacheDir().getPath() : context.getCacheDir()
				.getPath();
		return new File(cachePath + File.separator + uniqueName);
	}
	
	/**
	 * Accepts null and swallows close failures, so it can be called unconditionally from finally
	 * blocks.
	 */
	public static final void closeStream(Closeable closeable) {
		try {
			if(closeable != null) {
				closeable.close();
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
