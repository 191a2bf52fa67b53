/*
 * Reads a debug setting from a properties file named after the app package, choosing the copy
 * bundled in assets or the one at the external storage root by the version name. Any failure is
 * caught and yields null.
 */
package com.base.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class DebugUtil {
	
	private DebugUtil() {

	}
	
	/**
	 * 从名为:包名.ini的文件中读取对应的key值；
	 * 版本名以0结尾时读取assets目录下的文件，否则读取外部存储根目录下的文件
	 * @param context
	 * @param key
	 * @return
	 */
	public static final String getDebugValue(Context context, String key){

		try {
			String packageName = context.getPackageName();

			String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;

			String value = null;
			Properties p = new Properties();
			// A version name ending in 0, e.g. "1.0", reads the bundled asset; "1.1" reads from
			// external storage.
			if(versionName.endsWith("0")) {
				value = packageName+".ini";
				try (InputStream assets = context.getAssets().open(value)) {
					p.load(assets);
				}
				return p.getProperty(key);
			}else {
				value = Environment.getExternalStorageDirectory()+"/"+packageName+(".ini");
				File file = new File(value);
				// A missing file only shows a toast; opening it below then throws, and the catch
				// returns null.
				if(!file.exists()) {
					showTestDialog(context); 
				}
				try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
					p.load(is);
				}
		        return p.getProperty(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses a long toast rather than a dialog despite the method name.
	 */
	private static void showTestDialog(Context context){
		Toast.makeText(context, "未检测到配置文件，此版本为测试版本，仅供示例科技内部使用", Toast.LENGTH_LONG).show();
	}
}
