/*
 * Drives the download manager end to end under Robolectric, with a local stub server serving one
 * file from a temporary folder. Most tests register a UI listener through ui(), which records the
 * last state each package was refreshed with in the shared refreshed map. state() turns that map
 * into a condition that Host.await waits on until the manager reaches the wanted state. Each test
 * uses its own package name, so getTaskByPackagename finds only that test's task. One test runs a
 * MarketDownloadThread directly on the test thread, and the no-card test waits on the manager's
 * log lines instead of UI refreshes.
 */
package com.base.downloadforpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.base.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MarketDownloadManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final MarketDownloadManager manager = MarketDownloadManager.getInstance();
	private StubServer server;
	/**
	 * The bytes written to m.apk; every saved download is compared with them, and their length is
	 * sent as the item's APP_SIZE.
	 */
	private byte[] served;

	@Before
	public void phone() throws Exception {
		// With the card mounted, Robolectric's StatFs shadow reports the registered block counts
		// for these two paths: 100000 in total, 50000 free and 50000 available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// Host.writeFile is asked for 400 * 1024 bytes and returns what it wrote; port 0 lets the
		// stub server take any free port, and it serves the same folder.
		served = Host.writeFile(new File(folder.getRoot(), "m.apk"), 400 * 1024);
		server = new StubServer(0, folder.getRoot());
	}

	@After
	public void stop() {
		server.stop();
	}

	private HashMap<String, String> item(String packageName, String point) {
		return item(packageName, point, server.getPort());
	}

	/**
	 * Builds the map that addTaskAndStart takes, for example APP_SIZE "409600" for the 400 KiB
	 * file; POINT and SOFTID come back as extras in the completion broadcast.
	 */
	private HashMap<String, String> item(String packageName, String point, int port) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put(MarketDownloadTask.PACKAGE_NAME, packageName);
		item.put(MarketDownloadTask.DOWNLOAD_URL, "http://localhost:" + port + "/m.apk");
		item.put(MarketDownloadTask.APP_SIZE, String.valueOf(served.length));
		item.put(MarketDownloadTask.POINT, point);
		item.put(MarketDownloadTask.SOFTID, "9");
		return item;
	}

	/** The state the UI was last refreshed with, once the manager has done all it does on it. */
	private Callable<Boolean> state(final String packageName, final int state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares boxed values with equals, so a package with no refresh yet gives null,
				// which never matches a state.
				return Integer.valueOf(state).equals(refreshed.get(packageName));
			}
		};
	}

	/**
	 * Written from whatever thread calls onRefresh and read by the polling condition, hence a
	 * concurrent map; only the latest state per package is kept.
	 */
	private final Map<String, Integer> refreshed = new ConcurrentHashMap<String, Integer>();

	/**
	 * The test's own listener runs first, then the task's state at that moment is recorded; null
	 * tasks are passed on but never recorded.
	 */
	private void ui(final MarketDownloadManager.UiDownloadListener listener) {
		manager.registerLister(app, new MarketDownloadManager.UiDownloadListener() {
			public void onRefresh(MarketDownloadTask task) {
				if (listener != null) {
					listener.onRefresh(task);
				}
				if (task != null) {
					refreshed.put(task.getPackageName(), task.getDownloadState());
				}
			}
		});
	}

	@Test
	public void downloadCompletesWithPointsThenInstallsAndRemoves() throws Exception {
		ui(null);
		manager.addTaskAndStart(app, item("com.market.full", "5"));
		Host.await(state("com.market.full", MarketDownloadTask.STATE_DOWNLOAD_COMPELTE));
		MarketDownloadTask task = manager.getTaskByPackagename("com.market.full");
		// The file at the task's save path must match the served bytes exactly.
		assertArrayEquals(served, Files.readAllBytes(new File(task.getSaveFilePath()).toPath()));

		// The first broadcast carries POINT 5 as integral and SOFTID 9 as soft_id; a missing extra
		// would read as the default 0 and fail the comparison.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("ACTION_DOWNLOAD_COMPLETED", broadcast.getAction());
		assertEquals(Arrays.asList(5, "com.market.full", 9), Arrays.asList(broadcast.getIntExtra("integral", 0),
				broadcast.getStringExtra("package_name"), broadcast.getIntExtra("soft_id", 0)));

		// Installing starts an ACTION_VIEW on the saved file with the package-archive MIME type.
		manager.installByPackageName("com.market.full");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(task.getSaveFilePath(), install.getData().getPath());

		int count = manager.getTaskCount();
		// Removing with true drops the task from the count and deletes its file; the existence
		// check is polled, so the deletion need not be finished when removeTask returns.
		assertTrue(manager.removeTask(task, true));
		assertEquals(count - 1, manager.getTaskCount());
		final File file = new File(task.getSaveFilePath());
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return !file.exists();
			}
		});
	}

	@Test
	public void pausedTaskResumesFromWhatIsSaved() throws Exception {
		// half of the file is already on the card
		String path = MarketDownUtil.getInstance(app).getTempApkPath("com.market.pause");
		new File(path).getParentFile().mkdirs();
		FileOutputStream half = new FileOutputStream(path);
		half.write(served, 0, served.length / 2);
		half.close();
		// Pauses the task the first time it reports STATE_START; the flag stops later STATE_START
		// refreshes from pausing it again.
		ui(new MarketDownloadManager.UiDownloadListener() {
			boolean paused;

			public void onRefresh(MarketDownloadTask task) {
				if (task != null && !paused && task.getDownloadState() == MarketDownloadTask.STATE_START) {
					paused = true;
					manager.pauseTask(task);
				}
			}
		});
		manager.addTaskAndStart(app, item("com.market.pause", "0"));
		Host.await(state("com.market.pause", MarketDownloadTask.STATE_PAUSE));
		MarketDownloadTask task = manager.getTaskByPackagename("com.market.pause");
		// Paused straight after starting, nothing has been appended: the file still holds exactly
		// half, 204800 bytes.
		assertEquals(served.length / 2, new File(path).length());

		// Resuming must append from the saved half; only a file equal to served shows the second
		// half landed at the right offset. With POINT "0" no broadcast is sent.
		assertTrue(manager.resumeOrRetryTask(task, app));
		Host.await(state("com.market.pause", MarketDownloadTask.STATE_DOWNLOAD_COMPELTE));
		assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void serverIgnoringTheRangeRestartsTheFile() throws Exception {
		String path = MarketDownUtil.getInstance(app).getTempApkPath("com.market.norange");
		new File(path).getParentFile().mkdirs();
		FileOutputStream old = new FileOutputStream(path);
		old.write(new byte[1000]);
		old.close();
		// Answers every request with 200 and the whole body, ignoring any Range header; the 1000
		// stale zero bytes must be replaced, or the file would end up 1000 bytes longer than
		// served.
		HttpServer whole = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		whole.createContext("/", ex -> {
			ex.sendResponseHeaders(200, served.length);
			ex.getResponseBody().write(served);
			ex.close();
		});
		whole.start();
		try {
			ui(null);
			manager.addTaskAndStart(app, item("com.market.norange", "0", whole.getAddress().getPort()));
			Host.await(state("com.market.norange", MarketDownloadTask.STATE_DOWNLOAD_COMPELTE));
			assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
		} finally {
			whole.stop(0);
		}
	}

	@Test
	public void failedWriteEndsTheDownloadInError() throws Exception {
		// the card is full: every write to the save path fails
		MarketDownloadTask task = new MarketDownloadTask(item("com.market.full.card", "0"));
		task.setSaveFilePath(folder.getRoot() + "/full.apk");
		// The save path is a symbolic link to /dev/full, where every write fails with no space
		// left.
		Files.createSymbolicLink(new File(task.getSaveFilePath()).toPath(), new File("/dev/full").toPath());
		final List<Integer> states = new ArrayList<Integer>();
		MarketDownloadThread thread = new MarketDownloadThread(app, task, new Handler(Looper.getMainLooper()));
		thread.setURL(task.getUrl());
		thread.setDownloadListener(new MarketDownloadThread.MarketDownloadListener() {
			public void onStateChange(MarketDownloadTask task, int state) {
				states.add(state);
			}

			public void onPercentChange(MarketDownloadTask task, int percent) {
			}
		});
		// Run synchronously, with no manager involved, so the listener sees exactly the thread's
		// own states: start, then error.
		thread.run();
		assertEquals(Arrays.asList(MarketDownloadTask.STATE_START, MarketDownloadTask.STATE_ERROR), states);
	}

	@Test
	public void queuedPackageIsNotAddedAgain() throws Exception {
		ui(null);
		manager.addTaskAndStart(app, item("com.market.twice", "0"));
		Host.await(state("com.market.twice", MarketDownloadTask.STATE_DOWNLOAD_COMPELTE));
		int count = manager.getTaskCount();
		manager.addTaskAndStart(app, item("com.market.twice", "0"));
		// There is no state change to wait for, so the sleep gives the second add time to be
		// handled before the count is compared.
		Thread.sleep(100);
		assertEquals(count, manager.getTaskCount());
	}

	private Callable<Boolean> logged(final String message) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True once the manager has logged exactly this message under its tag.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MareketDownloadManager---")) {
					if (item.msg.equals(message)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	@Test
	public void noCardMountedEndsInTheStorageMessage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		manager.addTaskAndStart(app, item("com.market.nocard", "0"));
		Host.await(logged("HANDLE_WHAT_NOSDCARD--"));
		// With the card unmounted, the manager logs its no-card message and keeps no task.
		assertNull(manager.getTaskByPackagename("com.market.nocard"));

		// the card goes away after the request is queued: the task is not kept
		Looper adder = null;
		// Finds the looper of the thread named LoadIconHandlerThread; the second part pauses it to
		// hold the queued request while the card state changes.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("LoadIconHandlerThread")) {
				adder = looper;
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The request is queued while the card is mounted, then handled after it is unmounted,
		// which must end in the create-error log and no task.
		shadowOf(adder).pause();
		manager.addTaskAndStart(app, item("com.market.nocard", "0"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(adder).unPause();
		Host.await(logged("HANDLE_WHAT_CREATE_ERROR--"));
		assertNull(manager.getTaskByPackagename("com.market.nocard"));
	}
}
