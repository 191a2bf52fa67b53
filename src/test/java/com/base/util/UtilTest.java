/*
 * Robolectric tests for two helpers. DebugUtil reads a key from an ini file on external storage
 * that is named after the test package. ReflectUtil finds and invokes a method by name, including
 * one inherited from Object. The second test swaps System.out to capture what ReflectUtil.main
 * prints.
 */
package com.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void debugValueFromThePackageIniOnTheCard() throws Exception {
		// No ini file exists yet, so the lookup gives null and raises the no-config-file toast.
		assertNull(DebugUtil.getDebugValue(app, "server"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未检测到配置文件"));

		// The file name is the package name plus ".ini", and each line holds one key=value pair.
		FileWriter ini = new FileWriter(new File(Environment.getExternalStorageDirectory(), "com.base.test.ini"));
		ini.write("server=http://debug.example/\nlevel=3\n");
		ini.close();
		assertEquals("http://debug.example/", DebugUtil.getDebugValue(app, "server"));
		// A key absent from an existing file also gives null.
		assertNull(DebugUtil.getDebugValue(app, "missing"));
	}

	@Test
	public void methodsFoundByNameUpTheClassChain() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ReflectUtil.main(new String[0]);
			// Carriage returns are stripped so the expected "test\nb\n" also matches where println
			// writes CRLF; the finally block restores System.out even if this assertion fails.
			assertEquals("test\nb\n", printed.toString().replace("\r", ""));
		} finally {
			System.setOut(out);
		}
		// toString is found on Object; the hash after "@" varies between runs, so it is cut off
		// before comparing.
		assertEquals(ReflectUtil.class.getName() + "@", ReflectUtil.invoke(new ReflectUtil(), "toString")
				.toString().replaceAll("@.*", "@"));
		try {
			ReflectUtil.invoke(new B(), "printlnC");
			throw new AssertionError("a missing method was found");
		} catch (RuntimeException e) {
			// invoke throws a RuntimeException for a name no class in the chain declares, and
			// getMethod gives null for the same lookup.
			assertNull(ReflectUtil.getMethod(B.class, "printlnC", new Class[0]));
		}
	}
}
