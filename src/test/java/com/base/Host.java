package com.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * What the tests need of the host: served files and waiting while the main looper runs.
 */
public final class Host {

	private Host() {
	}

	public static byte[] writeFile(File file, int size) throws IOException {
		byte[] data = new byte[size];
		// Seeded with the size, so files of equal size get identical bytes on every run.
		new Random(size).nextBytes(data);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return data;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Idling the main looper each pass runs the callbacks posted to it. The final idle runs
		// what the last pass posted.
		while (!condition.call()) {
			// Fails with "timed out" after 10 s. A condition that is already true returns without
			// waiting.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
