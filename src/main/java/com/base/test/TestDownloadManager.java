/*
 * Manual test driver for DownloadManager. The constructor builds three tasks for one URL, each
 * writing to its own file under /sdcard/TestDownloadManager and carrying a listener with its own
 * name. The test methods add and start, stop or remove those tasks, or fresh timestamped ones. The
 * stop methods act on the same task objects that the add methods hand to the manager. Each
 * listener tags its log lines with its name, logging every state code and throttled progress, so
 * interleaved tasks can be told apart.
 */
package com.base.test;

import android.content.Context;

import com.base.download.DownloadManager;
import com.base.download.DownloadTask;
import com.base.download.IDownloadStateListener;
import com.base.log.BaseLog;

class TestDownloadManager {
  
  private static final String URL = "http://apk.store.example/apk/201206/08/com.sqage.sanguoage_14448800_0.apk";
  
  private DownloadTask iTask1;
  
  private DownloadTask iTask2;
  
  private DownloadTask iTask3;
  
  private DownloadManager iDownloadManager;
  
  public TestDownloadManager(Context context){
    iDownloadManager = new DownloadManager(context);
    iTask1 = new DownloadTask(URL,
        "/sdcard/TestDownloadManager/task1.apk");
    iTask1.addDownloadStateListener(new DownloadStateListener("apple"));

    iTask2 = new DownloadTask(URL,
        "/sdcard/TestDownloadManager/task2.apk");
    iTask2.addDownloadStateListener(new DownloadStateListener("banana"));
    
    iTask3 = new DownloadTask(URL,
        "/sdcard/TestDownloadManager/task3.apk");
    iTask3.addDownloadStateListener(new DownloadStateListener("crystl"));
  }
  
  public void testAddThreeTask(){
	  iDownloadManager.addTaskAndStart(iTask1);
	  iDownloadManager.addTaskAndStart(iTask2);
	  iDownloadManager.addTaskAndStart(iTask3);
  }
  
  public void testAddSingleTask(){
	  // iTask1 keeps its listener across runs, so that listener's count may still hold the earlier
	  // length; the have < count branch in onDownloading relies on this.
	  iTask1.clearDownloadPath();
    iDownloadManager.addTaskAndStart(iTask1);
  }
  
  public void testStopSingleTask(){
    iDownloadManager.stopTask(iTask1);
  }
  
  public void testStopThreeTask(){
	  iDownloadManager.stopTask(iTask1);
	  iDownloadManager.stopTask(iTask2);
	  iDownloadManager.stopTask(iTask3);
  }
  
  
  public void testAddTask(){
	  // The millisecond timestamp serves as both file name and listener tag, so each call's output
	  // file can be matched to its log lines.
	  String time = String.valueOf(System.currentTimeMillis());
	  DownloadTask task = new DownloadTask(URL,
		        "/sdcard/TestDownloadManager/" + time + ".apk");
	  task.addDownloadStateListener(new DownloadStateListener(time));
	  iDownloadManager.addTaskAndStart(task);
	  BaseLog.print("testAddTask-size = " + iDownloadManager.getTaskCount());
  }
  
  public void testStopTask(){
	  DownloadTask task = iDownloadManager.getAllTask().get(0);
	  if(task!=null){
		  iDownloadManager.removeTask(task);
	  }
	  BaseLog.print("testStopTask-size = " + iDownloadManager.getTaskCount());
  }
  
  private class DownloadStateListener implements IDownloadStateListener{
    
    /**
     * With count at 0, the first line appears once have exceeds 65536, e.g. at 70000, after which
     * the next line needs more than 135536.
     */
    long count = 0;
    
    private String iName;
    
    private DownloadStateListener(String name){
      iName = name;
    }
    
    public void onDownloading(DownloadTask task) {
      // count is the length last logged, so a line is logged each time 64 KB more has arrived, and
      // again from the start when the file was cleared (testAddSingleTask).
      long have = task.getHaveDownloadLength();
      if(have - count > 64*1024 || have < count){
        BaseLog.print(iName+"#haveDown = " + have + 
            ",needDown = " + task.getNeedDownloadLength());
        count = have;
      }
    }

    public void onStateChange(int state, DownloadTask task) {
      BaseLog.print(iName+"#state : " + state);
    }
    
  }
  
}
