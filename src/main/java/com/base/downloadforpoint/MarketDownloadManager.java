/*
 * Runs app package downloads as one process-wide instance and tracks them by package name. A
 * request from addTaskAndStart is checked for duplicates, network and free space, then posted to a
 * background HandlerThread. That thread builds a MarketDownloadTask and calls startDownload, which
 * registers it and submits a MarketDownloadThread to a two-thread pool. Workers report back
 * through the shared listener, which updates task state, cancels or removes tasks and notifies
 * registered UI listeners; error codes arrive on a separate Handler and are only logged. Three
 * collections are kept in step: registered tasks by package name, the same tasks in insertion
 * order, and the live worker per task.
 */
package com.base.downloadforpoint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.base.log.BaseLog;
import com.base.net.NetConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MarketDownloadManager {

	/**
	 * Bundle key under which handler messages carry a task's package name; handleMessage looks the
	 * task up by the value stored here.
	 */
	public static final String DATA_KEY_LIST_POSITION = "list_position";

	private String TAG = "MareketDownloadManager---";
	
    /**
     * Set by registerLister; installByPackageName and the completion broadcast use it, and the
     * broadcast is skipped while it is still null.
     */
    private Context context;
	/**
	 * Fixed pool of MAX_TASK_CNT threads, so at most two downloads run at once and further
	 * submitted workers wait in the pool's queue.
	 */
	private ExecutorService iExecutor;
	/**
	 * Maps a task to its live worker; pauseTask, deleteTask and removeTask cancel and drop the
	 * entry, and startDownload submits a new worker only when no entry exists.
	 */
	private Hashtable<MarketDownloadTask, IMarketNet> taskList;

	/**
	 * Registered tasks keyed by package name; isTaskExist and isTaskRunning test membership here,
	 * so a package can be registered only once.
	 */
	private Hashtable<String, MarketDownloadTask> taskList_for_apdater;
	/**
	 * The same registered tasks in the order startDownload added them; getTaskCount reports its
	 * size.
	 */
	private Vector<MarketDownloadTask> taskList_for_manager;
	private List<UiDownloadListener> uiListeners;
	private List<UiDownloadListener> uiProgressListeners;
	/**
	 * Assigned on every addTaskAndStart call, so installTask and startDownload need at least one
	 * addTaskAndStart before them.
	 */
	private MarketDownUtil downloadUtil;

	private static MarketDownloadManager instance;
	/**
	 * Time of the last progress notification, read and updated by onPercentChange to throttle
	 * refreshes.
	 */
	private long refreshTime;
	public static final int MAX_TASK_CNT = 2;



	/**
	 * Bound to handlerThread's looper, so posted requests are handled one at a time by
	 * AddTaskThread.handleMessage, off the caller's thread.
	 */
	private Handler loadTaskHandler;
	private AddTaskThread handlerThread;

	/**
	 * The add-task thread is started before its Handler is created, because getLooper needs a
	 * running thread.
	 */
	private MarketDownloadManager() {
		iExecutor = Executors.newFixedThreadPool(MAX_TASK_CNT);
		taskList = new Hashtable<MarketDownloadTask, IMarketNet>();
		taskList_for_apdater = new Hashtable<String, MarketDownloadTask>();
		taskList_for_manager = new Vector<MarketDownloadTask>();
		uiListeners = new CopyOnWriteArrayList<UiDownloadListener>();
		uiProgressListeners = new CopyOnWriteArrayList<UiDownloadListener>();
		handlerThread = new AddTaskThread();
    	handlerThread.start();
    	loadTaskHandler = new Handler(handlerThread.getLooper(),handlerThread);
	}
	
	
	
	/**
	 * 判断条件条件，添加线程并开始下载
	 * 
	 * @param task_item
	 * @param context
	 */
	private void conditionJudgment(HashMap<String, String> task_item,
			Context context) {
		// Called while addTaskAndStart already holds this lock; Java monitors are reentrant, so
		// the nested block does not block.
		synchronized (this) {
			// Skips a package that is already registered, including one that is paused or errored
			// but not removed.
			if (isTaskExist(task_item.get(MarketDownloadTask.PACKAGE_NAME))) {
				Log.v(TAG,
						"task---has---exist-"
								+ task_item
										.get(MarketDownloadTask.PACKAGE_NAME));
				return;
			}
			// APP_SIZE is parsed with Integer.parseInt, so a missing or non-numeric value throws
			// here; the last argument is false here, while installTask passes true.
			if (NetConfig.isNetworkActive(context)
					&& downloadUtil.availableSizeDetection(
							Integer.parseInt(task_item
									.get(MarketDownloadTask.APP_SIZE)),
							handler, false)) {
		    	// Task creation moves to the background thread, which repeats the duplicate check
		    	// because two requests for one package can both pass this check before either is
		    	// registered.
		    	loadTaskHandler.sendMessage(loadTaskHandler.obtainMessage(0, new MessageHold(task_item,context)));
			}
		}
	}

	/**
	 * 创建线程
	 * 
	 * @param context
	 * @param task
	 */
	private MarketDownloadThread createRunningTask(Context context,
			MarketDownloadTask task) {
		synchronized (this) {
			// Builds a fresh worker on each call, wired to the error handler and the shared
			// listener, so a resumed task never reuses a cancelled worker.
			MarketDownloadThread iRunningTask = new MarketDownloadThread(
					context, task, handler);
			Log.v(TAG, "URL------" + task.getUrl());
			iRunningTask.setURL(task.getUrl());
			iRunningTask.setDownloadListener(listener);
			return iRunningTask;
		}
	}

	/**
	 * Lazily creates the single instance; the constructor creates the error Handler, so the first
	 * caller's thread needs a Looper.
	 */
	public static MarketDownloadManager getInstance() {
		if (instance == null) {
			instance = new MarketDownloadManager();
		}
		return instance;
	}

	private boolean isTaskExist(String packageName) {
		return taskList_for_apdater.containsKey(packageName);
	}

	/**
	 * Returns true for any registered task, running or not, and false for a null task.
	 */
	private boolean isTaskRunning(MarketDownloadTask task) {
		synchronized (this) {
			if (taskList_for_apdater == null || task == null) {
				return false;
			}
			return taskList_for_apdater.containsKey(task.getPackageName());
		}
	}

	/**
	 * Notifies only progress listeners, kept apart from state listeners so a UI can subscribe to
	 * one kind of update.
	 */
	private void refreshProgress(MarketDownloadTask task) {
		synchronized (this) {
			for (UiDownloadListener iL : uiProgressListeners) {
				iL.onRefresh(task);
			}
		}
	}

	private void refreshUI(MarketDownloadTask task) {
		synchronized (this) {
			for (UiDownloadListener iL : uiListeners) {
				iL.onRefresh(task);
			}
		}
	}

	/**
	 * Entry point for new downloads; item must hold at least PACKAGE_NAME and a numeric APP_SIZE.
	 */
	public void addTaskAndStart(Context context, HashMap<String, String> item) {
		synchronized (this) {
			downloadUtil = MarketDownUtil.getInstance(context);
			conditionJudgment(item, context);
		}
	}

	/**
	 * Cancels the worker but keeps the task registered, so its package stays blocked from
	 * addTaskAndStart and resumeOrRetryTask can restart it.
	 */
	public void deleteTask(MarketDownloadTask task) {
		synchronized (this) {
			if (isTaskRunning(task)) {
				IMarketNet iRunningTask = taskList.get(task);
				taskList.remove(task);
				if (iRunningTask != null) {
					iRunningTask.cancel();
					Log.v(TAG, "delete--task--" + task.getPackageName());
				}
			}
		}
	}

	/**
	 * Hashtable<String, MarketDownloadTask>
	 */
	public Hashtable<String, MarketDownloadTask> getAllTask() {
		// Returns the live table itself, so changes made through it affect the manager's state.
		return this.taskList_for_apdater;
	}

	public Vector<MarketDownloadTask> getAllTask_manager() {
		return this.taskList_for_manager;
	}

	public MarketDownloadThread.MarketDownloadListener getListener() {
		return listener;
	}

	public MarketDownloadTask getTaskByPackagename(String packageName) {
		Hashtable<String, MarketDownloadTask> tasks = getAllTask();
		if (tasks == null || !tasks.containsKey(packageName)) {
			return null;
		} else {
			return tasks.get(packageName);
		}

	}

	public int getTaskCount() {
		if (taskList_for_manager != null) {
			return taskList_for_manager.size();
		} else
			return 0;
	}

	/**
	 * Uses the context saved by registerLister and installs with top set to true.
	 */
	public void installByPackageName(String packageName) {
		Hashtable<String, MarketDownloadTask> tasks = getAllTask();
		if (tasks != null) {
			if (tasks.containsKey(packageName)) {
				MarketDownloadTask task = tasks.get(packageName);
				installTask(context, task, true);
			}
		}

	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructed the manager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int key = msg.what;
			String packageName = "";
			MarketDownloadTask task = null;

			Bundle b = msg.getData();
			if (b != null) {
				// The value under DATA_KEY_LIST_POSITION is treated as a package name; task stays
				// null when it is absent or not registered.
				packageName = b.getString(DATA_KEY_LIST_POSITION);
				if (taskList_for_apdater != null && packageName != null
						&& taskList_for_apdater.containsKey(packageName)) {
					task = taskList_for_apdater.get(packageName);
				}
			}

			Log.v(TAG, "autoInstall---packageName--" + packageName + "-" + task);

			// Each error code is only logged; no task state changes here.
			switch (key) {
			case MarketDownloadThread.HANDLE_WHAT_NONET:
				Log.v(TAG, "HANDLE_WHAT_NONET--");
				break;
			case MarketDownloadThread.HANDLE_WHAT_NOSDCARD:
				Log.v(TAG, "HANDLE_WHAT_NOSDCARD--");
				break;
			case MarketDownloadThread.HANDLE_WHAT_TIMEOUT:
				Log.v(TAG, "HANDLE_WHAT_TIMEOUT--");
				break;
			case MarketDownloadThread.HANDLE_WHAT_CREATE_ERROR:
				Log.v(TAG, "HANDLE_WHAT_CREATE_ERROR--");
				break;
			case MarketDownloadThread.HANDLE_WHAT_SIZE_ERROR:
				Log.v(TAG, "HANDLE_WHAT_SIZE_ERROR--");
				break;
			case MarketDownloadThread.HANDLE_WHAT_SDSIZE_LACK:
				Log.v(TAG, "HANDLE_WHAT_SDSIZE_LACK--");
				break;
			case MarketDownloadThread.HANDLE_WHAT_INSIZE_LACK:
				Log.v(TAG, "HANDLE_WHAT_INSIZE_LACK--");
				break;
			case MarketDownloadThread.HANDLE_WHAT_WRITE_ERROR:
				Log.v(TAG, "HANDLE_WHAT_CREATE_ERROR--");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A missing file means the download is gone, so the task is removed together with its path and
	 * UI listeners get onRefresh(null).
	 */
	public void installTask(Context context, MarketDownloadTask task, boolean top) {
		if (task != null) {
			Log.v(TAG, "---installDownload---" + task.getSaveFilePath());
			if (task.getSaveFilePath() == null
					|| !(new File(task.getSaveFilePath()).exists())) {
				this.removeTask(task, true);
				refreshUI(null);
				return;
			} else {
				Log.v(TAG, "---installDownload---" + task.getSaveFilePath());
				if (downloadUtil.availableSizeDetection(task.getAppSize(),
						handler, true)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// top selects CLEAR_TOP, otherwise NEW_TASK is used from the start.
					if (top) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intent.setDataAndType(
							Uri.parse("file://" + task.getSaveFilePath()),
							"application/vnd.android.package-archive");
					try {
						context.startActivity(intent);
					} catch (AndroidRuntimeException e) {
						// 非 Activity 的 context 启动时改用 NEW_TASK
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * 暂停任务
	 * 
	 * @param task
	 */
	public void pauseTask(MarketDownloadTask task) {
		synchronized (this) {
			// Locks the manager before the task; any other code that takes both locks has to keep
			// this order.
			synchronized (task) {
				if (isTaskRunning(task)) {
					IMarketNet iRunningTask = taskList.get(task);
					taskList.remove(task);
					if (iRunningTask != null) {
						iRunningTask.cancel();
						iRunningTask = null;
						// Fired only when a worker was actually cancelled, so a registered task
						// without a worker keeps its state.
						listener.onStateChange(task,
								MarketDownloadTask.STATE_PAUSE);
						Log.v(TAG, "pause--task--" + task.getPackageName());
					}
					Log.v(TAG, "pause--task--" + iRunningTask);
				} else {
					BaseLog.print("MarketDownloadManager-pauseTask :  task did't start");
				}
			}
		}
	}

	/**
	 * 注册监听UI的接口
	 * 
	 * @param listener
	 */
	public void registerLister(Context context, UiDownloadListener listener) {
		// The last registered context replaces any earlier one.
		this.context = context;
		if (!uiListeners.contains(listener)) {
			uiListeners.add(listener);
		}
	}

	public void registerProgressLister(UiDownloadListener listener) {
		if (!uiProgressListeners.contains(listener)) {
			uiProgressListeners.add(listener);
		}
	}

	/**
	 * 移除任务 同一时间只能移除一个task
	 * 
	 * @param task
	 */
	public boolean removeTask(MarketDownloadTask task, boolean removeTmp) {
		// Unlike pauseTask and deleteTask, this also unregisters the task, so the same package can
		// be added again.
		synchronized (this) {
			if (isTaskRunning(task)) {
				this.taskList_for_manager.remove(task);
				this.taskList_for_apdater.remove(task.getPackageName());
				if (taskList.containsKey(task)) {
					IMarketNet iRunningTask = taskList.get(task);
					taskList.remove(task);
					if (iRunningTask != null) {
						iRunningTask.cancel();
						Log.v(TAG, "stop--task--" + task.getPackageName());
					}
				}
				// 把临时文件删除
				if (task.getSaveFilePath() != null && removeTmp) {
					final File delFile = new File(task.getSaveFilePath());
					// Deletion runs on its own thread so the caller does not wait on file I/O
					// while holding the lock.
					new Thread(new Runnable() {
						@Override
						public void run() {
							delFile.delete();
						}
					}).start();
				}
				Log.v(TAG, "stop--task--" + task.getPackageName());
				return true;
			} else {
				BaseLog.print("DownloadManager#stopTask :  task did't start");
				return false;
			}
		}
	}

	/**
	 * 续传任务
	 * 
	 * @param task
	 */
	public boolean resumeOrRetryTask(MarketDownloadTask task, Context ctx) {
		// A task already in STATE_START is left alone; other states go to startDownload, which
		// submits nothing while the task still has a worker entry.
		if (task.getDownloadState() == MarketDownloadTask.STATE_START) {
			return false;
		}
		if (isTaskRunning(task)) {

			// add is false, so registration and save path are kept and only a new worker is
			// created.
			startDownload(ctx, task, false);

			Log.v(TAG, "resume--" + task.getPackageName());

			return true;
		} else {
			BaseLog.print("DownloadManager#resumeTask :  task did't start");
			return false;
		}
	}

	/**
	 * 开启线程并开始下载
	 * 
	 * @param context
	 * @param task
	 * @param add
	 */
	public void startDownload(Context context, MarketDownloadTask task,
			boolean add) {
		synchronized (this) {
			MarketDownloadThread iRunningTask = null;
			Log.v(TAG, "start--download--" + task.getPackageName());
			// In that network mode the task goes to STATE_ERROR, whose listener branch cancels any
			// worker but keeps the task registered.
			if (NetConfig.getNetMode(context).equals("NONETWORK")) {
				listener.onStateChange(task, MarketDownloadTask.STATE_ERROR);
			} else {
				String url = task.getUrl();
				// Only URLs starting with http, in any letter case, are downloaded; others are
				// only logged and nothing is registered.
				if (url != null && !"".equals(url)
						&& url.toLowerCase().startsWith("http")) {
					// 添加任务
					if (add) {
						taskList_for_apdater.put(task.getPackageName(), task);
						taskList_for_manager.add(task);

						Log.v(TAG,
								"start--download--"
										+ taskList_for_manager.size());
					}

					// 创建线程
					iRunningTask = createRunningTask(context, task);

					if (add) {
						// 获取下载路径
						String saveFilePath = downloadUtil
								.getTempApkPath(task.getPackageName());

						// If the temp folder cannot be created, the registration just made is
						// undone before the error code is posted.
						if (MarketDownUtil.DOWNLOAD_CREATE_FOLDER_ERROR.equals(saveFilePath)) {
							taskList_for_apdater.remove(task.getPackageName());
							taskList_for_manager.remove(task);
							handler.sendEmptyMessage(MarketDownloadThread.HANDLE_WHAT_CREATE_ERROR);
							return;
						} else {
							task.setSaveFilePath(saveFilePath);
						}
					}
					// Prevents a second worker for a task that already has one; STATE_WAITTING is
					// set before submit, so listeners see it before the worker runs.
					if (taskList.get(task) == null) {
						listener.onStateChange(task,
								MarketDownloadTask.STATE_WAITTING);
						taskList.put(task, iRunningTask);
						iExecutor.submit(iRunningTask);
					}
				} else {
					Log.v(TAG,
							"start--download--url-not-correct-"
									+ task.getPackageName());
				}
			}
		}
	}

	/**
	 * 取消监听UI的接口
	 * 
	 * @param listener
	 */
	public void unregisterLister(UiDownloadListener listener) {
		if (uiListeners.contains(listener)) {
			uiListeners.remove(listener);
		}
	}

	public void unregisterProgressLister(UiDownloadListener listener) {
		if (uiProgressListeners.contains(listener)) {
			uiProgressListeners.remove(listener);
		}
	}

	/**
	 * 下载监听
	 */
	private MarketDownloadThread.MarketDownloadListener listener = new MarketDownloadThread.MarketDownloadListener() {

		@Override
		public void onStateChange(MarketDownloadTask task, int state) {
			// The state is stored before the switch, so every code, including unlisted ones, is
			// recorded and followed by refreshUI.
			task.setDownloadState(state);
			switch (state) {
			case MarketDownloadTask.STATE_START:
				task.setDownloading(true);
				break;
			case MarketDownloadTask.STATE_PAUSE:
				break;
			case MarketDownloadTask.STATE_WAITTING:
				break;
			case MarketDownloadTask.STATE_COMPLETE_NOT_INSTALLED:
				task.setDownloading(false);
				break;
			case MarketDownloadTask.STATE_COMPLETE_INSTALLED:
				task.setDownloading(false);
				// Removes the task without deleting its file, since removeTmp is false.
				removeTask(task, false);
				break;
			case MarketDownloadTask.STATE_INSTALLED:

				break;
			case MarketDownloadTask.STATE_ERROR:
				// Cancels only; the task stays registered with STATE_ERROR for a later
				// resumeOrRetryTask.
				deleteTask(task);
				break;
			case MarketDownloadTask.STATE_DOWNLOAD_COMPELTE:
				// A broadcast is sent only for tasks with positive integral, and only once
				// registerLister has supplied a context.
				if (task.getIntegral() > 0) {
					Intent intent = new Intent(
							"ACTION_DOWNLOAD_COMPLETED"
							);
					intent.setData(Uri.parse("package:"+ task.getPackageName()));
					intent.putExtra("integral", task.getIntegral());
					intent.putExtra("package_name", task.getPackageName());
					intent.putExtra("soft_id", task.getSoftId());
					if (context != null)
						context.sendBroadcast(intent);
				}

				task.setDownloading(false);
				break;
			}

			refreshUI(task);
		}

		@Override
		public void onPercentChange(MarketDownloadTask task, int percent) {
			task.setDownloadPercent(percent);
			// At most one progress refresh per second, except 100, which is always sent; e.g.
			// refresh at t=0, 40% at 500 ms skipped, 45% at 1200 ms sent, 100% at 1300 ms sent.
			if (System.currentTimeMillis() - refreshTime < 1000
					&& percent != 100)
				return;
			refreshProgress(task);
			refreshTime = System.currentTimeMillis();
		}

	};

	public interface UiDownloadListener {
		public void onRefresh(MarketDownloadTask task);
	}
	
	
	
	
	/**
	 * Single background thread that turns queued MessageHold requests into tasks; handling one
	 * message at a time serializes duplicate requests.
	 */
	private class AddTaskThread extends HandlerThread implements Handler.Callback {

		public AddTaskThread() {
			super("LoadIconHandlerThread");
		}

		@Override
		public boolean handleMessage(Message msg) {
			MessageHold mHold = (MessageHold) msg.obj;
			Context context = mHold.context;
			// A new task object is built from the request map for each message.
			MarketDownloadTask task = new MarketDownloadTask(mHold.task_item);
			// a request for the same package may have been queued before this one was added
			if (!isTaskExist(task.getPackageName()))
				startDownload(context, task, true);
			// Returning true marks the message handled, so the Handler does not process it
			// further.
			return true;
		}

	}
	
	/**
	 * Carries the request map and the caller's context from conditionJudgment to the background
	 * thread.
	 */
	private class MessageHold{
		Context context;
		HashMap<String, String> task_item ;
		public MessageHold(HashMap<String, String> task_item, Context context) {
			this.context = context;
			this.task_item = task_item;
		}
	}
}
