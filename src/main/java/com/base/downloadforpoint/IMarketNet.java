/*
 * Base for a network connection that runs as its own thread; subclasses supply the actual connect,
 * close, header and timeout handling. Callers set URL, range, output stream, timeout and retry
 * count, then start the thread. run() marks it connecting, starts an inactivity watchdog and hands
 * over to onStart(). The watchdog compares the current time with the time field and calls
 * timeOut() when too long has passed. close() stops the watchdog, clears the URL and sets timeout
 * and retries to zero before calling onClose().
 */
package com.base.downloadforpoint;

import android.content.Context;

import com.base.datacollect.IDataCollect;
import com.base.log.BaseLog;

import java.io.OutputStream;

public abstract class IMarketNet extends Thread {
	/**
	 * 空闲状态。
	 */
	public static int STATE_FREE = 0;
	/**
	 * 连接状态。
	 */
	public static final int STATE_CONNECTING = 1;
	
	/**
	 * 连接成功。
	 */
	public static final int RESULT_SUCCESS_CONNECT = 202;
	/**
	 * 连接失败。
	 */
	public static final int RESULT_ERR_CONNECT_FIALD = 501;
	/**
	 * 连接超时。
	 */
	public static final int RESULT_ERR_CONNECT_TIMEOUT = 500;
	/**
	 * 连接取消。
	 */
	public static final int RESULT_ERR_CONNECT_CANCEL = 504;
	/**
	 * 没有网络。
	 */
	public static final int RESULT_ERR_NO_NETWORK     = 503;
	
	protected int state = STATE_FREE;
	protected volatile boolean isRunning = false;
	protected boolean isPause = false;
	protected String iURL;
	protected Context context;
	protected OutputStream iOutBuffer;
	protected int time_timeout = 1000 * 90; // 默认超时时间为90秒
	/**
	 * Timestamp in milliseconds that the watchdog measures from; 0 means timing has not begun, and
	 * the watchdog keeps waiting.
	 */
	protected long time;
	protected IDataCollect iDataCollect;
	protected TimeOut iTimeout;
	protected MarketDownloadTask currentDown;
	/**
	 * Both ends stay -1 until setRange is called.
	 */
	long iRangeStart = -1;
	protected long iRangeEnd = -1;
	protected int retryTimeMax = 3;
	protected Object lock = new Object();
	protected MarketDownloadThread.MarketDownloadListener listener;
	protected int iWriteBuffSize = 1024 * 64;
	
	public IMarketNet(Context context) {
		this.context = context;
	}
	/**
	 * 取消连接。
	 */
	public void cancel(){
		isPause = true;
		close();
	}
	/**
	 * 关闭连接。
	 */
	public final void close() {
		closeTimeout();
		isRunning = false;
		state = STATE_FREE;
		iURL = null;
		// Zeroed together with the retry limit, so a later run() starts no watchdog.
		time_timeout = 0;
		retryTimeMax = 0;
		onClose();
	}
	protected final void closeTimeout(){
		if(iTimeout != null) {
			iTimeout.setActive(false);
		}
		iTimeout = null;
	}
	/**
	 * 获取HTTP头文件信息。
	 * @param key
	 * @return
	 */
	public abstract String getHeader(String key);
	
	protected abstract void onClose();
	
	protected abstract void onStart();
	/**
	 * 移除下载监听。
	 */
	public void removeDownloadListener() {
		if(listener != null)
			listener = null;
	}

	/**
	 * 启动。
	 */
	@Override
	public final void run() {
		state = STATE_CONNECTING;
		time = 0;
		if(iTimeout != null) {
			iTimeout.setActive(false);
		}
		iTimeout = null;
		// A timeout of 0 or less disables the watchdog; close() sets it to 0.
		if(time_timeout > 0) {
			iTimeout = new TimeOut();
			iTimeout.start();
		}
		onStart();
	}
	/**
	 * 数据统计。
	 * @param c
	 */
	public final void setDataCollect(IDataCollect c){
		iDataCollect = c;
	}
	/**
	 * 设置HTTP报文头。
	 * @param key
	 * @param value
	 */
	public abstract void setHeader(String key,String value);
	/**
	 * 设置网络连接方式。
	 * @param method
	 */
	public abstract void setMethod(String method);
	/**
	 * 设置数据缓存。
	 * @param s
	 */
	public final void setOutputBuffer(OutputStream s){
		iOutBuffer = s;
	}
	/**
	 * 设置Http中的Range头。HTTP1.1
	 * @param start 下载起始位置。
	 */
	public void setRange(long start){
		setRange(start, -1);
	}
	/**
	 * 设置Http中的Range头。HTTP1.1
	 * @param start 下载起始位置。
	 * @param end 下载结束位置。
	 */
	public void setRange(long start,long end){
		iRangeStart = start;
		iRangeEnd = end;
	}
	/**
	 * 设置连接重试次数。
	 * @param max
	 */
	public final void setRetryTime(int max){
		retryTimeMax = max;
	}
	
	/**
	 * 设置超时时间。
	 * @param timeout 单位：毫秒
	 */
	public void setTimeOut(int timeout){
		time_timeout = timeout;
	}
	/**
	 * 设置连接地址。
	 * @param url HTTP或HTTPS的完整路径。
	 */
	public void setURL(String url){
		iURL = url;
	}
	/**
	 * 设置写缓存大小（默认为1024 * 64）。
	 * @param size
	 */
	public final void setWriteBuffSize(int size){
		iWriteBuffSize = size;
	}
	
	//子类定制此方法处理时差超时
	protected abstract void timeOut();
	
	public class TimeOut extends Thread {
		private volatile boolean isActive = true;

		@Override
		public void run() {
			try {
				while(isActive) {
					BaseLog.print("nodatatime=" + (System.currentTimeMillis() - time));
					// Example: with the default 90000 ms and time set at T, the check at T+100000
					// sees 100000 > 90000 and calls timeOut(). Since the loop wakes every 10 s, a
					// timeout can fire up to about 10 s late.
					if(time > 0 && (System.currentTimeMillis() - time) > time_timeout) {
						timeOut();
						return;
					}
					sleep(10 * 1000);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		public void setActive(boolean b) {
			isActive = b;
		}
	}
}
