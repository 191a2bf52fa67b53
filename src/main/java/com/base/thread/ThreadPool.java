/*
 * Fixed-size worker pool in which every worker waits on one shared task queue and takes tasks from
 * its head in FIFO order. addTask queues an IThreadTask once, reports it as waiting and wakes the
 * workers; a worker reports it started, runs it outside the lock, then reports it finished.
 * suspend and start flip a flag that keeps workers idle while tasks stay queued, and destroy flags
 * every worker to stop and empties the queue.
 */
package com.base.thread;

import com.base.log.BaseLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 线程池
 */
public class ThreadPool {

  /**开始状态*/
  public final static int STATE_START = 0x00;

  /**停止状态*/
  public final static int STATE_STOP = 0x01;

  /**等待状态*/
  public final static int STATE_WAITTING = 0x02;

  /**完成状态*/
  public final static int STATE_FINISH = 0x03;
  
  /**暂停线程池工作标志*/
  private volatile boolean isSuspend = false;

  private int iMaxStart = 5;

  private IThread[] iThreadList;

  /**
   * The list is also the monitor for wait and notifyAll and for the check-then-act steps in
   * addTask and cancelTask.
   */
  private List<Runnable> iTaskQueue = Collections
      .synchronizedList(new LinkedList<Runnable>());
  
  public ThreadPool(int start) {
    setMaxStart(start);
  }

  /**
   * 是否进行wait操作
   */
  private boolean checkIfWait() {
    if (isSuspend || iTaskQueue.isEmpty()) {
      return true;
    }
    return false;
  }
  /**
   * 设置最大开启线程数
   *
   * @param max
   */
  private void setMaxStart(int max) {
    iMaxStart = max;
    iThreadList = new IThread[iMaxStart];
    for (int i = 0; i < iThreadList.length; i++) {
      IThread thread = new IThread();
      // isRunning must be true before start(), or run would find it false and end at once.
      thread.threadStart();
      iThreadList[i] = thread;
      thread.start();
    }
  }

  /**
   * 添加任务列表
   *
   * @param runnable
   */
  public void addTask(IThreadTask runnable) {
    synchronized (iTaskQueue) {
      // contains uses equals; a task a worker has already removed can be queued again while it is
      // still running.
      if (!iTaskQueue.contains(runnable)) {
        iTaskQueue.add(runnable);
        runnable.stateChange(STATE_WAITTING);
        iTaskQueue.notifyAll();
      }else{
        BaseLog.print("task in taskQueueList, return. ");
      }
    }
  }
  /**
   * 取消任务
   *
   * @param runable
   */
  public void cancelTask(IThreadTask runable) {
    synchronized (iTaskQueue) {
      // STATE_STOP is reported even if the task is not queued; a task already running keeps going
      // and later reports STATE_FINISH.
      runable.stateChange(STATE_STOP);
      iTaskQueue.remove(runable);
    }
  }
  /**
   * 销毁线程池
   */
  public void destroy() {
    // Workers stop after their current task; a waiting one leaves its wait loop within 20 ms.
    synchronized (this) {
      for (int i = 0; i < iThreadList.length; i++) {
        iThreadList[i].threadStop();
        iThreadList[i] = null;
      }
      iThreadList = null;
      iTaskQueue.clear();
    }
  }
  
  public void start(){
    isSuspend = false;
  }
  
  public void suspend(){
    isSuspend = true;
  }
  
  private class IThread extends Thread {

    private volatile boolean isRunning;

    public final void run() {
      while (isRunning) {// 使任务task永远循环
        IThreadTask task = null;
        synchronized (iTaskQueue) {
          while (isRunning && checkIfWait()) {// 如果任务队列为空 或者被暂停
            try {
              // The 20 ms timeout lets a worker see changes to isRunning and isSuspend, since
              // threadStop, start and suspend send no notify.
              iTaskQueue.wait(20);
            } catch (InterruptedException e) {
              BaseLog.print("taskQueue wait" + e.toString());
            }
          }
          if (!isRunning) {
            break;
          }
          // 从任务队列中取出一个任务
          // 并从队列中删除此任务
          task = (IThreadTask) iTaskQueue.remove(0);
        }
        if (task != null) {
          // ---------------------- 执行任务
          try {
            task.stateChange(STATE_START);
            task.run();
          } catch (Exception e) {
            BaseLog.print("task run" + e.toString());
          }
          // ---------------------- 执行任务
          task.stateChange(STATE_FINISH);
        }
      }
    }

    public void threadStart() {
      isRunning = true;
    }

    public void threadStop() {
      isRunning = false;
    }
  }

}
