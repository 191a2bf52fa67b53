/*
 * Helpers for download storage: the external storage path, free space on external or internal
 * storage, and the path of a temporary APK file. availableSizeDetection compares free space with a
 * needed size and, on shortage, reports the reason to a Handler with one of the
 * MarketDownloadThread message codes. One instance is created lazily and reused, keeping the first
 * context passed in.
 */
package com.base.downloadforpoint;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class MarketDownUtil {

	public static final String DOWNLOAD_CREATE_FOLDER_ERROR = "CFE";

	private static MarketDownUtil instance;
	private Context context;
	private String TAG = "MarketDownUtil--";

	private MarketDownUtil(Context context) {
		this.context = context;
	}

	public static MarketDownUtil getInstance(Context context) {
		if (instance == null) {
			instance = new MarketDownUtil(context);
		}
		return instance;
	}
	
	/**
	 * 获取SD卡路径<String>。
	 * 
	 * @return sd卡绝对路径
	 */
	public static String getSDPath() {
		// Empty string when external storage is not mounted.
		String s = "";

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			s = sdDir.getAbsolutePath();
		}
		return s;
	} 
	
	/**
	 * sd卡和手机剩余空间检测
	 */
	public boolean availableSizeDetection(int needSize, Handler mHandler, boolean isInternelStorage) {
		Log.v(TAG, "availableSizeDetection----" + needSize);
		boolean aviAbleSize = true;
		/**
		 * 不使用内部存储时检测存储卡空间，
		 * 否则检测手机内部剩余空间。
		 * */
		if(!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)&&!isInternelStorage) {
			//sdcard not mounted.
			mHandler.sendEmptyMessage(MarketDownloadThread.HANDLE_WHAT_NOSDCARD);
			aviAbleSize = false;
		} else  if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)&&!isInternelStorage){
			// External space is checked when storage is mounted and internal storage was not asked
			// for. Otherwise internal free space is checked below, including when storage is
			// unmounted and isInternelStorage is true.
			long availableExternalSize=getInstance(context).getAvailableExternalMemorySize();
			Log.v(TAG, "availableSizeDetection--isSDcardExist--" + availableExternalSize);
			// Example: needSize 5000000 with 4096000 bytes free sends SDSIZE_LACK and returns
			// false; needSize is an int, so it cannot exceed about 2 GB.
			if(availableExternalSize<needSize){
				//sdcard no enough space.
				mHandler.sendEmptyMessage(MarketDownloadThread.HANDLE_WHAT_SDSIZE_LACK);
				aviAbleSize = false;
				return aviAbleSize;
			}
		} else {
			long availableInternalSize=getInstance(context).getAvailableInternalMemorySize();
			Log.v(TAG, "availableSizeDetection--isInternelExist--" + availableInternalSize);			
			if(availableInternalSize<needSize){
				//internal no enough space.
				mHandler.sendEmptyMessage(MarketDownloadThread.HANDLE_WHAT_INSIZE_LACK);
				aviAbleSize = false;
				return aviAbleSize;
			}
		}
		return aviAbleSize;
	}
	
	/**
	 * 获取SD卡可用空间大小
	 * @return SD卡可用空间大小
	 */
	public long getAvailableExternalMemorySize() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Free bytes are available blocks times block size, e.g. 1000 × 4096 = 4096000; -1 is
			// returned when storage is not mounted.
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}
	
	/**
	 * 获取手机内部容量可用空间大小 
	 */
	public long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	public String getTempApkPath(String downloadUrl) {

		// 获取文件名
		String fileName = downloadUrl + ".apk";

		// 判断SD卡是否挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The URL is appended directly after /download with no separator, so a URL beginning
			// with a slash, such as "/a", gives <sd>/<appProvider>/download/a.apk.
			fileName = getSDPath() + "/" + MarketDownloadTask.appProvider + "/download" + fileName;
		} else {
			// The error constant is returned in place of a path, so callers must compare the
			// result against it.
			return DOWNLOAD_CREATE_FOLDER_ERROR;
		}

		return fileName;
	}
	
}
