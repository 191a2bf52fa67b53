/*
 * Downloads one APK through HttpNet into /sdcard/temp.apk while logging the byte counts each
 * progress callback reports. It sets the URL, request headers and a 16 KB write buffer, deletes
 * any earlier file, attaches a FileOutputStream as the output and only then calls start.
 */
package com.base.test;

import android.content.Context;

import com.base.log.BaseLog;
import com.base.net.HttpNet;
import com.base.net.INet;
import com.base.net.NetListenerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class testDownload {

	/**
	 * Having a return type, this is a static method that shares the class name, not a constructor.
	 */
	public static final void testDownload(Context cn) {
		INet httpNet = new HttpNet(cn);
		String URL = "http://apk.store.example/apk/201206/08/com.sqage.sanguoage_14448800_0.apk";
		httpNet.setURL(URL);
		httpNet.setKeyWord(null);
		httpNet.addListenser(new NetListenerAdapter(){
			public void downloading(long haveDown, long needDown, byte[] data,
					int dataSize) {
				BaseLog.print("havedown=" + haveDown + ",needDown=" + needDown
						+ ",dataSize=" + dataSize);
			}
		});

		//设置请求头
		httpNet.setHeader("User-Agent", "StoreClient");
		httpNet.setHeader("Connection", "Keep-Alive");
		//设置写入缓存大小
		httpNet.setWriteBuffSize(16 * 1024);
		//设置保存路径
		File file = new File("/sdcard/temp.apk");
		if (file.exists()) {
			file.delete();
		}
		// If the stream cannot be opened, the error is printed and nothing is started.
		try {
			httpNet.setOutputBuffer(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		//启动
		httpNet.start();
	}

}
