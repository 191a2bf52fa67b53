/*
 * Drives DownloadManager end to end against a StubServer serving 500 KiB of seeded bytes from a
 * temporary folder. A States listener records each state change, and Host.await pumps the main
 * looper until the expected state arrives. The tests cover full download, stop and resume into the
 * same file, failure on a missing URL or unwritable path, and duplicate add or start.
 */
package com.base.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.base.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;
	private byte[] served;
	private String url;
	private DownloadManager manager;

	/** Records the states a task goes through; stops the task at its first chunk when asked. */
	class States implements IDownloadStateListener {
		final List<Integer> states = new ArrayList<Integer>();
		boolean stopAtFirstChunk;

		/**
		 * Synchronized because state changes may arrive from download threads while the test
		 * thread polls last().
		 */
		public synchronized void onStateChange(int state, DownloadTask task) {
			states.add(state);
		}

		/**
		 * Stops the task once, on its first chunk, so the resume test has a partial file of known
		 * nonzero size.
		 */
		public void onDownloading(DownloadTask task) {
			if (stopAtFirstChunk) {
				stopAtFirstChunk = false;
				manager.stopTask(task);
			}
		}

		/**
		 * Returns 0 before any state has been recorded.
		 */
		synchronized int last() {
			return states.isEmpty() ? 0 : states.get(states.size() - 1);
		}

		Callable<Boolean> reached(final int state) {
			return new Callable<Boolean>() {
				public Boolean call() {
					return last() == state;
				}
			};
		}
	}

	@Before
	public void serve() throws Exception {
		// Host seeds the bytes with the size, so content is repeatable across runs.
		served = Host.writeFile(new File(folder.getRoot(), "apk/a.apk"), 500 * 1024);
		server = new StubServer(0, folder.getRoot());
		url = "http://localhost:" + server.getPort() + "/apk/a.apk";
		manager = new DownloadManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		manager.recycle();
		server.stop();
	}

	private DownloadTask task(String address, States states) {
		// Every task in a test saves to the same path, which lets the resume test check the
		// finished file directly.
		DownloadTask task = new DownloadTask(address, folder.getRoot() + "/save/a.apk");
		task.addDownloadStateListener(states);
		return task;
	}

	@Test
	public void addedTaskDownloadsToCompletion() throws Exception {
		States states = new States();
		DownloadTask task = task(url, states);
		manager.addTaskAndStart(task);
		Host.await(states.reached(DownloadTask.STATE_COMPLETE));
		// Requires exactly waiting, start, complete, with no other state in between.
		assertEquals(Arrays.asList(DownloadTask.STATE_WAITTING, DownloadTask.STATE_START, DownloadTask.STATE_COMPLETE),
				states.states);
		assertArrayEquals(served, Files.readAllBytes(task.getSaveFilePath().toPath()));
		// The ".len" side file must be gone once the download completes.
		assertFalse(new File(task.getSaveFilePath() + ".len").exists());
		assertTrue(task.isTaskComplete());
		assertEquals(served.length, task.getNeedDownloadLength());
	}

	@Test
	public void stoppedTaskResumesToTheSameFile() throws Exception {
		States states = new States();
		states.stopAtFirstChunk = true;
		DownloadTask task = task(url, states);
		manager.addTaskAndStart(task);
		Host.await(states.reached(DownloadTask.STATE_STOP));
		long saved = task.getHaveDownloadLength();
		// A partial save shows the stop landed mid-transfer.
		assertTrue(saved > 0 && saved < served.length);
		assertFalse(task.isTaskComplete());
		// Stopping an already stopped task reports false.
		assertFalse(manager.stopTask(task));

		assertTrue(manager.startTask(task));
		Host.await(states.reached(DownloadTask.STATE_COMPLETE));
		// A byte-for-byte match proves the resumed part continued at the saved offset.
		assertArrayEquals(served, Files.readAllBytes(task.getSaveFilePath().toPath()));
		assertEquals(served.length, task.getNeedDownloadLength());
	}

	@Test
	public void badUrlOrUnwritablePathEndsInError() throws Exception {
		States states = new States();
		// The server has no none.apk, so the task must end in the error state.
		manager.addTaskAndStart(task(url.replace("a.apk", "none.apk"), states));
		Host.await(states.reached(DownloadTask.STATE_ERROR));

		// the save path's folder is a file, so nothing can be saved and nothing is fetched
		DownloadTask blocked = new DownloadTask(url, folder.newFile("blocker") + "/a.apk");
		// The failure is reported synchronously: startTask returns false and sets the error state
		// without any fetch.
		assertFalse(manager.startTask(blocked));
		assertEquals(DownloadTask.STATE_ERROR, blocked.getState());
	}

	@Test
	public void runningTaskIsNotStartedTwice() throws Exception {
		States states = new States();
		DownloadTask task = task(url, states);
		manager.addTask(task);
		// Adding the same task twice keeps one entry.
		manager.addTask(task);
		assertEquals(1, manager.getTaskCount());
		assertTrue(manager.startTask(task));
		// A second start while the task is running is refused.
		assertFalse(manager.startTask(task));
		Host.await(states.reached(DownloadTask.STATE_COMPLETE));
		// Removal after completion empties the manager.
		manager.removeTask(task);
		assertEquals(0, manager.getTaskCount());
	}
}
