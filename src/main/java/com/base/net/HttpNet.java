/*
 * Runs one HTTP transfer on the INet thread. onStart picks the network mode and tries up to
 * retryTimeMax connections. Each try is built by createConnection, which adds the data-collect
 * parameters, the Range header and any POST body. A 200 or 206 response hands off to download,
 * which streams into iOutBuffer and notifies listeners. Any other outcome records an error code,
 * closes the connection and retries. All writes and notifications hold the shared lock and check
 * isRunning, so after close() nothing more is written or reported.
 */
package com.base.net;

import android.content.Context;

import com.base.log.BaseLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 连接：GET 把数据统计参数接在 URL 后，POST 把它作为报文体发送；
 * 支持 Range 断点续传、302 跳转、失败重试和超时。
 */
public class HttpNet extends INet {

	private String method = "get";
	private Map<String, String> iHeader = new HashMap<String, String>();
	private HttpURLConnection iConnect;
	private InputStream iInput;
	private long iHaveDown;

	public HttpNet(Context context) {
		super(context);
	}

	@Override
	public void setHeader(String key, String value) {
		iHeader.put(key, value);
	}

	@Override
	public void setMethod(String m) {
		method = m;
	}

	@Override
	protected void onStart() {
		// Each run restarts from the configured range start; iHaveDown then grows with every chunk
		// received.
		iHaveDown = iRangeStart;
		String mode = NetConfig.getNetMode(context);
		BaseLog.print("net mode=" + mode);
		// Starts as no-network; once a mode is known each attempt overwrites it, so ConnectFaild
		// reports the last attempt's reason.
		int error = RESULT_ERR_NO_NETWORK;
		if (!"NONETWORK".equals(mode)) {
			error = RESULT_ERR_CONNECT_FIALD;
			// Stops early once closed; a retryTimeMax of 0 makes no attempt and reports 501.
			for (int retry = 0; retry < retryTimeMax && isRunning; retry++) {
				try {
					HttpURLConnection conn = createConnection(mode);
					int code = conn.getResponseCode();
					BaseLog.print("response code = " + code);
					// needdown adds bytes already held; a Range from 1000 with a 4000-byte 206
					// body gives 5000. An unknown length (-1) gives 999.
					if (code == 200 || code == 206) {
						download(conn, conn.getContentLengthLong() + iHaveDown);
						return;
					}
					// A 302 resolves Location against the current URL and uses up one retry; any
					// other code is kept as the error.
					if (code == 302) {
						iURL = new URL(new URL(iURL), conn.getHeaderField("Location")).toString();
						BaseLog.print("reconnect url=" + iURL);
					}
					error = code;
				} catch (SocketTimeoutException e) {
					error = RESULT_ERR_CONNECT_TIMEOUT;
					BaseLog.print("net timeout " + e);
				} catch (Exception e) {
					error = RESULT_ERR_CONNECT_FIALD;
					BaseLog.print("net error " + e);
				}
				// Releases the failed attempt's stream and connection before the next try.
				closeNet();
			}
		}
		// Delivered only while running, so a close during retries suppresses the failure report.
		synchronized (lock) {
			for (INetListenser l : iListeners) {
				if (isRunning) {
					l.ConnectFaild(iHaveDown, error);
				}
			}
		}
	}

	@Override
	protected void onClose() {
		closeNet();
		try {
			if (iOutBuffer != null) {
				iOutBuffer.close();
			}
		} catch (IOException e) {
			BaseLog.print(e.toString());
		}
	}

	private void closeNet() {
		try {
			if (iInput != null) {
				iInput.close();
			}
		} catch (IOException e) {
			BaseLog.print(e.toString());
		}
		if (iConnect != null) {
			iConnect.disconnect();
		}
	}

	private HttpURLConnection createConnection(String mode) throws IOException {
		boolean post = "post".equalsIgnoreCase(method);
		String param = (iDataCollect == null) ? null : iDataCollect.getParam();
		// For GET the parameter string is appended as is; DataCollectTest shows
		// BaseDataCollect_Get producing a string that starts with "&".
		URL url = new URL((!post && param != null) ? iURL + param : iURL);
		HttpURLConnection conn;
		if ("WAP".equals(mode)) {
			// WAP 接入点经 APN 的代理连接，真正的主机放在 X-Online-Host 中
			String[] proxyAndPort = NetConfig.getProxyAndPort(context);
			// With no port in the APN, the proxy host is used alone.
			String proxy = (proxyAndPort[1] == null) ? proxyAndPort[0] : proxyAndPort[0] + ":" + proxyAndPort[1];
			// getFile keeps the path and query; the original host travels in the header set below.
			conn = (HttpURLConnection) new URL("http://" + proxy + url.getFile()).openConnection();
			conn.setRequestProperty("X-Online-Host", url.getAuthority());
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		iConnect = conn;
		// Redirects are handled in onStart, so the next attempt is rebuilt with the data-collect
		// parameters and Range.
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(time_timeout);
		conn.setReadTimeout(time_timeout);
		for (Map.Entry<String, String> header : iHeader.entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		// Because iHaveDown counts bytes already written, a retry after a broken read resumes
		// where the stream stopped.
		if (iHaveDown > 0) {
			conn.setRequestProperty("Range", "bytes=" + iHaveDown + "-");
		}
		if (post) {
			conn.setRequestMethod("POST");
			byte[] body = (param == null) ? new byte[0] : param.getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			// Reports cumulative progress; 150 KiB in 64 KiB chunks reports 65536, 131072, then
			// 153600.
			for (int sent = 0; sent < body.length;) {
				int len = Math.min(iWriteBuffSize, body.length - sent);
				out.write(body, sent, len);
				sent += len;
				synchronized (lock) {
					for (INetListenser l : iListeners) {
						if (isRunning) {
							l.uploading(sent, body.length);
						}
					}
				}
			}
			out.close();
		}
		return conn;
	}

	/**
	 * 读取报文体写入缓存，结束时刷新并关闭缓存，再通知 ConnectFinish。
	 */
	private void download(HttpURLConnection conn, long needdown) throws IOException {
		synchronized (lock) {
			for (INetListenser l : iListeners) {
				if (isRunning) {
					l.ConnectStart(needdown);
				}
			}
		}
		iInput = conn.getInputStream();
		byte[] buff = new byte[iWriteBuffSize];
		int len;
		while ((len = iInput.read(buff)) != -1) {
			// Holding the lock per chunk keeps close() from interleaving; a chunk read after close
			// is dropped unwritten.
			synchronized (lock) {
				if (!isRunning) {
					return;
				}
				iOutBuffer.write(buff, 0, len);
				iHaveDown += len;
				// Each listener call gets its own copy because buff is reused by the next read.
				byte[] data = Arrays.copyOf(buff, len);
				for (INetListenser l : iListeners) {
					if (isRunning) {
						l.downloading(iHaveDown, needdown, data, len);
					}
				}
			}
		}
		synchronized (lock) {
			// If closed meanwhile, onClose has already closed the output buffer, so it is left
			// alone here.
			if (!isRunning) {
				return;
			}
			iOutBuffer.flush();
			iOutBuffer.close();
			closeNet();
			for (INetListenser l : iListeners) {
				if (isRunning) {
					l.ConnectFinish(this);
				}
			}
		}
	}
}
