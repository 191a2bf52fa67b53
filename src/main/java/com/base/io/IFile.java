/*
 * Declares the platform-neutral file API that Android_File implements, plus static helpers that
 * work on a path without a caller-held object. Each helper gets an instance through getInstance,
 * which asks FileFactory for one and yields null if creation throws, calls one method on it and
 * then closes it. Byte I/O on an instance goes open, then read, write, seek or tell, then close.
 * The SEEK_* values are the whence for seek, and the OPENMODE_* values the mode for open.
 */
package com.base.io;

import java.io.IOException;

public abstract class IFile {
	public static final int SEEK_BEGIN = 0;
	public static final int SEEK_CURRENT = 1;
	public static final int SEEK_END = 2;
	/**
	 * Every _S helper passes PLATFORM to FileFactory; it is public and not final, so any code can
	 * change it for all later calls.
	 */
	public static String PLATFORM = "android";
	public static String SEPARATER = "/";
	protected static IFile instance = null;


	public static final int OPENMODE_READ_ONLY = 0;
	public static final int OPENMODE_READ_WRITE = 1;
	public static final int OPENMODE_CREATE = 2;
	public static final int OPENMODE_CREATE_WRITE = 3;
	protected String iPath;
	
	/**
	 * path may be null for instances that only report root directories.
	 */
	protected IFile(String path){
		iPath = path;
	}
	
	/*
	 * 直接返回一个字符串数组，目录与文件不做区分标记
	 */
	private final static String[] List(String path,String dir,String platform) {
		IFile fd = getInstance(path,platform);
		String[] list =  fd.List(dir);
		fd.close();
		return list;
	}
	
	/** 
	 * 创建目录
	 * @param path
	 * @return 创建成功返回true，否则返回false
	*/
	public final static boolean createDirectory_S(String path){
		IFile fd = getInstance(path);
		boolean ret = false;
		// An existing path is left alone and gives false, so false does not by itself mean
		// creation failed.
		if(fd.isExists() == false){
			ret = fd.createDirectory();
		}
		fd.close();
		return ret;
	}
	
	
	private static IFile getInstance(String path,String opSys) {
		try{
			return FileFactory.Create(path, opSys);
		}catch(Exception e){
			e.printStackTrace();
			// Any exception from the factory, such as an unsupported type or a null platform
			// string, ends here as a printed stack trace and a null result.
			return null;
		}
	}
	/** 
	 * 获取本机实现
	 * @param path
	 * @return 创建失败返回null
	*/
	public static IFile getInstance(String path) {
		return getInstance(path, PLATFORM);
	}
	
	
	/** 
	 * 获取系统盘符
	 * @return 系统盘符路径
	*/
	private final static String getSRoot(String platform){
		// A null path is enough here because the root getters do not use it.
		IFile fd = getInstance(null,platform);
		String root =  fd.getSRoot();
		fd.close();

		return root;
	}
	public final static String getSRoot_S(){
		return getSRoot(PLATFORM);
	}
	
	
	/** 
	 * 获取外存盘符
	 * @return 外存盘符路径
	*/
	private final static String getTRoot(String platform){
		IFile fd = getInstance(null,platform);
		String root =  fd.getTRoot();
		fd.close();
		return root;
	}
	public final static String getTRoot_S(){
		return  getTRoot(PLATFORM);
	}

	
	/** 
	 * 判断是否为目录
	 * @param path
	 * @return 是否为目录
	*/
	private static boolean isDirectory(String path,String platform){
		IFile fd = getInstance(path,platform);
		boolean t = fd.isDirectory();
		fd.close();
		return t;
	}
	public static boolean isDirectory_S(String path){
		return isDirectory(path,PLATFORM);
	}
	
	
	/** 
	 * 判断是否存在
	 * @param path
	 * @return 是否存在
	*/
	private static boolean isExist(String path,String platform){
		IFile fd = getInstance(path,platform);
		boolean t = fd.isExists();
		fd.close();
		
		return t;
	}
	private static boolean isExist_S(String path){
		return isExist(path, PLATFORM);
	}
	
	
	/** 
	 * 列出该目录下面的所有文件
	 * @param path 路径
	*/
	public final static String[] List_S(String path,String dir){
		return List(path, dir ,PLATFORM);
	}
		
	/*
	 * 创建目录，可以创建多级目录
	 * */
	public final static boolean mkdir(String dir){
		// Trace for "/a/b/c": recursion makes "/a/b" first, which in turn reaches "/a", where the
		// last slash is at index 0, so recursion stops there without creating anything; "/a/b" is
		// then created with mkdirs, which also makes "/a".
		int index = dir.lastIndexOf('/');
		// A path with no slash, or only a leading one, returns false and creates nothing.
		if(index > 0){
			String tmp = dir.substring(0,index);
			IFile file = getInstance(dir);
			if(file.isExists()){
				return true; 
			}else{
				mkdir(tmp);
				file.createDirectory();
				file.close();
				// true is returned once creation has been tried, whatever createDirectory
				// reported.
				return true;
			}
		}

		return false;
	}
	
	
	/** 
	 * 关闭资源
	*/
	public final boolean close(){
		// Subclasses release their resources in doClose; this final method is the public entry
		// point to it.
		return doClose();
	}
	

	public abstract String getSRoot();
	public abstract String getTRoot();
	public abstract long getLength();
	public abstract long getAvailableSize();
	public abstract     void rename(String iNewName);  
	public abstract     boolean setCurrentDirectory(String path);
	public abstract     boolean createDirectory();
	public abstract     boolean removeDirectory();       
	public abstract boolean delete();
	public abstract     boolean isDirectory();
	public abstract     boolean isExists();
	public abstract	    String[] List( String dir);
	protected abstract	    boolean doClose();
	
	public String getPath(){
		return iPath;
	}
	/**
	 * The mode is one of the OPENMODE_* values.
	 */
	public abstract     boolean open( int openModeCreate);
	public abstract	    int read() throws IOException;
	public abstract	    int read( byte[] data) throws IOException;
	public abstract	    int read( byte[] data, int off, int length) throws IOException;
	public abstract	    boolean rewind() throws IOException;
	/**
	 * whence is one of the SEEK_* values.
	 */
	public abstract	    long seek( int offset, int whence);
	public abstract	    long tell();
	public abstract	    void truncate( int newSize) throws IOException;
	public abstract	    void write( byte b) throws IOException;
	public abstract	    void write( byte[] data) throws IOException;
	public abstract	    void write( byte[] data, int off, int cnt) throws IOException;

}
