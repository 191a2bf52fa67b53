/*
 * Tests HttpNet downloads and NetConfig's network detection against a local stub server serving a
 * 300 KiB file. run() configures a transfer, starts it as a thread and joins it, while a Recorder
 * turns the listener calls into a short event list. A run of downloading calls collapses into one
 * "data" entry, so a normal transfer reads start, data, finish. The network type is set through
 * the ConnectivityManager shadow, and a content provider registered under the telephony authority
 * supplies the preferred APN row.
 */
package com.base.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.base.Host;
import com.base.datacollect.BaseDataCollectFormat;
import com.base.datacollect.BaseDataCollect_Get;
import com.base.datacollect.BaseDataCollect_POST;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private byte[] served;
	private String url;

	/** The preferred APN's row, as the phone's telephony provider gives it. */
	public static class ApnProvider extends ContentProvider {
		/**
		 * Set before the provider is registered; query returns it as the only row, so it needs one
		 * value per projected column, or MatrixCursor rejects it.
		 */
		static String[] row;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(row);
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Records what a transfer tells its listeners. */
	static class Recorder extends NetListenerAdapter {
		final List<String> events = new ArrayList<String>();
		/**
		 * needdown comes from the start call, havedown from the latest data call.
		 */
		long needdown;
		long havedown;

		public void ConnectStart(long needdown) {
			this.needdown = needdown;
			events.add("start");
		}

		public void downloading(long havedown, long needdown, byte[] data, int dataSize) {
			this.havedown = havedown;
			// Records only the first of a run of downloading calls, so the event list does not
			// depend on how the body is split into chunks.
			if (!events.get(events.size() - 1).equals("data")) {
				events.add("data");
			}
		}

		public void ConnectFinish(INet net) {
			events.add("finish");
		}

		public void ConnectFaild(long havedown, int error) {
			events.add("faild " + error);
		}

		public void uploading(long havesend, long needsend) {
			events.add("sent " + havesend + "/" + needsend);
		}
	}

	@Before
	public void serve() throws Exception {
		served = Host.writeFile(new File(folder.getRoot(), "files/a.bin"), 300 * 1024);
		server = new StubServer(0, folder.getRoot());
		url = "http://localhost:" + server.getPort() + "/files/a.bin";
		// Every test starts on a connected mobile network.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * A negative type clears the active network; the offline cases use this.
	 */
	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private Recorder run(HttpNet net, String address, ByteArrayOutputStream out) throws InterruptedException {
		Recorder recorder = new Recorder();
		net.setURL(address);
		net.setOutputBuffer(out);
		// Two retries and a 16 KiB write buffer. join waits at most ten seconds, so a transfer
		// that never ends returns partial events instead of hanging the test.
		net.setRetryTime(2);
		net.setWriteBuffSize(16 * 1024);
		net.addListenser(recorder);
		net.start();
		net.join(10000);
		return recorder;
	}

	@Test
	public void getWritesTheServedBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpNet net = new HttpNet(app);
		net.setHeader("User-Agent", "StoreClient");
		Recorder recorder = run(net, url, out);
		assertEquals(Arrays.asList("start", "data", "finish"), recorder.events);
		assertArrayEquals(served, out.toByteArray());
		assertEquals(served.length, recorder.needdown);
		assertEquals(served.length, recorder.havedown);
	}

	@Test
	public void rangedGetResumes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpNet net = new HttpNet(app);
		// With a range of 1000, only bytes from offset 1000 onwards are written to the buffer.
		net.setRange(1000);
		Recorder recorder = run(net, url, out);
		assertEquals(Arrays.asList("start", "data", "finish"), recorder.events);
		assertArrayEquals(Arrays.copyOfRange(served, 1000, served.length), out.toByteArray());
		// needdown and havedown still count the whole file, so progress includes the 1000 bytes
		// already held.
		assertEquals(served.length, recorder.needdown);
		assertEquals(served.length, recorder.havedown);
	}

	@Test
	public void failuresEndInOneConnectFaild() throws Exception {
		Recorder missing = run(new HttpNet(app), url.replace("a.bin", "none.bin"), new ByteArrayOutputStream());
		// A 404 is reported with the HTTP status as the error code, and no start event comes
		// first.
		assertEquals(Arrays.asList("faild 404"), missing.events);

		// Binding to port 0 and closing at once gives a port with nothing listening, so the
		// connection itself fails.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		Recorder unreachable = run(new HttpNet(app), "http://localhost:" + closedPort + "/a.bin", new ByteArrayOutputStream());
		assertEquals(Arrays.asList("faild " + INet.RESULT_ERR_CONNECT_FIALD), unreachable.events);

		// a peer that takes the connection and never answers
		ServerSocket silent = new ServerSocket(0);
		HttpNet waiting = new HttpNet(app);
		// The peer never accepts, but its listen backlog still completes the TCP connection, so
		// only the 300 ms timeout can end the transfer.
		waiting.setTimeOut(300);
		Recorder timedOut = run(waiting, "http://localhost:" + silent.getLocalPort() + "/a.bin", new ByteArrayOutputStream());
		silent.close();
		assertEquals(Arrays.asList("faild " + INet.RESULT_ERR_CONNECT_TIMEOUT), timedOut.events);

		// With no active network, the transfer reports RESULT_ERR_NO_NETWORK even though the
		// server is up.
		setNetwork(-1);
		Recorder offline = run(new HttpNet(app), url, new ByteArrayOutputStream());
		assertEquals(Arrays.asList("faild " + INet.RESULT_ERR_NO_NETWORK), offline.events);
	}

	@Test
	public void redirectIsFollowed() throws Exception {
		// Answers /old with 302 and a Location naming the real file; the events and bytes must be
		// those of the target.
		HttpServer moved = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		moved.createContext("/old", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().set("Location", url);
				ex.sendResponseHeaders(302, -1);
				ex.close();
			}
		});
		moved.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Recorder recorder = run(new HttpNet(app), "http://localhost:" + moved.getAddress().getPort() + "/old", out);
		moved.stop(0);
		assertEquals(Arrays.asList("start", "data", "finish"), recorder.events);
		assertArrayEquals(served, out.toByteArray());
	}

	@Test
	public void closedTransferIsSilent() throws Exception {
		final HttpNet net = new HttpNet(app);
		net.addListenser(new NetListenerAdapter() {
			public void downloading(long havedown, long needdown, byte[] data, int dataSize) {
				// Closes the transfer from inside the first data callback. The Recorder is added
				// after this listener, so it records no data event, and no finish or failure
				// follows.
				net.close();
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Recorder recorder = run(net, url, out);
		assertEquals(Arrays.asList("start"), recorder.events);
		// The buffer holds only part of the file.
		assertTrue(out.size() > 0 && out.size() < served.length);
	}

	@Test
	public void netModeAndApnProxy() throws Exception {
		// A mobile network with no APN row gives NET and two null proxy fields.
		assertEquals("NET", NetConfig.getNetMode(app));
		assertArrayEquals(new String[2], NetConfig.getProxyAndPort(app));

		// Once the telephony provider returns a host and port, the mode turns to WAP and
		// getProxyAndPort returns that row.
		ApnProvider.row = new String[] { "localhost", String.valueOf(server.getPort()) };
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		assertEquals("WAP", NetConfig.getNetMode(app));
		assertArrayEquals(ApnProvider.row, NetConfig.getProxyAndPort(app));
		// through the APN's proxy, whatever host the URL names
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The proxy is the stub server, which serves by path, so the file arrives whatever the
		// host; index 2 is finish in start, data, finish.
		Recorder recorder = run(new HttpNet(app), "http://apk.store.example/files/a.bin", out);
		assertEquals("finish", recorder.events.get(2));
		assertArrayEquals(served, out.toByteArray());

		// WIFI wins over the registered APN row; with no network the mode is NONETWORK and
		// isNetworkActive is false.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("WIFI", NetConfig.getNetMode(app));
		setNetwork(-1);
		assertEquals("NONETWORK", NetConfig.getNetMode(app));
		assertEquals(false, NetConfig.isNetworkActive(app));
	}

	@Test
	public void collectedDataGoesInTheQueryOrTheBody() throws Exception {
		// The model name has a space, a plus, a non-ASCII character and a percent sign, all of
		// which must be percent-encoded; parsed back from the query, key m must give it unchanged.
		org.robolectric.shadows.ShadowBuild.setModel("Nexus 5+ 中%");
		BaseDataCollect_Get get = new BaseDataCollect_Get(app);
		get.setCollectData(new BaseDataCollectFormat(app, "7"));
		assertEquals("Nexus 5+ 中%", Uri.parse("http://h/p?a=1" + get.getParam()).getQueryParameter("m"));
		HttpNet net = new HttpNet(app);
		net.setDataCollect(get);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals("finish", run(net, url + "?a=1", out).events.get(2));

		BaseDataCollect_POST post = new BaseDataCollect_POST(app);
		post.addCollectData(new BaseDataCollectFormat(app, "7"));
		// The POST body's UTF-8 length must be reported once as both sent and total, before the
		// download's start.
		int length = post.getParam().getBytes("UTF-8").length;
		net = new HttpNet(app);
		net.setMethod("post");
		net.setDataCollect(post);
		Recorder recorder = run(net, url, new ByteArrayOutputStream());
		assertEquals(Arrays.asList("sent " + length + "/" + length, "start", "data", "finish"), recorder.events);
	}
}
