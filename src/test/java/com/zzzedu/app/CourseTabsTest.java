/*
 * Checks the four tabs under the course screen (introduction, chapters, notes and evaluations) and
 * the popups of its edit button, on screens opened through CourseScreenTest.open. AutoListView
 * lists wrap their rows in a header and a footer, so the row helpers shift by one; more taps the
 * footer to load the next page, and pull drags down to refresh. Server data is changed through the
 * server object by reflection, and Contants fields are swapped to an unreachable host or a missing
 * folder and then put back. Every tab loads asynchronously, so most checks poll with waitUntil.
 */
package com.zzzedu.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView.PinnedSectionListAdapter;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.app.utils.MD5;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.logic.Model.LessonEvaluation;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zalbezo.needs.logic.NDCourseImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The four tabs of the course screen and the edit button's popups. */
@RunWith(RobolectricTestRunner.class)
public class CourseTabsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login("student@zzzedu.com", "123456");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int rows(AutoListView list) {
		// The adapter count includes both the header and the footer, so an empty list gives 0.
		return list.getAdapter().getCount() - 2; // header and footer
	}

	/** The list shows that many rows and is neither refreshing nor loading. */
	private static boolean loaded(AutoListView list, int n) {
		return rows(list) == n && list.state == AutoListView.NONE;
	}

	private static Object row(AutoListView list, int i) {
		// Position 0 is the header, so row i is adapter item i + 1.
		return list.getAdapter().getItem(i + 1);
	}

	/** Adds a picture to the introduction of course 1 on the server and returns its address. */
	private static String picture() throws Exception {
		// The server is read from a system property and its seed reached by reflection; the first
		// seeded course is course 1, whose about HTML is extended in place so the next summary
		// carries the image.
		Object seed = TestSupport.field(System.getProperties().get("zzzedu.test.server"), "seed");
		Object course = ((List<?>) TestSupport.field(seed, "courses")).get(0);
		Field about = course.getClass().getDeclaredField("about");
		about.setAccessible(true);
		String img = "http://" + Contants.BASE_DOMAIN + "/media/img/about_1.png";
		about.set(course, about.get(course) + "<img src=\"" + img + "\">");
		return img;
	}

	@Test
	public void tabsLoadFromTheServer() throws Exception {
		picture();
		// VIDEO_PATH and BASE_DOMAIN are statics shared by every test, so both are put back before
		// the test ends.
		final String cache = Contants.VIDEO_PATH;
		Contants.VIDEO_PATH = cache + "/missing"; // the picture cannot be kept on disk
		final AtomicInteger added = new AtomicInteger();
		// Eight more evaluations join the three seeded ones, making eleven: ten on the first page
		// and one after more.
		for (int i = 0; i < 8; i++)
			new NDCourseImpl().course_lesson_review_add("1", "101", "4", "评价" + i, (r, d) -> added.incrementAndGet(), app);
		TestSupport.waitUntil(() -> added.get() == 8);
		final ShowNeedActivity a = CourseScreenTest.open("1");
		TestSupport.waitUntil(() -> "101".equals(a.getLessonId()));
		// introduction
		TestSupport.waitUntil(() -> "王明".equals(text(a.getWindow().getDecorView(), R.id.teacher_name)));
		View intro = a.getWindow().getDecorView();
		assertEquals("副教授", text(intro, R.id.teacher_job));
		assertTrue(text(intro, R.id.class_detail).contains("从零开始学习 Java 语言"));
		// chapters: chapter rows are the pinned headers, the current lesson is marked
		View chapters = a.findViewById(R.id.pinned_listview);
		PinnedSectionListAdapter ad = (PinnedSectionListAdapter) ((android.widget.ListView) chapters).getAdapter();
		// There are seven rows: chapter 1, its three lessons, chapter 2 and its two lessons, so
		// row 4 is the pinned header of chapter 2.
		assertEquals(7, ad.getCount());
		assertTrue(ad.isItemViewTypePinned(ad.getItemViewType(4)));
		assertFalse(ad.isItemViewTypePinned(ad.getItemViewType(5)));
		// Row 1 is lesson 101, the current lesson, so its play icon uses the pressed drawable,
		// while row 2 uses the normal one.
		View first = ad.getView(1, null, (ViewGroup) chapters);
		assertEquals(" 1-1 环境搭建", text(first, R.id.lesson_name));
		assertEquals(R.drawable.play_icon_pressed, shadowOf(first.findViewById(R.id.play_state).getBackground()).getCreatedFromResId());
		View second = ad.getView(2, null, (ViewGroup) chapters);
		assertEquals(R.drawable.play_icon_normal, shadowOf(second.findViewById(R.id.play_state).getBackground()).getCreatedFromResId());
		// notes of the current lesson, ten a page; more, then a pull refresh
		final AutoListView notes = (AutoListView) a.findViewById(R.id.note_list_view);
		TestSupport.waitUntil(() -> loaded(notes, 10) && "1".equals(((LessonNote) row(notes, 0)).getLessonNumber()));
		// the first page was asked twice (the tab opened before the lesson was known): let both answers land
		final long settled = System.currentTimeMillis() + 1500;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > settled);
		// More adds the last two notes of lesson 101, twelve in all; a pull refresh then brings
		// back only the first ten.
		more(notes);
		TestSupport.waitUntil(() -> loaded(notes, 12));
		assertEquals("1", ((LessonNote) row(notes, 11)).getLessonNumber());
		pull(notes);
		TestSupport.waitUntil(() -> loaded(notes, 10));
		assertEquals("1", ((LessonNote) row(notes, 9)).getLessonNumber()); // all of lesson 1-1
		final String host = Contants.BASE_DOMAIN;
		Contants.BASE_DOMAIN = "localhost:1"; // no answer: the refresh ends, the rows stay
		pull(notes);
		TestSupport.waitUntil(() -> loaded(notes, 10));
		// The host is restored before the next lesson is tapped, because that tap reloads the
		// notes.
		Contants.BASE_DOMAIN = host;
		PlayLessonTest.tapLesson(a, "103"); // a lesson without notes
		TestSupport.waitUntil(() -> loaded(notes, 0));
		// evaluations of the course, ten a page
		((ViewPager) a.findViewById(R.id.bottomviewpager)).setCurrentItem(3);
		TestSupport.waitUntil(() -> a.findViewById(R.id.evaluation_list_view) != null);
		final AutoListView evaluations = (AutoListView) a.findViewById(R.id.evaluation_list_view);
		TestSupport.waitUntil(() -> loaded(evaluations, 10));
		more(evaluations);
		TestSupport.waitUntil(() -> loaded(evaluations, 11));
		Contants.BASE_DOMAIN = "localhost:1";
		pull(evaluations);
		// The failed refresh keeps all eleven rows, including the one loaded by more.
		TestSupport.waitUntil(() -> loaded(evaluations, 11));
		Contants.BASE_DOMAIN = host;
		Contants.VIDEO_PATH = cache;
		// the system recreates the screen: the introduction shows the same course
		final ShowNeedActivity b = CourseScreenTest.controller.recreate().get();
		TestSupport.waitUntil(() -> "王明".equals(text(b.getWindow().getDecorView(), R.id.teacher_name)));
		CourseScreenTest.controller.pause(); // and the user leaves it
	}

	/** A picture file in the cache that cannot be read is left out of the introduction. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the real decoder: such a file gives no picture
	public void unreadableCachedPicture() throws Exception {
		// The file is named by the MD5 of the picture address under VIDEO_PATH; three bytes decode
		// to no image, yet the introduction text must still appear.
		File f = new File(Contants.VIDEO_PATH, MD5.getMD5(picture()));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		final ShowNeedActivity a = CourseScreenTest.open("1");
		TestSupport.waitUntil(() -> text(a.getWindow().getDecorView(), R.id.class_detail).contains("从零开始学习 Java 语言"));
	}

	@Test
	public void lockedLessonsAskForJoinOrLogin() {
		// Course 2 is not joined, so its first lesson is refused with a toast and no lesson
		// becomes current, while lesson 202 is free and plays.
		final ShowNeedActivity a = CourseScreenTest.open("2");
		TestSupport.waitUntil(() -> PlayLessonTest.chapters(a).getmChapterFragment().getmChapters() != null);
		PlayLessonTest.tapLesson(a, "201");
		assertEquals("请先报名课程!", ShadowToast.getTextOfLatestToast());
		assertNull(a.getLessonId());
		PlayLessonTest.tapLesson(a, "202"); // free
		assertEquals("202", a.getLessonId());
		// Course 4 has an application under review, so its lessons show that toast instead.
		final ShowNeedActivity b = CourseScreenTest.open("4");
		TestSupport.waitUntil(() -> PlayLessonTest.chapters(b).getmChapterFragment().getmChapters() != null);
		PlayLessonTest.tapLesson(b, "401");
		assertEquals("学习申请正在审核中", ShadowToast.getTextOfLatestToast());
		app.getSharedPreferences(Contants.USERINFO_FILE, 0).edit().clear().commit(); // signed out
		PlayLessonTest.tapLesson(a, "201");
		// Once the user info preferences are cleared, a locked lesson opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addNoteAndEvaluationFromTheEditButton() {
		final ShowNeedActivity a = CourseScreenTest.open("1");
		TestSupport.waitUntil(() -> "101".equals(a.getLessonId()));
		ViewPager pager = (ViewPager) a.findViewById(R.id.bottomviewpager);
		// Page 2 is the notes tab; the edit button adds to whichever tab is showing.
		pager.setCurrentItem(2);
		final AutoListView notes = (AutoListView) a.findViewById(R.id.note_list_view);
		TestSupport.waitUntil(() -> loaded(notes, 10));
		final ViewGroup note = edit(a);
		((EditText) note.getChildAt(0)).setText("我的新笔记");
		// The popup's first child is the text box; the new note appears as row 0 because notes are
		// listed newest first.
		submit(note);
		TestSupport.waitUntil(() -> "我的新笔记".equals(((LessonNote) row(notes, 0)).getContent()));

		pager.setCurrentItem(3);
		TestSupport.waitUntil(() -> a.findViewById(R.id.evaluation_list_view) != null);
		final AutoListView evaluations = (AutoListView) a.findViewById(R.id.evaluation_list_view);
		TestSupport.waitUntil(() -> loaded(evaluations, 3));
		ViewGroup review = edit(a);
		// An empty evaluation only produces a toast, and the same popup is then filled with a
		// rating and text.
		submit(review);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((RatingBar) review.getChildAt(0)).setRating(3);
		((EditText) review.getChildAt(1)).setText("讲得好");
		submit(review);
		TestSupport.waitUntil(() -> loaded(evaluations, 4));
		LessonEvaluation top = (LessonEvaluation) row(evaluations, 0);
		assertEquals("讲得好", top.getContent());
		// A rating of 3 comes back as the string "3".
		assertEquals("3", top.getRating());
	}

	/** Opens the add popup of the current tab and returns its content. */
	private static ViewGroup edit(ShowNeedActivity a) {
		// The edit button must be visible on the current tab before it is tapped.
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_buttom_edit).getVisibility());
		a.findViewById(R.id.video_buttom_edit).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ViewGroup) pop.getContentView();
	}

	private static void submit(ViewGroup popup) {
		// The last child of the popup is its button bar, and the bar's second child is the submit
		// button.
		ViewGroup bar = (ViewGroup) popup.getChildAt(popup.getChildCount() - 1);
		bar.getChildAt(1).performClick();
	}

	private static void more(AutoListView list) {
		ListAdapter ad = list.getAdapter();
		// The footer is the last adapter item; building its view and clicking it loads the next
		// page.
		ad.getView(ad.getCount() - 1, null, list).performClick(); // the footer
	}

	private static void pull(AutoListView list) {
		// A down, a 1000-pixel move and an up, all at one time stamp, form a downward drag long
		// enough to start a refresh in these tests.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}
}
