/*
 * Receives state changes and percent progress of a MarketDownloadTask.
 */
package com.base.downloadforpoint;

public interface IDownloadListener {
	public void onStateChange(MarketDownloadTask task, int state);
	public void onPercentChange(MarketDownloadTask task, int percent);
}
