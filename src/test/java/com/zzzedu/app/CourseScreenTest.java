/*
 * Drives ShowNeedActivity, the course screen, with a student signed in. open fetches the course
 * list from the test server, picks the course by id and starts the screen with it as the
 * serialized "course" extra. It keeps the ActivityController in a static field so other tests can
 * recreate the screen or change its configuration. The tests check the price and join state shown,
 * joining a free course and the application dialog of a paid one, sharing, the materials link,
 * positions saved on back, and the switch to full screen when the device turns during playback.
 * Server answers arrive asynchronously and are awaited with TestSupport.waitUntil, while
 * PlayLessonTest helpers tap lessons and advance playback.
 */
package com.zzzedu.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDCourseImpl;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The course screen ShowNeedActivity opened as WebIntf.showcourseDetail does. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreenTest {

	/**
	 * This is static so CourseTabsTest can reach the controller of the last screen opened; every
	 * open replaces it.
	 */
	static ActivityController<ShowNeedActivity> controller;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login("student@zzzedu.com", "123456");
	}

	/** Opens the course of that id as the server lists it for the signed-in user. */
	static ShowNeedActivity open(String id) {
		// The callback can run on another thread, so the list is handed over through an
		// AtomicReference and polled until it is set.
		final AtomicReference<ArrayList<course>> list = new AtomicReference<>();
		new NDCourseImpl().course_list("", "", "", (r, d) -> list.set(d), RuntimeEnvironment.getApplication());
		TestSupport.waitUntil(() -> list.get() != null);
		Bundle b = new Bundle();
		// If no course has that id, the bundle stays empty and the intent carries no course extra.
		for (course c : list.get()) if (c.getId().equals(id)) b.putSerializable("course", c);
		controller = Robolectric.buildActivity(ShowNeedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowNeedActivity.class).putExtras(b)).setup();
		return controller.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The lesson the server holds as the last one studied in course 1 ("" for none). */
	private String lastLesson() {
		final AtomicReference<String> last = new AtomicReference<>();
		// A null answer, as when nothing has been saved yet, is turned into "" so the poll below,
		// which waits for non-null, still ends.
		new NDCourseImpl().my_course_lesson_position_last("1", (r, d) -> last.set(d == null ? "" : d.getId()), app);
		TestSupport.waitUntil(() -> last.get() != null);
		return last.get();
	}

	@Test
	public void openShowsPriceJoinStateAndLastLesson() {
		final AtomicReference<Object> saved = new AtomicReference<>();
		// A position in lesson 105 is saved before the screen opens, so the screen must make 105
		// the current lesson once its last-position call answers.
		new NDCourseImpl().my_course_lesson_position_update("1", "105", "5", "", (r, d) -> saved.set(r), app);
		TestSupport.waitUntil(() -> saved.get() != null);
		final ShowNeedActivity a = open("1");
		assertEquals("Java 程序设计入门", text(a, R.id.show_needs_title));
		// Course 1 is free and joined, so the user tools show and the class info stays hidden;
		// paid course 3 shows the reverse, with a full-width yen price and the join button.
		assertEquals("免费", text(a, R.id.course_price));
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_tools).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.class_info).getVisibility());
		TestSupport.waitUntil(() -> "105".equals(a.getLessonId()));

		ShowNeedActivity paid = open("3");
		assertEquals("￥99.00", text(paid, R.id.course_price));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.class_info).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.user_tools).getVisibility());
		assertEquals("加入学习", text(paid, R.id.course_join));
		// Course 4 already has an application pending, so its button shows the approval state.
		assertEquals("正在审批", text(open("4"), R.id.course_join));
	}

	@Test
	public void joinFreeAndApplyForPaid() {
		final ShowNeedActivity a = open("2");
		// Joining a free course switches the tools in place, without reopening the screen.
		a.findViewById(R.id.course_join).performClick();
		TestSupport.waitUntil(() -> a.findViewById(R.id.user_tools).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.class_info).getVisibility());
		// the chapter list is loaded again as joined: its first lesson becomes the current one
		TestSupport.waitUntil(() -> "201".equals(a.getLessonId()));
		// Back after a join gives RESULT_OK with hasChange true.
		a.findViewById(R.id.bottom_bar_back_normal).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("hasChange", false));

		final ShowNeedActivity p = open("3");
		p.findViewById(R.id.course_join).performClick();
		// The apply dialog is prefilled with the user's nickname. Each press of continue checks
		// the name before the mobile number and shows one error at a time, so the fields are fixed
		// one after another; "12345" fails the format check.
		Dialog d = ShadowDialog.getLatestDialog();
		EditText name = (EditText) d.findViewById(R.id.etname), mobile = (EditText) d.findViewById(R.id.etmobilenum);
		assertEquals("学生甲", name.getText().toString());
		name.setText("");
		d.findViewById(R.id.continue_tv).performClick();
		assertEquals("请填写姓名", name.getError().toString());
		name.setText("张三");
		d.findViewById(R.id.continue_tv).performClick();
		assertEquals("请填写手机号码", mobile.getError().toString());
		mobile.setText("12345");
		d.findViewById(R.id.continue_tv).performClick();
		assertEquals("手机号码格式不正确", mobile.getError().toString());
		mobile.setText("13800000001");
		d.findViewById(R.id.continue_tv).performClick();
		// A valid form closes the dialog and changes the button; a second tap only shows a toast
		// that the application is under review.
		TestSupport.waitUntil(() -> !d.isShowing());
		assertEquals("申请审核中", text(p, R.id.course_join));
		p.findViewById(R.id.course_join).performClick();
		assertEquals("学习申请正在审核中", ShadowToast.getTextOfLatestToast());
		// the server keeps the application
		assertEquals("正在审批", text(open("3"), R.id.course_join));
	}

	@Test
	public void shareMaterialsAndBackSavesPosition() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		final ShowNeedActivity a = open("1");
		TestSupport.waitUntil(() -> "101".equals(a.getLessonId()));
		a.findViewById(R.id.share_icon_normal).performClick();
		// The first entry of the share popup is tapped, and the popup has closed by the time
		// sharing reports success.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) share.getContentView()).getChildAt(0).performClick();
		TestSupport.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isShowing());

		a.findViewById(R.id.show_materials).performClick();
		Intent annex = shadowOf(a).getNextStartedActivity();
		assertEquals(NDShowHtmlActivity.class.getName(), annex.getComponent().getClassName());
		assertEquals("showCourseAnnex", annex.getStringExtra("router"));
		assertTrue(annex.getStringExtra("json").contains("\"lessonId\":\"101\""));

		// Opening the course saves nothing, so the server has no last lesson yet; moving from
		// lesson 101 to 105 saves 101, and back saves 105.
		assertEquals("", lastLesson());
		// leaving a lesson saves its position
		PlayLessonTest.tapLesson(a, "105");
		TestSupport.waitUntil(() -> "101".equals(lastLesson()));
		// Lets 5000 ms of playback run so lesson 105 is playing when back is pressed.
		PlayLessonTest.pass(5000);
		assertEquals("105", PlayLessonTest.playing(a));
		// Back outside full screen finishes with RESULT_OK and hasChange false, since nothing was
		// joined, and records chapter 2, lesson 2 (lesson 105) as the course's last place.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("hasChange", true));
		assertEquals("2", a.getmCourse().getIlastChapter());
		assertEquals("2", a.getmCourse().getIlastLesson());
		TestSupport.waitUntil(() -> "105".equals(lastLesson()));
		// a later lesson of an earlier chapter does not move the course's last lesson (2/1)
		final AtomicReference<Object> saved = new AtomicReference<>();
		new NDCourseImpl().my_course_lesson_position_update("1", "104", "5", "", (r, d) -> saved.set(r), app);
		TestSupport.waitUntil(() -> saved.get() != null);
		// The screen reopens with 104 saved, and the test also waits for the chapter rows, because
		// tapping a lesson needs them.
		final ShowNeedActivity b = open("1");
		TestSupport.waitUntil(() -> "104".equals(b.getLessonId())
				&& PlayLessonTest.chapters(b).getmChapterFragment().getmChapters() != null);
		PlayLessonTest.tapLesson(b, "102");
		assertEquals("102", PlayLessonTest.playing(b));
		b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("2", b.getmCourse().getIlastChapter());
		assertEquals("1", b.getmCourse().getIlastLesson());
	}

	@Test
	public void orientationFollowsTheSensorWhilePlaying() throws Exception {
		// Auto-rotation is switched on and an accelerometer is registered so the screen has a
		// sensor to follow.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(acc);
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		final ShowNeedActivity a = open("1");
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		TestSupport.waitUntil(() -> "101".equals(a.getLessonId()));
		PlayLessonTest.pass(200);
		// While the video is paused, a sideways reading (9.8 on x) leaves the screen in portrait;
		// once play resumes, the same reading turns it to landscape and hides the top bar.
		a.findViewById(R.id.mediacontroller_play_pause).performClick();
		float[] side = { 9.8f, 0, 0 };
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(side).build());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		a.findViewById(R.id.mediacontroller_play_pause).performClick();
		PlayLessonTest.pass(200);
		Thread.sleep(150); // the handler takes one event per 100 ms
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(side).build());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(View.GONE, a.findViewById(R.id.show_needs_top).getVisibility());
		// Requesting an orientation does not change the configuration on its own here, so the
		// landscape change is delivered through the controller; the video fragment goes full
		// screen only after that.
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		PlayLessonTest.pass(10);
		assertTrue(a.getmVideoFragment().getIsFullScreen());
		// back in full screen only leaves full screen
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		PlayLessonTest.pass(10);
		assertFalse(a.isFinishing());
		assertFalse(a.getmVideoFragment().getIsFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_needs_top).getVisibility());
	}
}
