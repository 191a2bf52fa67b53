/*
 * Runs a full download scenario under Robolectric. It boots the app from its manifest and renders
 * its widget, then writes 300 KiB of seeded random bytes into a temporary folder served by
 * StubServer. The JVM-wide HTTP proxy is pointed at that server, and /sdcard is linked to the
 * emulated external storage. It then runs both download drivers. The run passes when the log tag
 * "base" holds three "#state : 4" lines and all four saved files match the served length. The
 * finally block stops the server and removes only a link this run created.
 */
package com.base.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The example: boots the test app from its manifest (Robolectric is the host), shows its widget,
 * then runs the app's download drivers against the stub server and prints what comes back.
 * Run: mvn -q -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Relative path under the served folder where the bytes are written; the drivers are expected
	 * to request this same path.
	 */
	private static final String APK = "apk/201206/08/com.sqage.sanguoage_14448800_0.apk";

	@Test
	public void run() throws Exception {
		System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName()
				+ ", uncaught exceptions go to " + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		View widget = widgets.getViewFor(widgets.createWidget(TestAppWidget.class, R.layout.appwidget));
		System.out.println("widget shows layout/appwidget: " + widget.getClass().getSimpleName() + " \""
				+ ((TextView) widget).getText() + "\"");

		// the host's part: a served folder, the fixed host pointed at it, and the phone's /sdcard
		File folder = Files.createTempDirectory("served").toFile();
		// Seed 1 gives identical content on every run, although the checks below compare only
		// lengths.
		byte[] apk = new byte[300 * 1024];
		new Random(1).nextBytes(apk);
		File served = new File(folder, APK);
		served.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(served);
		out.write(apk);
		out.close();
		StubServer server = new StubServer(0, folder);
		// JVM-wide proxy properties, so HttpURLConnection sends requests for any host to the stub
		// server's port.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		File sdcard = new File("/sdcard");
		// True only when /sdcard is missing, so cleanup never deletes an /sdcard this run did not
		// create.
		boolean linked = !sdcard.exists();
		if (linked) {
			Files.createSymbolicLink(sdcard.toPath(), Environment.getExternalStorageDirectory().toPath());
		}
		System.out.println("stub server on port " + server.getPort() + " serves " + APK + " (" + apk.length + " bytes)");
		try {
			testDownload.testDownload(RuntimeEnvironment.getApplication());
			new TestDownloadManager(RuntimeEnvironment.getApplication()).testAddThreeTask();

			File[] files = { new File("/sdcard/temp.apk"), new File("/sdcard/TestDownloadManager/task1.apk"),
					new File("/sdcard/TestDownloadManager/task2.apk"), new File("/sdcard/TestDownloadManager/task3.apk") };
			// One 30-second deadline shared by both waits, so the total wait never exceeds 30
			// seconds before the asserts report.
			long end = System.currentTimeMillis() + 30000;
			// First waits for the three manager tasks to log state 4, then for temp.apk to reach
			// full length.
			while (System.currentTimeMillis() < end && states("#state : 4").size() < 3) {
				Thread.sleep(50);
			}
			while (System.currentTimeMillis() < end && files[0].length() < apk.length) {
				Thread.sleep(50);
			}
			for (String state : states("#state")) {
				System.out.println("TestDownloadManager " + state);
			}
			for (File file : files) {
				System.out.println(file + ": " + file.length() + " bytes");
				assertTrue(file.length() == apk.length);
			}
			assertTrue(states("#state : 4").size() == 3);
		} finally {
			server.stop();
			if (linked) {
				sdcard.delete();
			}
		}
	}

	/**
	 * Collects every message under log tag "base" that contains part; "#state" gathers all state
	 * lines and "#state : 4" only the finished ones.
	 */
	private static List<String> states(String part) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("base")) {
			if (item.msg.contains(part)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}
}
