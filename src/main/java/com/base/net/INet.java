/*
 * A network transfer that runs on its own thread. Callers configure it through the setters and
 * listeners, then call start(); run() hands off to the subclass's onStart. close() can come from
 * any thread: under lock it marks the transfer stopped, drops all listeners and calls onClose.
 */
package com.base.net;

import android.content.Context;

import com.base.datacollect.IDataCollect;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 以独立线程运行的网络连接。close() 之后不再通知任何监听者。
 */
public abstract class INet extends Thread {
	/**
	 * 连接失败。
	 */
	public static final int RESULT_ERR_CONNECT_FIALD = 501;
	/**
	 * 连接超时。
	 */
	public static final int RESULT_ERR_CONNECT_TIMEOUT = 500;
	/**
	 * 没有网络。
	 */
	public static final int RESULT_ERR_NO_NETWORK = 503;

	/**
	 * Volatile because run() and the retry loops read it outside the lock while close() writes it
	 * from another thread.
	 */
	protected volatile boolean isRunning = true;
	protected String iURL;
	protected String iKeyWord;
	protected Context context;
	protected OutputStream iOutBuffer;
	/**
	 * Used for both connect and read timeouts by HttpNet.
	 */
	protected int time_timeout = 1000 * 90; // 默认超时时间为90秒
	protected IDataCollect iDataCollect;
	/**
	 * Byte offset to resume from; 0 sends no Range header.
	 */
	protected long iRangeStart = 0;
	/**
	 * Counts total attempts, not extra retries; 3 means at most three connections.
	 */
	protected int retryTimeMax = 3;
	/**
	 * Sizes both the read buffer and the upload chunk, so progress callbacks come at most every 64
	 * KiB by default.
	 */
	protected int iWriteBuffSize = 1024 * 64;
	/**
	 * 写数据、通知监听者和关闭都持有此锁，close() 返回后不会再有写入或通知。
	 */
	protected final Object lock = new Object();
	/**
	 * Copy-on-write lets notification loops keep iterating while close() clears the list.
	 */
	protected List<INetListenser> iListeners = new CopyOnWriteArrayList<INetListenser>();

	public INet(Context context) {
		this.context = context;
	}

	public void addListenser(INetListenser listener) {
		iListeners.add(listener);
	}

	/**
	 * 关闭连接。
	 */
	public final void close() {
		// Setting the flag, clearing listeners and closing under one lock means a writer holding
		// the lock sees either all of it or none.
		synchronized (lock) {
			isRunning = false;
			iListeners.clear();
			onClose();
		}
	}

	protected abstract void onClose();

	protected abstract void onStart();

	/**
	 * 启动。已关闭的连接不再启动。
	 */
	@Override
	public final void run() {
		// A transfer closed before it started never connects.
		if (isRunning) {
			onStart();
		}
	}

	/**
	 * 数据统计。
	 */
	public final void setDataCollect(IDataCollect c) {
		iDataCollect = c;
	}

	/**
	 * 设置HTTP报文头。
	 */
	public abstract void setHeader(String key, String value);

	public void setKeyWord(String keyWord) {
		iKeyWord = keyWord;
	}

	/**
	 * 设置网络连接方式（"get" 或 "post"）。
	 */
	public abstract void setMethod(String method);

	public final void setOutputBuffer(OutputStream s) {
		iOutBuffer = s;
	}

	/**
	 * 设置Http中的Range头，从 start 下载到结尾。
	 */
	public void setRange(long start) {
		iRangeStart = start;
	}

	public final void setRetryTime(int max) {
		retryTimeMax = max;
	}

	/**
	 * 设置超时时间（毫秒）：连接或读数据超过此时间即算失败。
	 */
	public void setTimeOut(int timeout) {
		time_timeout = timeout;
	}

	public void setURL(String url) {
		iURL = url;
	}

	public final void setWriteBuffSize(int size) {
		iWriteBuffSize = size;
	}
}
