/*
 * Checks whether a package is installed and how its versionCode compares with a required one, then
 * asks the user through a dialog to download or update. igetPackageUtil stores the installed
 * package list in the static packs field, classifies it with searchPackage, and calls CheckUpdate
 * for the outdated and missing cases. Confirming the dialog turns off auto-update and starts
 * VersionManager.checkForUpdata for the package.
 */
package com.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.base.log.BaseLog;
import com.base.version.VersionManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {

	public final static int STATE_NOCONTAIN = 0;//没有此包
	public final static int STATE_FIT = 1;//已安装包版本大于自己设定的版本
	public final static int STATE_NOFIT = 2;//已安装包版本小于或等于自己设定的版本
	private static VersionManager imanager;

	/**
	 * Replaced with the device's installed packages on every igetPackageUtil call.
	 */
	static List<PackageInfo> packs;

	/**
	 * 寻找信息
	 */
	public static int igetPackageUtil(final Activity context, final PackageInfo packageInfo, final String name, final VersionManager versionManager, int versionCode){
		PackageManager pm =context.getPackageManager();
		ArrayList<PackageInfo> piList = new ArrayList<PackageInfo>();
		packs = pm.getInstalledPackages(0);
		
		// Copies into an ArrayList because searchPackage takes that type.
		for (PackageInfo pi : packs) { 
			piList.add(pi);
		}
		
		BaseLog.print("size"+piList.size());
		// searchPackage runs twice when the first result is not STATE_FIT; both return the same
		// value for the same list.
		if(searchPackage(piList, packageInfo.packageName, versionCode) == STATE_FIT){
			BaseLog.print("true，此包存在,已安装版本大于自己设定的版本：" + "STATE_FIT="+ STATE_FIT);
			return STATE_FIT;
		}else if(searchPackage(piList, packageInfo.packageName, versionCode) == STATE_NOFIT){
			BaseLog.print("true，此包存在,已安装版本小于或等于自己设定的版本:" + "STATE_NOFIT="+STATE_NOFIT);
			// Passing STATE_FIT here makes CheckUpdate show the "installed version too low"
			// message.
			CheckUpdate(context, packageInfo, name, versionManager, STATE_FIT);
			return STATE_NOFIT;
		}
		// Reached when searchPackage returned -1, meaning no installed package has that name.
		BaseLog.print("false没有此包，需要下载" + "STATE_NOCONTAIN="+ STATE_NOCONTAIN);
		CheckUpdate(context, packageInfo, name, versionManager, STATE_NOCONTAIN);
		return STATE_NOCONTAIN;
	}
	
	/*判断更新和安装*/
	private static void CheckUpdate(final Activity context, final PackageInfo packageInfo, final String name, final VersionManager versionManager, int flag){
		Builder builder = new AlertDialog.Builder(context).setTitle("提示").setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turns off automatic updating before checking, so this check runs because the
				// user asked.
				VersionManager.setAutoUpdata(false);
				versionManager.checkForUpdata(packageInfo, context);
			}
		} )
		.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		if(flag == STATE_FIT){
			builder.setMessage("您系统安装的"+name+"版本过低，需要下载安装最新版本");
		}else if(flag == STATE_NOCONTAIN){
			builder.setMessage("您的系统未安装" + name + "，是否下载安装");
		}
		builder.show();
	}
	
	/**
	 * Returns the state for the first package whose name matches: with versionCode 5, installed 6
	 * gives STATE_FIT and installed 5 or 4 gives STATE_NOFIT. Returns -1 when no name matches.
	 */
	private static int searchPackage(ArrayList<PackageInfo> packs, String packageName, int versionCode){
		for (PackageInfo pack : packs) {
			if(pack.packageName.equals(packageName)){
				BaseLog.print("内置版本的versionCode" + pack.versionCode);
				if(pack.versionCode >  versionCode){
					return STATE_FIT;
				}else if(pack.versionCode <= versionCode){
					return STATE_NOFIT;
				}
			}
		}
		return -1;
	}
	
}
