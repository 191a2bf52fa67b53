/*
 * Implements IFile with java.io.File for path queries and a RandomAccessFile for byte I/O on
 * Android. The constructor binds the path to a File, open() creates the RandomAccessFile, and
 * read, write, seek and tell all go through that one handle, so open must succeed before any of
 * them. close(), through doClose, drops both the handle and the File, so path methods need a new
 * instance afterwards. The root getters read Android's Environment directories and need no path.
 */
package com.base.io;

import android.os.Environment;

import com.base.log.BaseLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Android_File extends IFile{

	/**
	 * Null until open() succeeds; every read, write, seek and tell call shares this one handle.
	 */
	private RandomAccessFile iFileOperator;
	private File iFile;
	protected Android_File(String path){
		super(path);
		// A null path leaves iFile null; the root getters still work because they never touch it,
		// which is how IFile's static root helpers create instances with no path.
		if(path != null){
			iFile = new File(iPath);
		}
	}
	@Override
	public String[] List(String dir) {
		// The dir argument is not used; the listing is of this object's own path, and
		// java.io.File.list gives null when that path is not a directory.
		return iFile.list();
	}
	@Override
	public boolean createDirectory() {
		// mkdirs also creates missing parent directories, and it reports false if the directory
		// already exists.
		return iFile.mkdirs();
	}
	@Override
	public boolean delete() {
		// A path that does not exist counts as already deleted, so the result is true.
		if(iFile.exists() == true){
			return iFile.delete();
		}
		return true;
	}
	@Override
	protected boolean doClose() {
		if(iFileOperator != null){
			try {
				iFileOperator.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		iFileOperator = null;
		iFile = null;
		return false;
	}
	@Override
	public long getAvailableSize() {
		return 0;
	}
	@Override
	public long getLength() {
		
		return iFile.length();
	}
	@Override
	public String getSRoot() {
		return Environment.getDataDirectory().toString();
	}
	@Override
	public String getTRoot() {
		return Environment.getExternalStorageDirectory().toString();
	}
	@Override
	public boolean isDirectory() {

		return iFile.isDirectory();
	}
	@Override
	public boolean isExists() {
		return iFile.exists();
	}
	@Override
	public boolean open(int mode) {
		
		// A mode that matches no case keeps this read-only default.
		String modestr ="r" ;
		switch(mode){
		case OPENMODE_READ_ONLY:{
			modestr = "r";
		}break;
		case OPENMODE_READ_WRITE:{
			// With no break here, control falls into OPENMODE_CREATE, which sets the same "rw".
			modestr = "rw";
		}
		case OPENMODE_CREATE:{
			modestr = "rw";
		}break;
		case OPENMODE_CREATE_WRITE:{
			// In "rw" mode RandomAccessFile creates a missing file, so all three writing modes
			// create the file if needed.
			modestr = "rw";
		}break;
		}
		// If a handle is already open it is kept, and the requested mode is ignored.
		if(iFileOperator == null){
			try {
				iFileOperator = new RandomAccessFile(iFile,modestr);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// In "r" mode a missing file lands here, and open reports false.
				return false;
			}
		}
		return true;
	}
	@Override
	public int read() throws IOException {
		return iFileOperator.read();
	}
	@Override
	public int read(byte[] data) throws IOException {
		return iFileOperator.read(data);
	}
	@Override
	public int read(byte[] data, int offset, int len) throws IOException {
		return iFileOperator.read(data,offset,len);
	}
	@Override
	public boolean removeDirectory() {
		// java.io.File.delete removes a directory only when it is empty.
		return delete();
	}
	@Override
	public void rename(String iNewName) {
		// The new name replaces the last part of the path, so "/d/a" renamed with "b" becomes
		// "/d/b". Only a rename that succeeds moves this object to the new path.
		File renamed = new File(iFile.getParentFile(), iNewName);
		if(iFile.renameTo(renamed)){
			iFile = renamed;
			iPath = renamed.getPath();
		}
	}
	@Override
	public boolean rewind() throws IOException {
		return false;
	}
	@Override
	public long seek(int offset, int whence) {
		// Every whence yields a long, and -1 is returned for an unknown whence or after a logged
		// exception, as tell() does.
		switch(whence){
		case SEEK_BEGIN:{
			try {
				// The pointer may go past the end of file; a later write extends the file there.
				iFileOperator.seek(offset);
				return offset;
			} catch (Exception e) {
				BaseLog.print(e.fillInStackTrace());
			}
			
		}break;
		case SEEK_END:{
			try {
				// The offset counts back from the end, so offset 10 on a 100-byte file puts the
				// pointer at 90; the value returned is the offset argument, not the new position.
				iFileOperator.seek(iFile.length() - offset);
				return offset;
			} catch (Exception e) {
				BaseLog.print(e.fillInStackTrace());
			}
		}break;
		// With the pointer at 40 and offset -10 the pointer moves to 30; with the pointer at 5 the
		// target is negative, RandomAccessFile.seek throws, and -1 is returned.
		case SEEK_CURRENT:{
			try {
				// A negative offset moves back from the current position.
				iFileOperator.seek(iFileOperator.getFilePointer() + offset);
				return offset;
			} catch (Exception e) {
				BaseLog.print(e.fillInStackTrace());
			}
		}break;
		default:{
		}break;
		}
		return -1;
	}
	@Override
	public boolean setCurrentDirectory(String path) {
		return false;
	}
	@Override
	public long tell() {
		try {
			// The pointer is the byte offset from the start of the file.
			return iFileOperator.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	@Override
	public void truncate(int len) throws IOException {
		
	}
	@Override
	public void write(byte b) throws IOException {
		iFileOperator.write(b);
	}
	@Override
	public void write(byte[] data) throws IOException {
		iFileOperator.write(data);
	}
	@Override
	public void write(byte[] data, int offset, int len) throws IOException {
		iFileOperator.write(data,offset,len);
	}

}
