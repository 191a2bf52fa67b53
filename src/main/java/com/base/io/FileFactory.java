/*
 * Maps a platform choice to a concrete IFile: only the ANDROID type is built and any other type
 * throws, while the string overload picks ANDROID whatever opSys holds, as long as opSys is not
 * null.
 */
package com.base.io;

class FileFactory {

	public static final int OM2 = 0;
	public static final int SUN = 2;
	public static final int ANDROID = 3;
	
	
	private static IFile Create(String path,int type) throws Exception{
		IFile ifile = null;
		switch(type){
		case ANDROID:{
			ifile = new Android_File(path);
		}break;
		default:{
			throw new Exception("unSupport type");
		}
		}
		return ifile;
	}
	
	static IFile Create(String path,String opSys) throws Exception{
		opSys.toLowerCase();
		return Create(path,ANDROID);
	}
}
