/*
 * Downloads one MarketDownloadTask's file over HTTP into a local file, resuming from whatever the
 * file already holds. onStart resets the per-run flags and calls runDownloadTask, which checks the
 * network and opens the file for appending. It then makes up to retryTimeMax attempts:
 * createConnection builds the connection, initHead sets the headers, responseProcess judges the
 * status code, and download copies the body while reporting percent progress. Results go to the
 * listener as state changes and to the handler as HANDLE_WHAT_* messages. timeOut and onClose
 * release the connection, the response stream and the buffered file output.
 */
package com.base.downloadforpoint;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.base.log.BaseLog;
import com.base.net.NetConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MarketDownloadThread extends IMarketNet{
	public static boolean DEBUG = false;
	public static boolean FIXLENGTHMODEL = true;
	private String TAG = "MarketDownloadThread---";
	private HttpURLConnection iConnect;
	private String method = "get";
	private int retryTime;
	private boolean isError;
	private InputStream dis = null;
	private String iHost;
	private boolean isTimeout = false;
	private Map<String, String> iHeader=new HashMap<String, String>();
	private File saveFile;
	long iDownloadSize;
	private Context context;
	private MarketDownUtil downloadUtil ;
	private Handler handler;
	/**
	 * These are message what values sent with sendEmptyMessage; this class itself sends only
	 * NONET, CREATE_ERROR, TIMEOUT and WRITE_ERROR.
	 */
	public static final int HANDLE_WHAT_NOSDCARD = 0;
	public static final int HANDLE_WHAT_NOURL = 1;
	public static final int HANDLE_WHAT_CREATE_ERROR = 2;
	public static final int HANDLE_WHAT_NONET = 3;
	public static final int HANDLE_WHAT_TIMEOUT = 4;
	public static final int HANDLE_WHAT_INSTALL_SUCCESS = 5;
	public static final int HANDLE_WHAT_SIZE_ERROR = 6;
	public static final int HANDLE_WHAT_SDSIZE_LACK = 7;
	public static final int HANDLE_WHAT_INSIZE_LACK = 8;
	public static final int HANDLE_WHAT_WRITE_ERROR = 9;
	/**
	 * 设置参数
	 * @param context
	 * @param handler 
	 */
	public MarketDownloadThread(Context context, MarketDownloadTask currentDown,Handler handler) {
		super(context);
		this.currentDown = currentDown;
		this.context = context;
		downloadUtil = MarketDownUtil.getInstance(context);
		this.handler = handler;
	}

	@Override
	public void setMethod(String m) {
	}

	@Override
	public void setHeader(String key, String value) {
	}

	@Override
	public String getHeader(String key) {
		return null;
	}
	
	@Override
	protected void onStart () {
		retryTime = 0;
		isError = false;
		iDownloadSize = 0;
		isRunning = true;
		isTimeout = false;
		runDownloadTask();
	}
	
	@Override
	protected void onClose () {
		closeNet();
		closeThread();
	}
	
	@Override
	protected void timeOut() {
		Log.v(TAG,"timeOut()");
		isError = true;
		closeNet();
	}

	/**
	 * Each resource is closed in its own try, so a failure in disconnect does not stop the stream
	 * from being closed; the fields are not cleared.
	 */
	private void closeNet () {
		try {
			if (iConnect != null) {
				iConnect.disconnect();
			}
		} catch (Exception ex){
			BaseLog.print(ex.toString(),2);
			ex.printStackTrace();
		}
		
		try {
			if (dis != null) {
				dis.close();
			}
		} catch (Exception ex) {
			BaseLog.print(ex.toString(),2);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only onClose calls this; the buffer is nulled so a second close does not touch it again.
	 */
	private void closeThread () {
		try {
			if (iOutBuffer != null) {
				iOutBuffer.flush();
				iOutBuffer.close();
				iOutBuffer = null;
			}
		} catch (Exception ex){
			BaseLog.print(ex.toString(),2);
			ex.printStackTrace();
		}
		removeDownloadListener();
	}
	
	/**
	 * Returns false if the folder or file cannot be created or opened. The existing file is never
	 * truncated here.
	 */
	private boolean checkFileAndCreateStream () {
		try {
			saveFile = new File(currentDown.getSaveFilePath());
			File parentFile = new File(saveFile.getParent());
			Log.v(TAG, "currentDown.getSaveFilePath()---"+currentDown.getSaveFilePath());
			
			if (!parentFile.exists()){
				if (!parentFile.mkdirs()){
					return false;
				}
			}

			if (!saveFile.exists()) {
				if (!saveFile.createNewFile()) {
					return false;
				}
			}
			
			// The current length becomes the resume point, so a 1000-byte partial file leads to a
			// request for bytes from 1000 on.
			setRange(saveFile.length());
			// Append mode keeps the bytes already on disk and adds new ones after them.
			setOutputBuffer(new BufferedOutputStream(new FileOutputStream(saveFile,true), MarketDownloadTask.BUFF_SIZE));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	private boolean createConnection () throws IOException {
		int hostBegin;      
		int hostEnd;
		if ( (hostBegin = iURL.indexOf("//")) > 0) {       
	        if ( (hostEnd = iURL.indexOf("/", hostBegin + 2)) > 0) {
	            iHost = iURL.substring(hostBegin + 2, hostEnd);
	        } else {
	        	return false;
	        }
			BaseLog.print("host="+iHost); 
		} else {
			return false;
		}

		String path = iURL.substring(hostEnd + 1);
		String mode = NetConfig.getNetMode(context);
		BaseLog.print("net mode=" + mode);
		
		// In WAP mode the request is sent to the proxy with only the path, and the real host
		// travels in the X-Online-Host header; a fixed proxy address is used when NetConfig gives
		// none.
		if (mode.equals("WAP")) {
			String url = null;
			String[] proxyAndPort = NetConfig.getProxyAndPort(context);
			if(proxyAndPort[0] != null &&proxyAndPort[1] != null){
				url = "http://" + proxyAndPort[0] + ":" + proxyAndPort[1] + "/";
			} else {
				url = "http://10.0.0.172:80/";
			}
			
			URL wap = null;
			if(iDataCollect != null){
				if (method.equals("get")) {
					wap = new URL(url + path + iDataCollect.getParam());
				} else {
					wap = new URL(url + path);
				}
			} else {
				wap = new URL(url + path);
			}
				
			iConnect = (HttpURLConnection) wap.openConnection();
			iConnect.setRequestProperty("X-Online-Host", iHost);
			iConnect.setRequestProperty("http.route.default-proxy", iHost);
		} else if (mode.equals("NONETWORK")){
			return false;
		} else {
			URL url;
			if(iDataCollect != null ){
				if (method.equals("get")) {
					url = new URL(iURL + iDataCollect.getParam());
				} else {
					url = new URL(iURL);
				}
			} else {
				url = new URL(iURL);
			}
			BaseLog.print("url = "+url);
				
			iConnect = (HttpURLConnection) url.openConnection();
		}
		
		iConnect.setDefaultUseCaches(true);
		iConnect.setUseCaches(true);
		iConnect.setDoOutput(false);
		iConnect.setDoInput(true);
		// The same limit applies both to connecting and to each read.
		iConnect.setConnectTimeout(time_timeout);
		iConnect.setReadTimeout(time_timeout);
		return true;
	}
		
	/**
	 * body内容
	 * @throws Exception
	 */
	private void download () throws Exception{
		dis = iConnect.getInputStream();
		byte[] buff = new byte[iWriteBuffSize];
		while (true) {
			int writeLen = dis.read(buff);
			if (writeLen == -1 || !isRunning) {
				break;
			}
			
			try{
				time = System.currentTimeMillis();
				if (writeLen > 0) {
					iOutBuffer.write(buff, 0, writeLen);
					// Advancing iRangeStart lets a retry's Range header continue after the bytes
					// already written.
					iRangeStart += writeLen;
				} else {
					break;
				}
				
				if (listener != null && iDownloadSize > 0) {
					// For example, 512000 of 1024000 bytes gives 50; the check above avoids
					// dividing by zero or by an unknown size.
					int percent = (int) (iRangeStart * 100 / iDownloadSize);
					listener.onPercentChange(currentDown, percent);
				}
			}catch (Exception e) {
				listener.onStateChange(currentDown, MarketDownloadTask.STATE_ERROR);
				handler.sendEmptyMessage(HANDLE_WHAT_WRITE_ERROR);
				close();
				return;
			}
		}
		
		// The flush makes sure every buffered byte is on disk before completion is reported.
		iOutBuffer.flush();
	}

	/**
	 * A non-empty value already stored in iHeader takes precedence over the default passed in.
	 */
	private void setRequestProperty(String key, String value) {
		String set = iHeader.get(key);
		
		if (set != null && !set.equals("")) {
			iConnect.setRequestProperty(key, iHeader.get(key));
		} else {
			iConnect.setRequestProperty(key, value);
		}
	}

	private void initCustomHead() {
		Object[] keySet = iHeader.keySet().toArray();
		for (Object key : keySet) {
			iConnect.setRequestProperty((String) key, iHeader.get(key));
		}
	}
	
	private void initHead() {
		initCustomHead();

		setRequestProperty("Connection", "close");
		// A range is requested only when resuming; iRangeEnd of -1 leaves it open-ended, as in
		// "bytes=1000-".
		if (iRangeStart > 0) {
			setRequestProperty("RANGE", "bytes=" + iRangeStart + "-"
					+ ((iRangeEnd == -1) ? "" : iRangeEnd));
			BaseLog.print("need range=" + iRangeStart+",end="+iRangeEnd );
		}
		BaseLog.print(iConnect.getRequestProperties());
	}
	
	/**
	 * Returns true only for 200 and 206. On 302 the Location header becomes the new URL and the
	 * next attempt uses it, which counts against retryTimeMax.
	 */
	private boolean responseProcess (int code) throws IOException{
		boolean isSuc = false;
		BaseLog.print("response code = " + code);
		switch (code) {
		case 200:
			// the server ignored the Range header and sends the whole file: start the file over
			if (iRangeStart > 0) {
				// The file is deleted and reopened, so checkFileAndCreateStream sets the range
				// back to zero.
				iOutBuffer.close();
				saveFile.delete();
				checkFileAndCreateStream();
			}
		// Case 200 falls through to here, so it also counts as success.
		case 206:
			isSuc = true;
			break;
		// 暂时只要是重定向就跳转页面
		case 302:
			iURL = iConnect.getHeaderField("Location");
			BaseLog.print("reconnect url="+iURL);
			isError = true;
			break;
		// range error
		case 416:
			// On 416 the partial file is discarded and recreated empty, then control falls through
			// to default, so this attempt fails and the next one asks for the whole file.
			try {
				if (iOutBuffer != null) {
					iOutBuffer.close();
					iOutBuffer = null;
				}
			} catch (Exception ex){
				BaseLog.print(ex.toString(),2);
				ex.printStackTrace();
			}
			
			boolean delete = saveFile.delete();
			Log.v(TAG, "responseProcess---416-deleteFile-"+delete+"createNew--");
			checkFileAndCreateStream();
		default:
			isError = true;
			break;
		}
		BaseLog.print("iDownloadSize"+iDownloadSize);
		return isSuc;
	}
	
	private void runDownloadTask() {
		time = System.currentTimeMillis();
		if(NetConfig.getNetMode(context).equals("NONETWORK")){
			if(listener != null){
				handler.sendEmptyMessage(HANDLE_WHAT_NONET);
				listener.onStateChange(currentDown, MarketDownloadTask.STATE_ERROR);
			}
			return;
		}
			
		if (!checkFileAndCreateStream()) {
			listener.onStateChange(currentDown, MarketDownloadTask.STATE_ERROR);
			handler.sendEmptyMessage(HANDLE_WHAT_CREATE_ERROR);
			return;
		}
			
		boolean isSuccess = false;
		if (listener != null) {
			listener.onStateChange(currentDown, MarketDownloadTask.STATE_START);
		}
		
		// The counter is incremented on each check, so with retryTimeMax 3 there are at most three
		// attempts; every continue uses one up.
		while (retryTime++ < retryTimeMax && isRunning) {
			try {
				time = System.currentTimeMillis();
				isError = false;
				isTimeout = false;
				isSuccess = false;
				if (!createConnection()) {
					isError = true;
					continue;
				}
				
				initHead();
				iConnect.connect();
				isSuccess = responseProcess(iConnect.getResponseCode());
				if (!isSuccess) {
					BaseLog.print("reconnect......");
					closeNet();
					continue;
				}
				int iConnectContentLength = iConnect.getContentLength();
				// 长度为584时视为WAP网关返回的页面，重新连接
				if(iConnectContentLength == 584){
					BaseLog.print("wap reconnect......");
					closeNet();
					continue;
				}
				
				// The total is the remaining length plus the bytes already on disk: 4000 remaining
				// after 1000 gives 5000. An unknown length (-1) with no resume gives -1, which
				// turns off percent reports.
				iDownloadSize = iConnectContentLength + iRangeStart;
				BaseLog.print("iConnect.getContentLength="+iConnectContentLength);
				BaseLog.print("content-length="+iConnectContentLength);
				if(iConnect.getHeaderField("aora-Content-Length") != null){
					int aoraSize = Integer.parseInt(iConnect.getHeaderField("aora-Content-Length"));
					BaseLog.print("aora-content-length="+aoraSize);
				}
				download();
				if(iTimeout != null){
					iTimeout.setActive(false);
				}
				if (listener != null) {
					if (!isRunning) {
						break;
					}
					listener.onStateChange(currentDown, MarketDownloadTask.STATE_DOWNLOAD_COMPELTE);
				}
				
				BaseLog.print("ConnectFinish=======");
				break;
			} catch (Exception ex) {
				// When the network is still up, a storage check decides between stopping and
				// retrying. When it is down, the error is reported and the loop stops.
				if(!NetConfig.getNetMode(context).equals("NONETWORK")){
					boolean testResult = downloadUtil.availableSizeDetection(currentDown.getAppSize(), handler,false);
					if(!testResult){
						// availableSizeDetection has sent the storage message
						listener.onStateChange(currentDown, MarketDownloadTask.STATE_ERROR);
						break;
					}
					
					isError = true;
					closeNet();
					BaseLog.print("net error=============" + ex.toString());
				}else{
					listener.onStateChange(currentDown, MarketDownloadTask.STATE_ERROR);
					handler.sendEmptyMessage(HANDLE_WHAT_NONET);
					break;
				}
			}
		}

		// Only the outcome of the last attempt counts; a paused download is left without error
		// reports.
		if ((isError && !isPause)){
			state = STATE_FREE;
			closeTimeout();
			closeNet();
			if (listener != null) {
				if(!isTimeout){
					try {
						BaseLog.print("=====connect fail=iListener========");
						Log.v(TAG,"STATE_ERROR");
						handler.sendEmptyMessage(HANDLE_WHAT_TIMEOUT);
						listener.onStateChange(currentDown, MarketDownloadTask.STATE_ERROR);
						
					} catch (Exception ex) {
						BaseLog.print(ex.fillInStackTrace());
					}
				}
			}
			
			BaseLog.print("=====connect fail=========");
			close();
			isRunning = false;
		}
		BaseLog.print("====connect finish======isError="+isError);
	}

	public void setDownloadListener(MarketDownloadListener iListener) {
		this.listener = iListener;
	}

	/**
	 * Adds nothing to IDownloadListener; it gives callers a type named after this class.
	 */
	public interface MarketDownloadListener extends IDownloadListener {

	}
}
