/*
 * Tests for playing lessons of course 1 on ShowNeedActivity, opened through CourseScreenTest.open.
 * The static helpers find lessons among the chapter rows, tap them by their index in that list and
 * report which lesson is playing. pass advances only the main looper's clock, while waitUntil is
 * used for work done off it. The first test covers the quota rule, the mobile-data prompt and the
 * ppt page. The second covers the quota report, the player controls, full screen, the section and
 * resolution popups, and the end of a video.
 */
package com.zzzedu.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.zalbezo.needs.app.ui.OnLinePolyVideoPlayFragment;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.UrlPage;
import com.zalbezo.needs.app.view.PlaceholderFragment;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.db.DBCommon;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playing a lesson of course 1 (quota rule, network, ppt, quota update, player controls). */
@RunWith(RobolectricTestRunner.class)
public class PlayLessonTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login("student@zzzedu.com", "123456");
	}

	static void pass(long ms) {
		// Advances the main looper's clock by ms, running everything due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static lesson lesson(ShowNeedActivity a, String id) {
		// Chapter rows mix lessons with other objects, so only lesson rows are compared by id.
		// null means no match.
		for (Object o : chapters(a).getmChapterFragment().getmChapters())
			if (o instanceof lesson && ((lesson) o).getId().equals(id)) return (lesson) o;
		return null;
	}

	static PlaceholderFragment chapters(ShowNeedActivity a) {
		return (PlaceholderFragment) a.getSupportFragmentManager().findFragmentById(R.id.play_bt);
	}

	static void tapLesson(ShowNeedActivity a, String id) {
		List<Object> rows = chapters(a).getmChapterFragment().getmChapters();
		ListView list = (ListView) a.findViewById(R.id.pinned_listview);
		// The position is the lesson's index in the rows list, which is taken to match the list
		// view's positions.
		list.performItemClick(null, rows.indexOf(lesson(a, id)), 0);
		pass(200);
	}

	static String playing(ShowNeedActivity a) {
		OnLinePolyVideoPlayFragment f = a.getmVideoFragment();
		// null means nothing is playing, which the pause and replay checks rely on.
		return f.isPlaying() ? f.getmCurrentSection().getId() : null;
	}

	@Test
	public void quotaRuleNetworkAndPpt() {
		final ShowNeedActivity a = CourseScreenTest.open("1");
		TestSupport.waitUntil(() -> "101".equals(a.getLessonId()));
		// mobile data: the first lesson asks before it plays
		ShadowDialog.getLatestDialog().findViewById(R.id.continue_tv).performClick();
		pass(200);
		assertEquals("101", playing(a));
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		tapLesson(a, "104"); // lessonQ 0 on a limited course
		// A limited lesson with no plays left is refused with a toast, and 101 keeps playing.
		assertEquals("抱歉,本节播放次数已用完!", ShadowToast.getTextOfLatestToast());
		assertEquals("101", playing(a));
		lesson(a, "104").setCourseQ("0"); // an unlimited course plays
		tapLesson(a, "104");
		assertEquals("104", playing(a));
		lesson(a, "102").setLessonQ("0"); // a free lesson plays
		tapLesson(a, "102");
		assertEquals("102", playing(a));
		// Lesson 103 opens a UrlPage with two page URLs instead of playing.
		tapLesson(a, "103");
		Intent ppt = shadowOf(a).getNextStartedActivity();
		assertEquals(UrlPage.class.getName(), ppt.getComponent().getClassName());
		assertEquals(2, ppt.getStringArrayListExtra("url").size());
		UrlPage pages = Robolectric.buildActivity(UrlPage.class, ppt).setup().get();
		// The page's loaded HTML refers to the second image of lesson 103.
		assertTrue(shadowOf((WebView) pages.findViewById(R.id.url_page_web)).getLastLoadDataWithBaseURL().data.contains("/media/ppt/103_2.png"));
	}

	@Test
	public void quotaUpdateAndPlayerControls() throws Exception {
		// A download row with quotas 2 and 2 for lesson 101 exists beforehand, so the quota update
		// has a stored row to change.
		ContentValues row = new ContentValues();
		row.put("sectionId", "101");
		row.put("courseId", "1");
		row.put("fileSize", "100");
		row.put("downloadSize", "10");
		row.put("courseQ", 2);
		row.put("lessonQ", 2);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, row);
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		final ShowNeedActivity a = CourseScreenTest.open("1");
		TestSupport.waitUntil(() -> "101".equals(a.getLessonId()));
		pass(200);
		assertEquals("101", playing(a));
		// after a tenth of the video (6 s) the start is reported and the new quotas come back
		TestSupport.waitUntil(() -> "1".equals(lesson(a, "101").getLessonQ()));
		assertEquals("1", lesson(a, "101").getCourseQ());
		Cursor c = a.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				new String[] { "courseQ", "lessonQ" }, "sectionId=?", new String[] { "101" }, null);
		assertTrue(c.moveToFirst());
		// Column 1 is lessonQ, which the report has lowered from 2 to 1.
		assertEquals(1, c.getInt(1));
		c.close();
		// pause, play, seek
		a.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertNull(playing(a));
		a.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertEquals("101", playing(a));
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(500);
		// The listener is driven by hand in the order a touch produces: start, change, stop.
		l.onProgressChanged(bar, 500, true);
		l.onStopTrackingTouch(bar);
		pass(10);
		IjkVideoView video = (IjkVideoView) a.findViewById(R.id.videoview);
		// The 6 s tenth implies a 60 s video, so progress 500 lands at 30000 ms, half way, within
		// 100 ms.
		assertEquals(30000, video.getCurrentPosition(), 100);
		// end of the video, next lesson
		pass(31000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.next_or_replay_or_back).getVisibility());
		a.findViewById(R.id.play_next).performClick();
		pass(200);
		assertEquals("102", playing(a));
		// the next lesson is not reported before its own tenth
		final long later = System.currentTimeMillis() + 1500;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > later);
		assertEquals("2", lesson(a, "102").getLessonQ());
		// full screen, section list, resolution
		a.findViewById(R.id.full_screen).performClick();
		pass(10);
		assertTrue(a.getmVideoFragment().getIsFullScreen());
		a.findViewById(R.id.section_list).performClick();
		// The section list is the first child of the popup's content view.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sections = (ListView) ((ViewGroup) pop.getContentView()).getChildAt(0);
		sections.performItemClick(null, chapters(a).getmChapterFragment().getmChapters().indexOf(lesson(a, "105")), 0);
		pass(200);
		assertEquals("105", playing(a));
		a.findViewById(R.id.ratio_list).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup ratios = (ViewGroup) pop.getContentView();
		// Three resolution choices. The second labels the button and sets the video level to 2.
		assertEquals(3, ratios.getChildCount());
		ratios.getChildAt(1).performClick();
		assertEquals("高清", ((TextView) a.findViewById(R.id.ratio_list)).getText().toString());
		assertEquals(2, video.getLevel());
		// replay after the end
		pass(61000);
		assertNull(playing(a));
		a.findViewById(R.id.play_replay).performClick();
		pass(200);
		assertEquals("105", playing(a));
	}
}
