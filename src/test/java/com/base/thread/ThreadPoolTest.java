/*
 * Tests ThreadPool with one worker, so queued tasks run strictly in turn. Each Task records every
 * state the pool reports through stateChange and counts down finished on STATE_FINISH. Its run
 * blocks on a release latch for up to five seconds, so a test can keep the single worker busy
 * while it queues and cancels other tasks.
 */
package com.base.thread;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ThreadPoolTest {

	private final ThreadPool pool = new ThreadPool(1);

	static class Task implements IThreadTask {
		final List<Integer> states = new ArrayList<Integer>();
		final CountDownLatch finished = new CountDownLatch(1);
		final CountDownLatch release;
		boolean ran;

		Task(CountDownLatch release) {
			this.release = release;
		}

		public void run() {
			ran = true;
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Called from the pool's threads; synchronized keeps additions to the plain list from
		 * interleaving.
		 */
		public synchronized void stateChange(int state) {
			states.add(state);
			if (state == ThreadPool.STATE_FINISH) {
				finished.countDown();
			}
		}
	}

	@After
	public void destroy() {
		pool.destroy();
	}

	@Test
	public void queuedTasksRunInTurnAndACancelledOneNever() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		Task first = new Task(release);
		Task cancelled = new Task(new CountDownLatch(0));
		Task last = new Task(new CountDownLatch(0));
		// first holds the only worker until release, so cancelled is still queued when it is
		// cancelled.
		pool.addTask(first);
		pool.addTask(cancelled);
		pool.addTask(last);
		pool.cancelTask(cancelled);
		release.countDown();
		// last finishing shows the queue moved past the cancelled task.
		last.finished.await(5, TimeUnit.SECONDS);

		List<Integer> ran = Arrays.asList(ThreadPool.STATE_WAITTING, ThreadPool.STATE_START, ThreadPool.STATE_FINISH);
		assertEquals(ran, first.states);
		assertEquals(ran, last.states);
		// A cancelled task gets WAITTING then STOP, and its run is never called.
		assertEquals(Arrays.asList(ThreadPool.STATE_WAITTING, ThreadPool.STATE_STOP), cancelled.states);
		assertEquals(false, cancelled.ran);
	}

	@Test
	public void suspendedPoolHoldsTasksUntilStarted() throws Exception {
		pool.suspend();
		Task task = new Task(new CountDownLatch(0));
		pool.addTask(task);
		// A suspended pool accepts the task but runs nothing: after 200 ms it has only WAITTING,
		// and start lets it finish.
		assertEquals(false, task.finished.await(200, TimeUnit.MILLISECONDS));
		assertEquals(Arrays.asList(ThreadPool.STATE_WAITTING), task.states);
		pool.start();
		assertEquals(true, task.finished.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void destroyedPoolEndsItsIdleWorkers() throws Exception {
		// Compares the live threads before and after building a two-worker pool; of the new ones,
		// only those whose class is nested in ThreadPool count as its workers.
		Set<Thread> workers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ThreadPool idle = new ThreadPool(2);
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(workers);
		started.removeIf(thread -> thread.getClass().getEnclosingClass() != ThreadPool.class);
		assertEquals(2, started.size());
		// Destroying the idle pool must let each worker end within five seconds.
		idle.destroy();
		for (Thread worker : started) {
			worker.join(5000);
			assertEquals(false, worker.isAlive());
		}
	}
}
