/*
 * Exercises lesson downloads end to end against the test server: choosing lessons from the course
 * screen's popup, resuming partial files, the queue's single running slot with pause, resume and
 * delete, failures moving to the failed queue, restoring unfinished rows when the manager
 * restarts, and the my-downloads screen. setUp points the download paths at a new temporary
 * directory for each test and restarts the manager. The helpers store a row through
 * NDDonwloadVideoNode and read it back through NDDownloadService. done polls those rows because
 * downloads finish on the queue's own threads.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.google.gson.Gson;
import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.ui.NDDownloadActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.view.ChapterDownloadView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.download.DownloadListener;
import com.zalbezo.needs.base.download.DownloadNode;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDDownloadService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Downloads from the course screen, the queue's rules, restore at start, my downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Application app;
	/**
	 * The video folder inside the per-test temporary directory; lessons are saved there by lesson
	 * id, as in 101.mp4, and SDK videos by vid, as in vid105.mp4.
	 */
	private File video;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// The path constants are static and shared between tests, so they are reset to a new
		// directory each time; VIDEO_PATH is built from BASE_VIDEO_PATH and must be set after it.
		Contants.BASE_VIDEO_PATH = Files.createTempDirectory("dl").toString();
		Contants.VIDEO_PATH = Contants.BASE_VIDEO_PATH + "/video";
		video = new File(Contants.VIDEO_PATH);
		// The video SDK is given the same folder, which is why vid105.mp4 is found there.
		PolyvSDKClient.getInstance().setDownloadDir(video);
		TestSupport.restartManager();
	}

	@Test
	public void lessonsDownloadFromTheCourseScreenAndAPartialFileIsResumed() throws Exception {
		TestSupport.login("student@zzzedu.com", "123456");
		course c = new Gson().fromJson("{id:'1',title:'Java',iJoined:'1',price:'0'}", course.class);
		ShowNeedActivity a = Robolectric.buildActivity(ShowNeedActivity.class,
				new Intent(app, ShowNeedActivity.class).putExtra("course", c)).setup().get();
		// The click is repeated on each poll until a popup window has been shown, since it may not
		// open on the first attempt while the screen is still loading.
		TestSupport.waitUntil(() -> {
			a.findViewById(R.id.down_load).performClick();
			return shadowOf(app).getLatestPopupWindow() != null;
		});
		ChapterDownloadView v = (ChapterDownloadView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Child 1 of the popup view is the lesson list and child 2 is the button that queues the
		// checked rows.
		ListView list = (ListView) v.getChildAt(1);
		assertEquals(4, list.getCount()); // the video lessons 101, 102, 104, 105
		// Rows 0 and 3 of the four pick lessons 101 and 105.
		list.setItemChecked(0, true);
		list.setItemChecked(3, true);
		v.getChildAt(2).performClick();
		assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil(() -> done(101) && done(105));
		File f = new File(video, "101.mp4");
		// Once finished, the stored file size equals the bytes on disk.
		assertEquals(f.length(), node(101).getFileSize());
		assertEquals(new File(video, "vid105.mp4").length(), node(105).getFileSize());

		// a partial file is resumed with a Range request and ends as the whole file
		byte[] whole = Files.readAllBytes(f.toPath());
		// Truncating to 1000 bytes leaves a partial file; the resumed download must end
		// byte-for-byte equal to the copy saved above.
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(1000);
		}
		DownloadQueue.getInstance().addTask(new DownloadTask(node(101)));
		// done(101) was already true after the first download, so the length check is what
		// actually waits for the resume.
		TestSupport.waitUntil(() -> f.length() >= whole.length && done(101));
		assertArrayEquals(whole, Files.readAllBytes(f.toPath()));
		assertEquals(whole.length, node(101).getFileSize());

		// a server that ignores the range answers 200 with the whole file, which replaces the part
		NDDonwloadVideoNode n = stored(103, 0, 0);
		n.setDownloadUrl("http://" + Contants.BASE_DOMAIN + "/media/103.png");
		File p = new File(video, "103.mp4");
		// The 1000 zero bytes in 103.mp4 are a stale part that must be replaced by the full
		// response rather than appended to.
		Files.write(p.toPath(), new byte[1000]);
		DownloadQueue.getInstance().addTask(new DownloadTask(n));
		TestSupport.waitUntil(() -> done(103));
		// The expected bytes are fetched straight from the server, so the file must equal a
		// complete fresh response.
		try (java.io.InputStream in = new java.net.URL(n.getDownloadUrl()).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(p.toPath()));
		}
	}

	@Test
	public void queueRunsOneAtATimeAndPauseAndDeleteTakeTasksOut() throws Exception {
		// It starts with no permits, so every progress callback of a task using hold blocks until
		// the test releases one; this keeps a task in the downloading state while the queue is
		// inspected.
		final Semaphore gate = new Semaphore(0);
		DownloadListener hold = new Listener() {
			public void updateProcess(DownloadNode n) {
				gate.acquireUninterruptibly();
			}
		};
		DownloadQueue old = DownloadQueue.getInstance();
		old.closeQueue(); // a queue not started yet starts with its first task
		TestSupport.waitUntil(() -> !old.isAlive()); // the closed queue's thread ends
		// Taken after the old queue's thread ended; the rest of the test uses this q.
		DownloadQueue q = DownloadQueue.getInstance();
		DownloadTask a = new DownloadTask(stored(101, 0, 0), hold);
		DownloadTask b = new DownloadTask(stored(102, 0, 0), hold);
		q.addTask(a);
		q.addTask(b);
		// hasQueuedThreads shows that a's progress callback is parked on the gate, so a is
		// mid-download with bytes written.
		TestSupport.waitUntil(() -> q.isTaskDownloading(a) && gate.hasQueuedThreads());
		// One running task at a time: b waits behind a.
		assertEquals(1, q.getDownloadingTaskCount());
		assertTrue(q.isTaskWaiting(b));

		q.pauseTask(a); // frees the slot: b starts, a keeps its part
		// Lets a's blocked callback return so its thread can act on the pause and stop.
		gate.release();
		TestSupport.waitUntil(() -> q.isTaskDownloading(b) && gate.hasQueuedThreads());
		assertFalse(q.hasTask(a));
		long part = new File(video, "101.mp4").length();
		// The part on disk matches the row's downloadSize and is smaller than the whole file, so
		// pausing kept a resumable part.
		assertTrue(part > 0 && part == node(101).getDownloadSize() && part < node(101).getFileSize());
		q.beginTask(a); // resumed, paused and resumed again: queued once
		q.pauseTask(a);
		q.beginTask(a);
		assertEquals(0, q.getPausingTaskCount());
		// The waiting count of 1 is a alone, since b holds the slot.
		assertEquals(1, q.getWaitingTaskCount());
		// a is left paused so it does not take the slot that deleting b frees.
		q.pauseTask(a);

		// Deleting b, which is parked on the gate, must remove its row and its file, as checked at
		// the end.
		q.deleteTask(b);
		// The many permits cover every later progress callback of tasks using hold, so nothing
		// else blocks.
		gate.release(1000);
		DownloadTask c = new DownloadTask(stored(104, 0, 0));
		q.addTask(c);
		TestSupport.waitUntil(() -> done(104)); // the slot is free again after b stopped
		assertNull(node(102));
		assertFalse(new File(video, "102.mp4").exists());
	}

	@Test
	public void failedTasksGoToTheFailedQueueAndFreeTheSlot() throws Exception {
		DownloadQueue q = DownloadQueue.getInstance();
		NDDonwloadVideoNode badUrl = stored(101, 0, 0);
		// A host containing a space is not a valid host, so this task fails before any bytes
		// arrive.
		badUrl.setDownloadUrl("http://bad host/x.mp4");
		File notDir = new File(Contants.BASE_VIDEO_PATH, "file");
		notDir.createNewFile();
		PolyvSDKClient.getInstance().setDownloadDir(notDir); // the video SDK cannot write: onDownloadFail
		NDDonwloadVideoNode vid = stored(105, 0, 0);
		vid.setVid("vid105");
		NDDonwloadVideoNode noServer = stored(102, 0, 0);
		// Connecting to port 1 on localhost is expected to fail, giving a third kind of failure.
		noServer.setDownloadUrl("http://localhost:1/102.mp4");
		DownloadTask t1 = new DownloadTask(badUrl), t2 = new DownloadTask(vid), t3 = new DownloadTask(noServer);
		q.addTask(t1);
		q.addTask(t2);
		q.addTask(t3);
		// A good task added last: the queue runs one task at a time, so it can finish only after
		// all three failures have left the slot.
		q.addTask(new DownloadTask(stored(104, 0, 0)));
		TestSupport.waitUntil(() -> done(104));
		assertTrue(q.getFailedTaskQueue().contains(t1) && q.getFailedTaskQueue().contains(t2));
		assertTrue(q.getFailedTaskQueue().contains(t3));
		// Failed rows are removed from storage as well as moved to the failed queue.
		assertNull(node(101));
		assertNull(node(105));
	}

	@Test
	public void startRestoresUnfinishedUnpausedRowsOnWifiOnly() throws Exception {
		// Rows: 101 unfinished, 102 unfinished but marked paused, 104 finished at 10 of 10 bytes.
		stored(101, 0, 0);
		stored(102, 0, 0);
		NDSaveData.setDownloadPausedStatus(102, true, app);
		stored(104, 10, 10);
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		TestSupport.restartManager();
		// On a mobile network the manager still loads all three rows into mDownloadTasks, keyed by
		// lesson id, but queues none of them.
		assertEquals(3, NDManger.mDownloadTasks.size());
		DownloadQueue q = DownloadQueue.getInstance();
		assertEquals(0, q.getWaitingTaskCount() + q.getDownloadingTaskCount());

		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi a restart queues only 101: the paused 102 keeps 0 bytes and the finished 104
		// keeps its size.
		TestSupport.restartManager();
		TestSupport.waitUntil(() -> done(101));
		assertFalse(q.hasTask(NDManger.mDownloadTasks.get(102)) || q.hasTask(NDManger.mDownloadTasks.get(104)));
		assertEquals(0, node(102).getDownloadSize());
		assertEquals(10, node(104).getFileSize());
	}

	@Test
	public void myDownloadsListsRowsWithProgressAndPlaysAFinishedOne() throws Exception {
		NDDonwloadVideoNode done = stored(101, 10, 10);
		done.setFilename("101.mp4");
		// The finished row gets a file name, which the play action opens from the video folder.
		done.updateVideoNodeInDB();
		// stored takes the file size and then the downloaded size, so 102 is 50 of 100 bytes and
		// shows as 50%.
		stored(102, 100, 50);
		NDSaveData.setDownloadPausedStatus(102, true, app);
		NDDownloadActivity a = Robolectric.buildActivity(NDDownloadActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.dl_list);
		assertEquals(2, list.getCount());
		assertEquals("已完成", text(list, 0, R.id.dl_item_status));
		assertEquals("已暂停 50%", text(list, 1, R.id.dl_item_status));
		assertEquals(50, ((ProgressBar) row(list, 1).findViewById(R.id.dl_item_progress)).getProgress());

		row(list, 0).findViewById(R.id.dl_item_action).performClick();
		// Row 0's action starts a viewer intent for the finished file instead of a download.
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(video, "101.mp4")), play.getData());

		row(list, 1).findViewById(R.id.dl_item_action).performClick(); // 继续
		// Resuming clears the paused flag stored for lesson 102.
		assertFalse(NDSaveData.getDownloadPausedStatus(102, app));
		// Rows are rebuilt from the adapter on each poll, so the text follows the download as it
		// finishes.
		TestSupport.waitUntil(() -> "已完成".equals(text(list, 1, R.id.dl_item_status)));
		row(list, 1).findViewById(R.id.dl_item_delete).performClick();
		// Deleting a row removes it from the list, from storage and from the folder.
		assertEquals(1, list.getCount());
		assertNull(node(102));
		assertFalse(new File(video, "102.mp4").exists());
	}

	/** A download row of course 1 for the lesson, as ChapterDownloadView stores it. */
	private NDDonwloadVideoNode stored(int lessonId, long fileSize, long downloadSize) {
		NDDonwloadVideoNode n = new NDDonwloadVideoNode(app);
		n.setSectionId(lessonId);
		n.setCourseId(1);
		n.setExt("mp4");
		n.setDownloadUrl("http://" + Contants.BASE_DOMAIN + "/media/" + lessonId + ".mp4");
		n.setFileSize(fileSize);
		// The row is saved first and the downloaded size is written by a separate update, so a row
		// can start part-way done.
		n.saveInitVideoNodeToDB();
		n.setDownloadSize(downloadSize);
		n.updateDownloadSizeInDB();
		return n;
	}

	private NDDonwloadVideoNode node(int lessonId) {
		final AtomicReference<NDDonwloadVideoNode> row = new AtomicReference<>();
		// The result is read right after this call, so the helper relies on the callback having
		// run before queryUserQuotaByLId returns; an empty result maps to null, which the tests
		// use to check that a row was deleted.
		new NDDownloadService().queryUserQuotaByLId(lessonId, (r, data) -> row.set(data.isEmpty() ? null : data.get(0)), app);
		return row.get();
	}

	private boolean done(int lessonId) {
		NDDonwloadVideoNode n = node(lessonId);
		// A row counts as done only with a size above zero and the over flag set, so a freshly
		// stored zero-size row is never done.
		return n != null && n.getFileSize() > 0 && n.isDownloadOver();
	}

	private static View row(ListView list, int i) {
		// Builds a new row view from the adapter instead of using an on-screen child, so it shows
		// current data even when the list has not been laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/**
	 * No-op listener; tests override only the callback they need, as hold does with updateProcess.
	 */
	private static class Listener implements DownloadListener {
		public void preDownload(DownloadNode n) {
		}

		public void updateProcess(DownloadNode n) {
		}

		public void finishDownload(DownloadNode n) {
		}

		public void errorDownload(DownloadNode n, String e) {
		}
	}
}
