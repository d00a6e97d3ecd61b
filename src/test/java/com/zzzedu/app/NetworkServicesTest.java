/*
 * Tests for how network and card events affect downloads. setUp points the video paths at a fresh
 * temp folder and restarts NDManger. Rows are written to the download table by stored and read
 * back through NDDownloadService by node. The first test checks that a Wi-Fi change refreshes
 * quotas only for paid lessons. The second holds a download mid-way with a semaphore, drops to
 * mobile data, then restores Wi-Fi with a card-mounted broadcast. It checks that only the lesson
 * not paused by the user resumes.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.ui.DownloadNetworkSevice;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.NetworkListenerSevice;
import com.zalbezo.needs.app.ui.SdcardStatusListenerSevice;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.download.DownloadListener;
import com.zalbezo.needs.base.download.DownloadNode;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.NDDownloadService;

import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quota refresh on Wi-Fi and the services that keep downloads to Wi-Fi and a mounted card. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServicesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// A new temp folder per test keeps video files from one test out of the next.
		Contants.BASE_VIDEO_PATH = Files.createTempDirectory("net").toString();
		Contants.VIDEO_PATH = Contants.BASE_VIDEO_PATH + "/video";
		TestSupport.restartManager(); // makes the video folder
	}

	@Test
	public void wifiChangeRefreshesTheQuotasOfDownloadedLessons() {
		TestSupport.login("student@zzzedu.com", "123456");
		// Lesson 101 is paid and 102 is free. After the Wi-Fi broadcast, 101's quotas go from 9 to
		// 2, while 102 keeps 9.
		stored(101, 0);
		stored(102, 1); // a free lesson has no quota to refresh
		Robolectric.buildActivity(NDMainActivity.class).setup();
		// The service is created before the broadcast, so it is there to receive it.
		Robolectric.buildService(NetworkListenerSevice.class).create();
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitUntil(() -> node(101).getLessionQ() == 2);
		assertEquals(2, node(101).getCourseQ());
		assertEquals(9, node(102).getLessionQ());
	}

	@Test
	public void downloadsPauseOffWifiAndGoOnWhenTheCardIsBackOnWifi() {
		// With zero permits, the first progress callback blocks the download thread, holding task
		// a in mid-download.
		final Semaphore gate = new Semaphore(0);
		DownloadTask a = new DownloadTask(stored(101, 0), new DownloadListener() {
			public void preDownload(DownloadNode n) {
			}

			public void updateProcess(DownloadNode n) {
				gate.acquireUninterruptibly();
			}

			public void finishDownload(DownloadNode n) {
			}

			public void errorDownload(DownloadNode n, String e) {
			}
		});
		DownloadTask b = new DownloadTask(stored(102, 0));
		NDSaveData.setDownloadPausedStatus(102, true, app); // paused by the user
		NDManger.mDownloadTasks.put(101, a);
		NDManger.mDownloadTasks.put(102, b);
		DownloadQueue q = DownloadQueue.getInstance();
		q.addTask(a);
		// Queued threads mean the download thread is now blocked in updateProcess.
		TestSupport.waitUntil(() -> gate.hasQueuedThreads());
		Robolectric.buildService(DownloadNetworkSevice.class).create();
		Robolectric.buildService(SdcardStatusListenerSevice.class).create();

		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// On mobile data, DownloadNetworkSevice takes task a out of the queue.
		TestSupport.waitUntil(() -> !q.hasTask(a));
		// 1000 permits let every later progress callback pass without blocking.
		gate.release(1000);

		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		// With Wi-Fi back, the mounted broadcast resumes a until it finishes. b was paused by the
		// user, so it stays out of the queue with nothing downloaded.
		TestSupport.waitUntil(() -> node(101).getFileSize() > 0 && node(101).isDownloadOver());
		assertFalse(q.hasTask(NDManger.mDownloadTasks.get(102)));
		assertEquals(0, node(102).getDownloadSize());
	}

	/** A download row of course 1 with quotas 9/9. */
	private NDDonwloadVideoNode stored(int lessonId, int free) {
		NDDonwloadVideoNode n = new NDDonwloadVideoNode(app);
		n.setSectionId(lessonId);
		n.setCourseId(1);
		n.setExt("mp4");
		n.setDownloadUrl("http://" + Contants.BASE_DOMAIN + "/media/" + lessonId + ".mp4");
		n.setFree(free);
		n.setCourseQ(9);
		n.setLessionQ(9);
		// The row is saved so that the services and node() can find it.
		n.saveInitVideoNodeToDB();
		return n;
	}

	private NDDonwloadVideoNode node(int lessonId) {
		final AtomicReference<NDDonwloadVideoNode> row = new AtomicReference<>();
		// The AtomicReference carries the first returned row out of the callback.
		new NDDownloadService().queryUserQuotaByLId(lessonId, (r, data) -> row.set(data.get(0)), app);
		return row.get();
	}
}
