/*
 * Installs one process-wide uncaught-exception handler. It logs the thread name and full stack
 * trace, then passes the exception to the previous default handler so the normal crash path still
 * runs.
 */
package com.base.debug;

import android.content.Context;
import android.util.Log;

import com.base.log.BaseLog;

/**
 * 全局未捕获异常处理：记录线程和完整堆栈，再交给原先的默认处理者，应用照常结束。
 */
public class UnCaughtExceptionCatcher implements Thread.UncaughtExceptionHandler {

	private static UnCaughtExceptionCatcher instance;

	private Thread.UncaughtExceptionHandler iDefaultHandler;

	/**
	 * 返回唯一实例，并把它设为所有线程的默认未捕获异常处理者。
	 */
	public static synchronized UnCaughtExceptionCatcher getInstance(Context context) {
		if (instance == null) {
			instance = new UnCaughtExceptionCatcher();
		}
		// Skipping when already installed keeps the instance from recording itself as its own
		// previous handler, which would make uncaughtException recurse without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != instance) {
			instance.iDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		BaseLog.print("uncaught exception in thread " + thread.getName() + "\n"
				+ Log.getStackTraceString(ex));
		// Null when there was no earlier default handler; the exception is then only logged.
		if (iDefaultHandler != null) {
			iDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
