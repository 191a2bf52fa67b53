/*
 * Writes Android log lines at info level under a settable tag. Output can be switched off at any
 * time. Every overload converts its argument to text and funnels into print(String), which holds
 * the single on/off check.
 */
package com.base.log;

import android.util.Log;

/**
 * 一个可开关的日志：每次 print 在当前 tag 下向 Android 日志写一行，关闭后什么也不写。
 */
public class JLog {

	private String iTag;

	private boolean isPrint;

	public JLog(String tag, boolean print) {
		iTag = tag;
		isPrint = print;
	}

	/**
	 * 打印调用者所在的位置。
	 */
	public void print() {
		// [0] 是本方法，[1] 是 BaseLog.print()，[2] 是调用者
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// Math.min keeps the index inside a stack trace shorter than three frames.
		print(String.valueOf(trace[Math.min(2, trace.length - 1)]));
	}

	public void print(int number) {
		print(String.valueOf(number));
	}

	public void print(long number) {
		print(String.valueOf(number));
	}

	public void print(boolean b) {
		print(String.valueOf(b));
	}

	/**
	 * 异常打印其完整堆栈。
	 */
	public void print(Object obj) {
		if (obj instanceof Throwable) {
			print(Log.getStackTraceString((Throwable) obj));
		} else {
			print(String.valueOf(obj));
		}
	}

	public void print(String st) {
		if (isPrint) {
			// String.valueOf turns a null argument into the text "null".
			Log.i(iTag, String.valueOf(st));
		}
	}

	/**
	 * 按每段最多 maxLen 个字符分行打印。
	 */
	public void print(String st, int maxLen) {
		String text = String.valueOf(st);
		if (maxLen <= 0) {
			print(text);
			return;
		}
		// Example: "abcdefghij" with maxLen 4 prints "abcd", "efgh" and "ij"; empty text prints
		// nothing.
		for (int i = 0; i < text.length(); i += maxLen) {
			print(text.substring(i, Math.min(text.length(), i + maxLen)));
		}
	}

	/**
	 * 打印运行时已用、空闲和最大内存（字节）。
	 */
	public void printMem(String extra) {
		Runtime rt = Runtime.getRuntime();
		// Used memory is derived as total minus free, all in bytes.
		print(extra + " used=" + (rt.totalMemory() - rt.freeMemory()) + " free="
				+ rt.freeMemory() + " max=" + rt.maxMemory());
	}

	public void setPrint(boolean b) {
		isPrint = b;
	}

	public void setTag(String tag) {
		iTag = tag;
	}
}
