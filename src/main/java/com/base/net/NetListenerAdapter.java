/*
 * Provides empty bodies for every INetListenser callback so a listener can override only the ones
 * it needs.
 */
package com.base.net;

/**
 * INetListenser 的空实现，只需覆盖关心的回调。
 */
public class NetListenerAdapter implements INetListenser {

	public void ConnectStart(long needdown) {
	}

	public void downloading(long havedown, long needdown, byte[] data, int dataSize) {
	}

	public void ConnectFinish(INet net) {
	}

	public void ConnectFaild(long havedown, int error) {
	}

	public void uploading(long havesend, long needsend) {
	}
}
