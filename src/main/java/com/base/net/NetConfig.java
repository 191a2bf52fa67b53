/*
 * Classifies the active connection as NONETWORK, WIFI, WAP or NET. A mobile connection counts as
 * WAP when the preferred APN, found through the machine-specific URI from ApnManagerFactor, has a
 * non-empty proxy. getProxyAndPort is also what HttpNet uses to route WAP requests.
 */
package com.base.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.base.adapter.ApnManagerFactor;
import com.base.log.BaseLog;

/**
 * 网络模式：NONETWORK、WIFI，移动网络下首选 APN 有代理时为 WAP，否则为 NET。
 */
public class NetConfig {

	private NetConfig() {
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static String getNetMode(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is known but not connected also counts as no network.
		if (info == null || !info.isConnected()) {
			return "NONETWORK";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Only the proxy column decides WAP; the port may be null and is handled by the caller.
		String proxy = getProxyAndPort(context)[0];
		if (proxy != null && proxy.length() > 0) {
			return "WAP";
		}
		return "NET";
	}

	public static boolean isNetworkActive(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 首选 APN 的 {代理, 端口}，查不到时为 {null, null}。
	 */
	public static String[] getProxyAndPort(Context context) {
		// A new array each call; entries stay null when no APN URI exists, the query fails or
		// returns no rows.
		String[] proxyAndPort = new String[2];
		String apn = ApnManagerFactor.getInstance(context).create().getApnURI();
		if (apn == null) {
			return proxyAndPort;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Uri.parse(apn),
					new String[] { "proxy", "port" }, null, null, null);
			// Only the first row is read, taken as the preferred APN.
			if (c != null && c.moveToFirst()) {
				proxyAndPort[0] = c.getString(0);
				proxyAndPort[1] = c.getString(1);
			}
		} catch (Exception e) {
			// 新系统不允许普通应用读取 APN
			BaseLog.print(e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return proxyAndPort;
	}
}
