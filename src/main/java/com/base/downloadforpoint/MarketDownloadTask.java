/*
 * Holds the data and state of one app download, shared between the manager, its worker threads and
 * UI listeners. The map constructor fills fields from the string keys defined at the bottom and
 * leaves defaults for absent keys; the rest is plain getters and setters. State codes are ints
 * kept in iState, which starts at STATE_WAITTING.
 */
package com.base.downloadforpoint;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Used as a Hashtable key by the manager; equals and hashCode are not overridden here, so two
 * tasks for the same package are different keys.
 */
public class MarketDownloadTask {
	/**
	 * Buffer size of 8192 bytes; public and not final, so changing it affects every task at once.
	 */
	public static int BUFF_SIZE = 1024 * 8;

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	// 下载名称
	private String name;
	// 下载地址
	private String iDownloadUrl;
	// 下载路径
	private String iDownloadPath;

	public MarketDownloadTask() {

	}

	/**
	 * Numeric keys go through Integer.parseInt, so a non-numeric APP_SIZE, SOFTID or POINT value
	 * throws NumberFormatException; e.g. appsize "2048" gives appSize 2048, while a missing key
	 * leaves 0.
	 */
	public MarketDownloadTask(HashMap<String, String> task_item) {
		if (task_item.get(DOWNLOAD_URL) != null) {
			this.iDownloadUrl = task_item.get(DOWNLOAD_URL);
		}
		if (task_item.get(APP_NAME) != null) {
			this.name = task_item.get(APP_NAME);
		}
		if (task_item.get(APP_SIZE) != null) {
			this.appSize = Integer.parseInt(task_item.get(APP_SIZE));
		}
		if (task_item.get(PACKAGE_NAME) != null) {
			this.packageName = task_item.get(PACKAGE_NAME);
		}
		if (task_item.get(VERSION) != null) {
			this.version = task_item.get(VERSION);
		}
		if (task_item.get(AUTHOR) != null) {
			this.author = task_item.get(AUTHOR);
		}
		if (task_item.get(SOFTID) != null) {
			this.softId = Integer.parseInt(task_item.get(SOFTID));
		}
		// POINT supplies intergral, which the manager checks to decide whether to broadcast on
		// download completion.
		if (task_item.get(POINT) != null) {
			this.intergral = Integer.parseInt(task_item.get(POINT));
		}
	}

	public int getAction() {
		return action;
	}

	public int getAdPos() {
		return adPos;
	}

	public int getAppSize() {
		return appSize;
	}

	public String getAuthor() {
		return author;
	}

	public String getDetail() {
		return detail;
	}

	public int getDownloadPercent() {
		return percent;
	}

	public int getDownloadState() {
		return iState;
	}

	/**
	 * Set true on STATE_START and false on completion by the manager's listener; it is kept
	 * separately and not derived from iState.
	 */
	public boolean isDownloading() {
		return downloading;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getIconUrl() {
		return icon_url;
	}

	public int getIntegral() {
		return intergral;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPay() {
		return pay;
	}

	public int getQueueNO() {
		return queueNO;
	}

	public String getSaveFilePath() {
		return iDownloadPath;
	}

	public int getSoftId() {
		return softId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public int getTagId() {
		return tagId;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getUrl() {
		return iDownloadUrl;
	}

	public String getVersion() {
		return version;
	}

	

	public boolean isHasComment() {
		return hasComment;
	}

	public boolean isPannelOpen() {
		return isOpen;
	}

	public boolean isQueue() {
		return isQueue;
	}

	// setter
	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setDownloadPercent(int percent) {
		this.percent = percent;
	}

	public void setDownloadState(int iState) {
		this.iState = iState;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setIconUrl(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setIntegral(int intergral) {
		this.intergral = intergral;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPannelOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public void setQueue(boolean isQueue) {
		this.isQueue = isQueue;
	}

	public void setQueueNO(int queueNO) {
		this.queueNO = queueNO;
	}

	public void setSaveFilePath(String fileSaveDir) {
		this.iDownloadPath = fileSaveDir;
	}

	public void setSoftId(int softId) {
		this.softId = softId;
	}

	public void setUrl(String iDownloadUrl) {
		this.iDownloadUrl = iDownloadUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	// 软件ID
	private int softId;
	// 专题号
	private String subjectId;
	// 包名
	private String packageName;
	// 图标URL
	private String icon_url;
	// 积分
	private int intergral;
	// 作者
	private String author;
	// 版本
	private String version;
	// 详细描述
	private String detail;

	private int taskType;
	private int tagId;
	private int adPos;
	private int action;

	private boolean hasComment;// 是否已经评论

	// 下载状态
	private int iState = STATE_WAITTING;
	// 是否在下载
	protected boolean downloading;

	/**
	 * Codes are not in lifecycle order: COMPLETE_INSTALLED is 4 and COMPLETE_NOT_INSTALLED is 5,
	 * so states must be compared by equality, not by range.
	 */
	public static final int STATE_START = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_WAITTING = 3;
	// 完成未安装
	public static final int STATE_COMPLETE_NOT_INSTALLED = 5;
	// 完成已经安装
	public static final int STATE_COMPLETE_INSTALLED = 4;
	public static final int STATE_INSTALLED = 7;
	// 下载完成可以安装
	public static final int STATE_DOWNLOAD_COMPELTE = 6;
	// 错误
	public static final int STATE_ERROR = 8;

	// 下载进度
	private int percent = 0;
	// 下载图片
	private Bitmap icon;
	private String pay;
	//是否是排队任务
	private boolean isQueue;
	private int queueNO;
	private boolean isOpen = false;
	/**
	 * Size in the units given by APP_SIZE, passed to the manager's free-space checks before
	 * download and install; 0 until set.
	 */
	private int appSize = 0;

	/**
	 * Keys read by the map constructor; maps passed to addTaskAndStart must use these names.
	 */
	public static final String DOWNLOAD_URL = "downloadurl";
	public static final String APP_NAME = "appname";
	public static final String APP_SIZE = "appsize";
	public static final String PACKAGE_NAME = "packagename";
	public static final String VERSION = "version";
	public static final String AUTHOR = "author";
	public static final String SOFTID = "softid";
	public static final String POINT = "point";

	public static String appProvider = "exampleprov";
	
}
