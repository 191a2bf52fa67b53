package com.base.net;

/**
 * 网络连接的监听者。
 */
public interface INetListenser {
	/**
	 * 连接成功，开始接收数据。
	 * @param needdown 需要下载的总字节数（含断点续传的起始位置）
	 */
	public void ConnectStart(long needdown);

	/**
	 * 收到一段数据。
	 * @param havedown 已下载的字节数（从断点续传的起始位置算起）
	 * @param needdown 需要下载的总字节数
	 * @param data 本段数据
	 * @param dataSize 本段数据长度
	 */
	public void downloading(long havedown, long needdown, byte[] data, int dataSize);

	/**
	 * 全部数据已写入并关闭缓存。
	 */
	public void ConnectFinish(INet net);

	/**
	 * 连接失败。
	 * @param error HTTP 状态码或 INet.RESULT_ERR_*
	 */
	public void ConnectFaild(long havedown, int error);

	/**
	 * POST 数据已发送的字节数。
	 */
	public void uploading(long havesend, long needsend);
}
