package com.base.thread;

/**
 * Unit of work for ThreadPool; run() does the work and stateChange reports its progress.
 */
public interface IThreadTask extends Runnable{

  /**
   * 更新线程状态
   *
   * @param state {@link ThreadPool#STATE_FINISH},{@link ThreadPool#STATE_START},{@link ThreadPool#STATE_STOP},{@link ThreadPool#STATE_WAITTING}
   */
  public void stateChange(int state);
  
}
