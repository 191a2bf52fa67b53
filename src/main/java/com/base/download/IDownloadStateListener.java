package com.base.download;

/**
 * 下载状态监听者。
 *
 */
public interface IDownloadStateListener {
    /**
     * 下载状态的变化。
     * @param state 状态值。
     * @param task 具体的下载任务信息。
     */
    void onStateChange(int state,DownloadTask task);
    /**
     * Called once for each chunk of data written.
     */
    void onDownloading(DownloadTask task);
}
