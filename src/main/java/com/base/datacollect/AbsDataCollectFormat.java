/*
 * Holds one record of string key-value pairs about the device, app and user, which collectors
 * serialise. The constructor fills in defaults, lets the subclass hook add or override keys, and
 * then sets the item ID. IMEI and IMSI are added only when reSetupDate is called, which both
 * collectors do before reading keys. setValue can change only keys already present.
 */
package com.base.datacollect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.os.Build;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.Machine_OP_Util;
import com.base.adapter.TelephoneManagerFactor;
import com.base.log.BaseLog;
import com.base.net.NetConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据采集格式：默认键值由{@link #setupDataCollectKey()}填入，子类可在
 * {@link #doSetupDataCollectKey(Map)}中追加或覆盖；{@link #setValue(String, String)}只修改已有的键。
 */
public abstract class AbsDataCollectFormat {

	// 运营商，取自Machine_OP_Util.getMachineOP()，未识别时为0
	public static final String KEY_OP = "ort";

	// 应用版本名，取自PackageInfo.versionName
	public static final String KEY_VERSION = "svs";
	
	// String IMEI码
	public static final String KEY_IMEI = "imei";

	// String 默认是获取Build.MODEL，开发者可自行填写带其他特殊含义的手机型号
	public static final String KEY_MOBILETYPE = "m";

	// 网络类型，由NetConfig.getNetMode获取
	public static final String KEY_NETWORKTYPE = "nettype";

	// String IMSI码
	public static final String KEY_IMSI = "imsi";

	// String 渠道值，读取安装包assets目录下的channel.ini，读取失败时为"0"
	public static final String KEY_CHANNEL = "chl";

	// String 用户ID，默认为"0"
	public static final String KEY_USERID = "uid";

	// 数据来源，默认为"2"
	public static final String KEY_SOURCE = "source";

	// String 单品ID，由构造参数传入
	public static final String KEY_ITEMID = "iid";

	protected Context iContext;

	/**
	 * 
	 * @param ct
	 * @param itemID
	 *            单品ID
	 */
	public AbsDataCollectFormat(Context ct, String itemID) {
		// iContext and iValue must be set before setupDataCollectKey, which reads assets and
		// package info and writes the map. The item ID is put last, so it overrides any iid the
		// hook sets. The hook runs inside this constructor, before the subclass's own field
		// initialisers.
		iContext = ct;
		iValue = new HashMap<String, String>();

		setupDataCollectKey();

		iValue.put(KEY_ITEMID, itemID);
	}

	/**
	 * Returns the whole channel.ini content as is, without trimming, decoded with the platform
	 * default charset. The buffer is sized from available(). Any failure, such as a missing file,
	 * leaves "0".
	 */
	private String getChannel() {

		String resultString = "0";
		AssetManager assetManager = iContext.getAssets();
		try {
			InputStream is = assetManager.open("channel.ini");
			int len = is.available();
			byte[] b = new byte[len];
			is.read(b);
			is.close();
			resultString = new String(b);
		} catch (Exception e) {
			BaseLog.print(e.fillInStackTrace());

		}
		return resultString;
		
	}

	/**
	 * Returns an empty string when the package info is null or not found. versionName itself may
	 * be null, in which case the map holds null.
	 */
	private String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
	    try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			
			if(packageInfo==null)return versionName;
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionName;
	}
	
	
	
	
	/**
	 * 默认的数据收集采集key值 如添加自定义的key值与默认key值重复，则原key值失效，需重新设置。
	 */
	void setupDataCollectKey() {
		iValue.put(KEY_MOBILETYPE, Build.MODEL);
		iValue.put(KEY_USERID, "0");
		iValue.put(KEY_CHANNEL, getChannel()); // 从asset/channel.ini文件读取的渠道ID
		iValue.put(KEY_VERSION, getVersionName(iContext));
		iValue.put(KEY_SOURCE, "2");
		iValue.put(KEY_NETWORKTYPE, NetConfig.getNetMode(iContext));
        iValue.put(KEY_OP, String.valueOf(Machine_OP_Util.getMachineOP()));
		
		// The subclass hook runs after all defaults, so any key it puts replaces the default of
		// the same name.
		doSetupDataCollectKey(iValue);
	}

	private Map<String, String> iValue;

	/**
	 * Order follows the HashMap and is unspecified.
	 */
	public String[] getKeyList() {
		String[] key = new String[] {};
		return iValue.keySet().toArray(key);
	}

	public String getValue(String key) {
		return iValue.get(key);
	}

	
	/**
	 * Fetches a fresh telephony wrapper on each call and stores IMEI and IMSI, with null mapped to
	 * an empty string. Call again to refresh them.
	 */
	public void reSetupDate() {
		ITelephoneManager iTelephoneManager = TelephoneManagerFactor.getInstance(iContext).create();
		
		String imei = iTelephoneManager.getDeviceId();
		if(imei == null)imei = "";
		String imsi = iTelephoneManager.getSubscriberId();
		if(imsi == null)imsi = "";
		
		iValue.put(KEY_IMEI, imei);
		iValue.put(KEY_IMSI, imsi);
	}

	/**
	 * Unknown keys are ignored. For example, imei cannot be set this way until reSetupDate has
	 * added it.
	 */
	public void setValue(String data, String dataValue) {
		if (iValue.containsKey(data))
			iValue.put(data, dataValue);
	}

	/**
	 * Receives the live map, so puts and removals here change the record directly.
	 */
	protected abstract void doSetupDataCollectKey(Map<String, String> iValue);
}
