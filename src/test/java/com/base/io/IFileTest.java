/*
 * Checks IFile's static directory helpers and its file instances on a temporary folder: an
 * instance is opened in a mode, read and written at a movable position, then closed, renamed and
 * deleted.
 */
package com.base.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void directoriesAreMadeListedAndTested() {
		String root = folder.getRoot().getPath();
		assertTrue(IFile.mkdir(root + "/a/b/c"));
		assertTrue(IFile.isDirectory_S(root + "/a/b/c"));
		// createDirectory_S gives false for a directory that already exists and true for a new
		// one.
		assertFalse(IFile.createDirectory_S(root + "/a/b/c"));
		assertTrue(IFile.createDirectory_S(root + "/a/d"));
		// List_S returns names in no fixed order, hence the sort before comparing.
		String[] names = IFile.List_S(root + "/a", "android");
		Arrays.sort(names);
		assertArrayEquals(new String[] { "b", "d" }, names);
		// A relative path is refused.
		assertFalse(IFile.mkdir("relative"));
		assertEquals(Environment.getExternalStorageDirectory().toString(), IFile.getTRoot_S());
	}

	@Test
	public void fileIsWrittenReadSoughtRenamedAndDeleted() throws Exception {
		String path = folder.getRoot() + "/f";
		IFile file = IFile.getInstance(path);
		assertFalse(file.isExists());
		assertTrue(file.open(IFile.OPENMODE_CREATE_WRITE));
		file.write("0123456789".getBytes());
		// Ten bytes written leave the position at 10. Each seek returns its offset argument: from
		// 4, reading '4' moves to 5, +2 gives 7 and reads '7', then -3 from 8 gives 5 and reads
		// '5'.
		assertEquals(10, file.tell());
		assertEquals(4, file.seek(4, IFile.SEEK_BEGIN));
		assertEquals('4', file.read());
		assertEquals(2, file.seek(2, IFile.SEEK_CURRENT));
		assertEquals('7', file.read());
		assertEquals(-3, file.seek(-3, IFile.SEEK_CURRENT));
		assertEquals('5', file.read());
		// SEEK_END counts back from the end: 3 from a length of 10 puts the position at 7, so the
		// next three bytes are "789".
		file.seek(3, IFile.SEEK_END);
		byte[] tail = new byte[3];
		assertEquals(3, file.read(tail));
		assertArrayEquals("789".getBytes(), tail);
		assertEquals(10, file.getLength());
		// Seeking past the end to 12 and writing one byte makes the length 13, leaving a two-byte
		// gap.
		assertEquals(12, file.seek(12, IFile.SEEK_BEGIN));
		file.write((byte) 'x');
		assertEquals(13, file.getLength());
		file.close();

		IFile read = IFile.getInstance(path);
		assertTrue(read.open(IFile.OPENMODE_READ_ONLY));
		try {
			// A read-only instance must throw IOException on write.
			read.write((byte) 1);
			throw new AssertionError("wrote to a read-only file");
		} catch (java.io.IOException expected) {
		}
		// rename takes a bare name, keeps the directory and updates getPath.
		read.rename("f.bak");
		assertEquals(path + ".bak", read.getPath());
		read.close();
		IFile renamed = IFile.getInstance(path + ".bak");
		assertTrue(renamed.isExists());
		assertTrue(renamed.delete());
		assertFalse(renamed.isExists());
		// Deleting a file that is already gone still gives true.
		assertTrue(renamed.delete());
	}
}
