/*
 * Describes one download: its URL, the file it writes, its state and its listeners. The expected
 * total size is kept in a sidecar file named after the data file plus .len. That file is written
 * once, when a connection reports a length, and deleted when the task becomes COMPLETE. A
 * non-empty data file without a sidecar counts as finished, so a finished download is recognised
 * after a restart. Every state change and progress event goes to each registered listener on the
 * caller's thread.
 */
package com.base.download;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    
    public static final int STATE_START = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_WAITTING = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ERROR = 5;
    
    private static final String SUFFIX_LENGTH = ".len";
    
    private String iDownloadUrl;
    
    /**
     * New tasks start in STOP, one of the two states from which the manager will start them.
     */
    private int iState = STATE_STOP;
    
    private File iDownloadPath;
    
    private List<IDownloadStateListener> iListener;
    
    private long iNeedDownloadLength;
    
    /**
     * 构造函数。
     * @param url 下载地址。
     * @param filePath 文件保存路径。
     */
    public DownloadTask(String url,String filePath){
    	iDownloadUrl = url;
        iDownloadPath = new File(filePath);
        createFilePath(iDownloadPath);
        iListener = new ArrayList<IDownloadStateListener>();
    }
    
    private void createFilePath(File file) {
        if(!file.exists()){
            // Only the parent folders are made; the file itself is created when the manager opens
            // it for appending.
            File parent = new File(file.getParent());
            parent.mkdirs();
        }
    }
    /**
     * 通知状态监听者状态发生改变。 
     */
    private void notifyStateChange() {
        for (IDownloadStateListener lis : iListener) {
            lis.onStateChange(iState, this);
        }
    }
    /**
     * 添加状态监听。
     * @param lis
     */
    public void addDownloadStateListener(IDownloadStateListener lis){
        if(!iListener.contains(lis))
            iListener.add(lis);
    }
    /**
     * 清除下载文件保存路径。
     */
    public void clearDownloadPath(){
        iDownloadPath.delete();
    }
    /**
     * 
     * @return 返回下载地址。
     */
    public String getDownloadUrl(){
        return iDownloadUrl;
    }
    /**
     * 
     * @return 获取文件已经下载的字节数。
     */
    public long getHaveDownloadLength(){
        // Bytes already on disk, or 0 when the file is missing; the manager uses this as the
        // resume point.
        long l = 0;
        if(iDownloadPath.exists()){
            l = iDownloadPath.length();
        }
        return l;
    }
    /**
     * 
     * @return 获取文件需要下载的字节数
     */
    public long getNeedDownloadLength(){
        // 0 means not yet known, so the value is read from the .len file. If that file is missing
        // or unreadable the error is printed and 0 is returned, and the read is tried again on the
        // next call.
        if(iNeedDownloadLength == 0){
            try (DataInputStream in = new DataInputStream(new FileInputStream(iDownloadPath+SUFFIX_LENGTH))) {
                iNeedDownloadLength = in.readLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iNeedDownloadLength;
    }
    /**
     * 
     * @return 获取保存路径。
     */
    public File getSaveFilePath(){
        return iDownloadPath;
    }
    /**
     * 获取任务状态。
     * @return The one of STATE_XXXX.
     */
    public int getState(){
        return iState;
    }
    /**
     * 查询任务是否完成。
     * @return
     */
    public boolean isTaskComplete(){
        File temp = new File(iDownloadPath.getAbsolutePath()+SUFFIX_LENGTH);
        // Example: a 5000-byte file with no .len is complete; the same file with its .len still
        // present is partial, and an empty file is never complete.
        if(iDownloadPath.exists() && iDownloadPath.length() > 0 && !temp.exists())
            return true;
        else
            return false;
    }
    protected void nofityDownloading(){
        for (IDownloadStateListener lis : iListener) {
            lis.onDownloading(this);
        }
    }
    /**
     * 移除所有监听。
     */
    public void removeAllListener(){
        iListener.clear();
    }
    /**
     * 删除状态变化监听。
     * @param lis
     */
    public void removeDownloadStateListener(IDownloadStateListener lis){
        iListener.remove(lis);
    }
    protected void setNeedDownloadLength(long l){
        try {
            File f = new File(iDownloadPath+SUFFIX_LENGTH);
            // The first length is kept; later calls leave both the file and the field unchanged,
            // so a resumed connection cannot replace the stored total.
            if(!f.exists()){
                iNeedDownloadLength = l;
                try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
                    out.writeLong(iNeedDownloadLength);
                    out.flush();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    protected void stateChange(int state){
        iState = state;
        switch (iState) {
        case STATE_COMPLETE:
            // Removing the sidecar is what marks the file complete for isTaskComplete; other
            // states leave it in place.
            new File(iDownloadPath+SUFFIX_LENGTH).delete();
            break;
        default:
            break;
        }
        notifyStateChange();
    }
}
