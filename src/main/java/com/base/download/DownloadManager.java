/*
 * Keeps a list of download tasks and runs each started one as a network job on a fixed thread
 * pool. startTask builds a job that appends to the task's file from its current length, records it
 * in the running map and submits it. stopTask closes that job and drops it from the map. An inner
 * listener moves each task to start, error or complete as its job reports back, and clears it from
 * the running map. Start and stop checks are made under the manager's own lock.
 */
package com.base.download;

import android.content.Context;

import com.base.log.BaseLog;
import com.base.net.HttpNet;
import com.base.net.INet;
import com.base.net.NetListenerAdapter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private Context iContext;
    private ExecutorService iExecutor;
    /**
     * Maps each started task to its job; an entry exists from submission until stop, failure or
     * finish, and its presence is what makes a task count as running.
     */
    private Map<DownloadTask, INet> iRunningTask;
    /**
     * Every task added and not yet removed, running or not; duplicates are refused by equals.
     */
    private List<DownloadTask> iTaskList;

    public DownloadManager(Context context){
        // Two worker threads by default, so a third started task waits in the executor queue while
        // two jobs are still running.
        this(context,2);
    }
    /**
     * @param context
     * @param taskThreadCount 下载线程池的线程数。
     */
    public DownloadManager(Context context,int taskThreadCount){
        iContext = context;
        iExecutor = Executors.newFixedThreadPool(taskThreadCount);
        iTaskList = new ArrayList<DownloadTask>();
        iRunningTask = new ConcurrentHashMap<DownloadTask, INet>();
    }
    private INet createRunningTask(DownloadTask task){
        INet net = new HttpNet(iContext);
        net.setURL(task.getDownloadUrl());
        net.setWriteBuffSize(40960);
        net.setKeyWord(null);
        // If the file cannot be opened, the error is printed and no job is returned.
        try {
            // Opened in append mode, so bytes already on disk are kept and new ones follow them;
            // with setRange below this resumes a partial file. Example: a 300-byte file gives
            // range start 300 and writing continues after byte 300.
            net.setOutputBuffer(new FileOutputStream(task.getSaveFilePath(), true));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        net.addListenser(new DownloadListener(task));
        net.setRange(task.getHaveDownloadLength());
        return net;
    }
    /**
     * 查询任务是否存在
     * @param task
     * @return
     */
    private boolean isTaskExist(DownloadTask task){
        // DownloadTask does not override equals, so this is identity: two task objects for the
        // same URL and path both count as different tasks.
        return iTaskList.contains(task);
    }
    /**
     * 查询此任务是否正在运行
     * @param task
     * @return
     */
    private boolean isTaskRunning(DownloadTask task){
        boolean isRunning = false;
        if(iRunningTask != null){
            isRunning = iRunningTask.containsKey(task);
        }
        return isRunning;
    }
    /**
     * 添加一个下载任务(未启动)。
     * @param task
     */
    public void addTask(DownloadTask task){
        if(!isTaskExist(task)){
            iTaskList.add(task);
        }else{
            BaseLog.print("DownloadManager#addTask : task is exist");
        }
    }
    /**
     * 添加一个下载任务且启动下载。
     * @param task
     */
    public void addTaskAndStart(DownloadTask task){
        addTask(task);
        // Runs even when addTask refused a duplicate, so an already listed task is still started
        // if its state allows.
        startTask(task);
    }
    /**
     * 
     * @return 获取所有的下载任务
     */
    public List<DownloadTask> getAllTask(){
        // Returns the live list, not a copy; changes made through it alter the manager's tasks.
        return iTaskList;
    }
    /**
     * 
     * @return 获取下载任务的个数
     */
    public int getTaskCount(){
        return iTaskList != null ? iTaskList.size() : 0;
    }
    /**
     * 资源释放。
     */
    public void recycle(){
        // Stops every job first; the fields are nulled afterwards, which is why the listener reads
        // iRunningTask into a local and checks it for null.
        removeAllTask();
        iTaskList = null;
        iRunningTask = null;
        if(iExecutor != null)
            iExecutor.shutdown();
        iExecutor = null;
        iContext = null;
    }
    /**
     * 移除所有的下载任务(停止)。
     */
    public void removeAllTask(){
        if(iTaskList != null){
            // 遍历副本，removeTask 会修改 iTaskList
            for (DownloadTask task : new ArrayList<DownloadTask>(iTaskList)) {
                removeTask(task);
            }
        }
    }
    /**
     * 移除下载任务(停止)。
     * @param task
     */
    public void removeTask(DownloadTask task){
        stopTask(task);
        // Stop comes before removal so a running job is closed while the task is still listed;
        // stopping a task that is not running only logs.
        iTaskList.remove(task);
    }
    /**
     * 启动下载任务。
     * @param task
     * @return 返回启动结果，如果任务已经启动或状态不是停止或错误则返回false，否则返回true。
     */
    public boolean startTask(DownloadTask task){
        boolean b = true;
        synchronized (this) {
            // A finished file is reported as COMPLETE again instead of being downloaded again, and
            // the method still returns true.
            if(task.isTaskComplete()){
                task.stateChange(DownloadTask.STATE_COMPLETE);
            }else{
                // Only a task with no job and in STOP or ERROR may start; for example a task in
                // WAITTING or START is refused and false is returned.
                if(!isTaskRunning(task) && (task.getState() == DownloadTask.STATE_ERROR 
                        || task.getState() == DownloadTask.STATE_STOP)){
                    INet net = createRunningTask(task);
                    if(net == null){
                        // ERROR is one of the two states accepted above, so the task can be
                        // started again later.
                        task.stateChange(DownloadTask.STATE_ERROR);
                        return false;
                    }
                    // Put in the map before submitting, so a callback from the job cannot try to
                    // remove the entry before it exists.
                    iRunningTask.put(task, net);
                    iExecutor.submit(net);
                    // WAITTING means queued on the executor until the job's ConnectStart callback
                    // sets START.
                    task.stateChange(DownloadTask.STATE_WAITTING);
                }else{
                    BaseLog.print("DownloadManager#startTask : Task state is not Stop or Error,can't start , task state = "+task.getState());
                    b = false;
                }
            }
        }
        return b;
    }
    /**
     * 停止下载任务。
     * @param task
     * @return 返回停止结果，如果任务没有启动则返回false，否者返回true。
     */
    public boolean stopTask(DownloadTask task){
        boolean b = false;
        synchronized (this) {
            if(isTaskRunning(task)){
                INet net = iRunningTask.get(task);
                if(net != null)
                    net.close();
                iRunningTask.remove(task);
                task.stateChange(DownloadTask.STATE_STOP);
                b = true;
            }else{
                BaseLog.print("DownloadManager#stopTask : the task did't start");
            }
        }
        return b;
    }
    private class DownloadListener extends NetListenerAdapter{
        private DownloadTask iTask;
        
        public DownloadListener(DownloadTask iTask){
            this.iTask = iTask;
        }
        /**
         * Listener callbacks run on executor threads, outside the manager's lock, so iRunningTask is
         * a concurrent map; after recycle() it is null and there is nothing to remove.
         */
        @Override
        public void ConnectFaild(long length, int type) {
            // The field is read once into a local so a concurrent recycle cannot null it between
            // the check and the remove.
            Map<DownloadTask, INet> running = iRunningTask;
            if(running != null)
                running.remove(iTask);
            iTask.stateChange(DownloadTask.STATE_ERROR);
        }
        @Override
        public void ConnectFinish(INet net) {
            Map<DownloadTask, INet> running = iRunningTask;
            if(running != null)
                running.remove(iTask);
            // COMPLETE makes the task delete its .len file, which is what later makes
            // isTaskComplete return true.
            iTask.stateChange(DownloadTask.STATE_COMPLETE);
        }
        @Override
        public void ConnectStart(long length) {
            // The task writes this length to its .len file only the first time, so a resumed job
            // does not replace it.
            iTask.setNeedDownloadLength(length);
            iTask.stateChange(DownloadTask.STATE_START);
        }
        @Override
        public void downloading(long readLen, long currentLen, byte[] data,int len) {
            // Only forwards a progress event; the byte counts and data are not used here.
            iTask.nofityDownloading();
        }
    }
}
