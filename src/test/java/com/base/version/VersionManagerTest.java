/*
 * Drives VersionManager's update flow end to end against a StubServer that serves a temporary
 * folder. The flow is check, offer dialog, download notification, then an install intent only when
 * the APK's signature matches the installed one. Each test gets a mounted card with free space, a
 * started Activity and the test package signed with `ours`. It also gets a fresh server on a free
 * port, stopped afterwards. Results arrive asynchronously, so tests wait on dialog titles or
 * notification tickers. The last test checks DownloadUtil.igetPackageUtil's three states.
 */
package com.base.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.base.Host;
import com.base.util.DownloadUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

	/**
	 * The APK files written into this folder are what the server's update check lists and what it
	 * serves for download.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;
	private PackageManager pm;
	private StubServer server;
	/**
	 * phone() sets this as the installed package's signature; an archive reporting the same key
	 * installs, and one with another key fails.
	 */
	private final Signature ours = new Signature("0a0b0c");

	@Before
	public void phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, with 50000 free and 50000 available, so the mounted card
		// reports free space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pm = activity.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo("com.base.test").signatures = new Signature[] { ours };
		// Port 0 takes any free port, and getPort() gives the real one for the service URL.
		server = new StubServer(0, folder.getRoot());
	}

	@After
	public void stop() {
		server.stop();
	}

	private VersionManager check(String service) {
		VersionManager manager = VersionManager.getInstance(activity, android.R.drawable.stat_sys_download, true);
		// setService runs before checkForUpdata so the check goes to the stub server instead of
		// the default service.
		manager.setService(service);
		manager.checkForUpdata(activity);
		return manager;
	}

	private AlertDialog awaitDialog(final String title) throws Exception {
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Notification awaitNotification(final String ticker) throws Exception {
		final NotificationManager nm = activity.getSystemService(NotificationManager.class);
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting and returning read the same notification id, because the download's
				// start, done and failed tickers replace one another in that one notification.
				Notification n = shadowOf(nm).getNotification(91761);
				return n != null && ticker.equals(n.tickerText);
			}
		});
		return shadowOf(nm).getNotification(91761);
	}

	/** Finds the served update, offers it and downloads it; the host reports the APK signed with the given key. */
	private void downloadUpdate(Signature apkKey) throws Exception {
		// Installed versionCode is 2; the server answers with the highest code above the one
		// asked. So versionCode 3 (200 KiB) is offered, and versionCode 1 is never picked.
		Host.writeFile(new File(folder.getRoot(), "com.base.test_3_1.2.apk"), 200 * 1024);
		Host.writeFile(new File(folder.getRoot(), "com.base.test_1_1.0.apk"), 10);
		File saved = new File(Environment.getExternalStorageDirectory(), "updataTemp/com.base.test1.2.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.base.test";
		archive.signatures = new Signature[] { apkKey };
		// Makes reading the saved file report the given signature, which is what the download's
		// signature check sees.
		shadowOf(pm).setPackageArchiveInfo(saved.getAbsolutePath(), archive);

		check("http://localhost:" + server.getPort());
		// Title and message come from the server's "vn" value (1.2) and its "desc" value
		// ("com.base.test 1.2").
		AlertDialog offer = awaitDialog("发现版本:v1.2");
		assertEquals("更新内容:\ncom.base.test 1.2", shadowOf(offer).getMessage().toString());
		// Accepting the offer starts the download, which shows the start ticker.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(awaitNotification("开始下载"));
	}

	@Test
	public void signedUpdateGoesToTheInstaller() throws Exception {
		downloadUpdate(ours);
		awaitNotification("下载完成");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "updataTemp/com.base.test1.2.apk").getAbsolutePath(),
				install.getData().getPath());
		// 200 * 1024 = 204800 bytes: the whole served file reached the card.
		assertEquals(200 * 1024, new File(install.getData().getPath()).length());
	}

	@Test
	public void updateSignedByAnotherKeyIsNotInstalled() throws Exception {
		downloadUpdate(new Signature("0d0e0f"));
		awaitNotification("下载失败");
		// A key mismatch ends in the failure ticker and starts no installer activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noUpdateSameVersionAndUnreachableServerSayJustThat() throws Exception {
		// The folder is still empty here, so the server answers "{}" and no update is found.
		check("http://localhost:" + server.getPort());
		awaitDialog("检查完毕,未找到新版本").dismiss();
		// the server names the installed version (versionCode 2) as its newest
		Host.writeFile(new File(folder.getRoot(), "com.base.test_2_1.1.apk"), 10);
		check("http://localhost:" + server.getPort());
		awaitDialog("检查完毕,未找到新版本").dismiss();

		// Once stopped, the port refuses connections and the check shows the failure dialog with
		// the network hint.
		server.stop();
		check("http://localhost:" + server.getPort() + "/");
		AlertDialog failed = awaitDialog("查找更新失败!!!");
		assertEquals("请检查网络或稍后再试", shadowOf(failed).getMessage().toString());
	}

	@Test
	public void installedPackageVersusTheWantedOne() throws Exception {
		VersionManager manager = VersionManager.getInstance(activity, android.R.drawable.stat_sys_download, true);
		PackageInfo wanted = new PackageInfo();
		wanted.packageName = "com.other.app";
		// With the package not installed, the result is STATE_NOCONTAIN and a prompt to download.
		assertEquals(DownloadUtil.STATE_NOCONTAIN, DownloadUtil.igetPackageUtil(activity, wanted, "Other", manager, 5));
		assertEquals("您的系统未安装Other，是否下载安装",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.other.app";
		installed.versionCode = 5;
		shadowOf(pm).installPackage(installed);
		// Installed versionCode 5 against 5 gives STATE_NOFIT, so the installed code must exceed
		// the given number.
		assertEquals(DownloadUtil.STATE_NOFIT, DownloadUtil.igetPackageUtil(activity, wanted, "Other", manager, 5));
		assertEquals("您系统安装的Other版本过低，需要下载安装最新版本",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(DownloadUtil.STATE_FIT, DownloadUtil.igetPackageUtil(activity, wanted, "Other", manager, 4));
		// Against 4 it fits: STATE_FIT, and no new dialog is shown, so the latest one is
		// unchanged.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}
}
