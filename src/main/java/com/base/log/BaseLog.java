/*
 * A static facade that forwards every print and setting call to one shared JLog, created when the
 * class loads. The private constructor keeps it from being instantiated, and setPrint and setTag
 * change that shared logger for every caller.
 */
package com.base.log;

public class BaseLog {
	
	private BaseLog(){
		
	}
	private static JLog iLog = new JLog("base",true);

	public static void print() {
		iLog.print();
	}
	public static void print(int number) {
		iLog.print(number);
	}
	public static void print(long number) {
		iLog.print(number);
	}
	public static void print(Object obj) {
		iLog.print(obj);
	}
	public static void print(String st) {
		iLog.print(st);
	}
	public static void print(String st,int maxLen) {
		iLog.print(st,maxLen);
	}
	public static void print(boolean b) {
		iLog.print(b);
	}
	public static void printMem(String extra) {
		iLog.printMem(extra);
	}

	public static void setPrint(boolean b) {
		iLog.setPrint(b);
	}
	public static void setTag(String tag) {
		iLog.setTag(tag);
	}
}
