/*
 * Checks the test app under Robolectric: the application class from the manifest, its widget, the
 * uncaught-exception catcher and BaseLog's printing. Log checks read what Robolectric captured
 * under the "base" tag.
 */
package com.base.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.base.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestAppTest {

	/**
	 * Turns printing back on after every test, so a test that fails while printing is off cannot
	 * silence the next one.
	 */
	@After
	public void printOn() {
		BaseLog.setPrint(true);
	}

	private static List<String> baseLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("base")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void appBootedFromManifest() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TestApplication);
	}

	@Test
	public void widgetShowsItsLayoutOnUpdate() {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		ShadowAppWidgetManager shadow = shadowOf(manager);
		// createWidget inflates the layout for the provider and runs its update, which must log
		// "widget updata"; the layout's root is the TextView read below.
		int id = shadow.createWidget(TestAppWidget.class, com.base.test.R.layout.appwidget);
		View view = shadow.getViewFor(id);
		assertEquals("Base Test widget", ((TextView) view).getText().toString());
		assertTrue(baseLog().contains("widget updata"));
	}

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// The catcher is already the default handler when the application has started.
		Thread.UncaughtExceptionHandler catcher = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(catcher instanceof com.base.debug.UnCaughtExceptionCatcher);
		// the handler before the catcher is what it hands on to
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		// Getting the instance again must leave the installed catcher in place.
		com.base.debug.UnCaughtExceptionCatcher.getInstance(RuntimeEnvironment.getApplication());
		assertSame(catcher, Thread.getDefaultUncaughtExceptionHandler());
		final RuntimeException boom = new RuntimeException("boom");
		// The exception escapes a separate thread. The handler runs on that thread before it ends,
		// so once join returns the hand-on count can be checked.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw boom;
			}
		}, "worker");
		worker.start();
		worker.join();
		assertEquals(1, handedOn.size());
		assertSame(boom, handedOn.get(0));
		// The last base line must hold the thread name, the message and a stack frame from this
		// class.
		String logged = baseLog().get(baseLog().size() - 1);
		assertTrue(logged, logged.contains("worker") && logged.contains("boom") && logged.contains("TestAppTest"));
	}

	@Test
	public void printingOffSilencesTheLog() {
		BaseLog.setPrint(false);
		BaseLog.print("hidden");
		BaseLog.print(new Exception("hidden too"));
		BaseLog.setPrint(true);
		// With printing off, both the string and the exception are dropped; a width of 4 splits
		// "long text" into "long", " tex" and "t".
		BaseLog.print("long text", 4);
		assertEquals(3, baseLog().size());
		assertEquals("long", baseLog().get(0));
		assertEquals(" tex", baseLog().get(1));
		assertEquals("t", baseLog().get(2));
		// setTag changes the tag for later prints, so the 7 goes under "other" and the base count
		// stays three.
		BaseLog.setTag("other");
		BaseLog.print(7);
		BaseLog.setTag("base");
		assertEquals("7", ShadowLog.getLogsForTag("other").get(0).msg);
		assertEquals(3, baseLog().size());
	}
}
