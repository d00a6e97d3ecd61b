/*
 * Opens the course list and my-courses screens with real intents under Robolectric, waits for
 * their rows to arrive from the test server, and taps rows to check which course the course screen
 * would open with. list builds the intent from key and value pairs of extras and runs the activity
 * through setup. tap clicks a row and reads the next started activity. listIn walks the view tree
 * to reach the my-courses list.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.NDCourseListActivity;
import com.zalbezo.needs.app.ui.NDMyCourseListActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.logic.Model.course;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course list (academy/category or recommended) and my courses; a tap opens the course. */
@RunWith(RobolectricTestRunner.class)
public class CourseListScreenTest {

	@Before
	public void setUp() {
		// There is no login here, so myCourses first sees the signed-out state before it signs in.
		TestSupport.server();
	}

	@Test
	public void courseLists() {
		// Academy 2 with category 21 lists two courses; each row is the title and the price joined
		// by four spaces, and row 0 opens course 3.
		Activity a = list(NDCourseListActivity.class, Contants.ACADEMY_ID, "2", Contants.CATEGORY_ID, "21",
				Contants.ACADEMY_NAME, "会计");
		ListView list = (ListView) a.findViewById(R.id.course_list);
		TestSupport.waitUntil(() -> list.getCount() == 2);
		assertEquals("财务会计    ¥99.00", list.getItemAtPosition(0));
		assertEquals("3", tap(a, list, 0));

		// With RECOMMENDED set, three courses are listed without an academy id; row 1 is the free
		// course 2.
		a = list(NDCourseListActivity.class, Contants.RECOMMENDED, "1", Contants.ACADEMY_NAME, "推荐课程");
		ListView recommended = (ListView) a.findViewById(R.id.course_list);
		TestSupport.waitUntil(() -> recommended.getCount() == 3);
		assertEquals("Web 前端基础    免费", recommended.getItemAtPosition(1));
		assertEquals("2", tap(a, recommended, 1));
	}

	@Test
	public void myCourses() {
		// Opened before any login and with an empty academy id, the screen shows only its empty
		// view asking the user to sign in.
		Activity a = list(NDMyCourseListActivity.class, Contants.ACADEMY_ID, "");
		TextView empty = (TextView) listIn(a.getWindow().getDecorView()).getEmptyView();
		TestSupport.waitUntil(() -> "请先登录".equals(empty.getText().toString()));

		TestSupport.login("student@zzzedu.com", "123456");
		// After login, academy 1 lists the two joined courses; row 1 opens course 5, and the close
		// button finishes the screen.
		Activity b = list(NDMyCourseListActivity.class, Contants.ACADEMY_ID, "1", Contants.ACADEMY_NAME, "信息工程学院");
		ListView joined = listIn(b.getWindow().getDecorView());
		TestSupport.waitUntil(() -> joined.getCount() == 2);
		assertEquals("Java 程序设计入门", ((TextView) joined.getChildAt(0)).getText().toString());
		assertEquals("5", tap(b, joined, 1));
		b.findViewById(R.id.my_course_list_close).performClick();
		assertTrue(b.isFinishing());
	}

	private static Activity list(Class<? extends Activity> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras must come as key and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Taps a row and returns the id of the course the course screen was opened with. */
	private static String tap(Activity a, ListView list, int row) {
		shadowOf(list).performItemClick(row);
		// getNextStartedActivity consumes the intent, so each tap is read once; a tap that starts
		// nothing gives null and fails on getComponent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowNeedActivity.class.getName(), i.getComponent().getClassName());
		return ((course) i.getSerializableExtra("course")).getId();
	}

	/** MyCourseFragment builds its views in code: find its list. */
	private static ListView listIn(android.view.View v) {
		// Depth-first in child order, ending at the first ListView found; a view that is neither a
		// ListView nor a ViewGroup skips the loop and yields null.
		for (int k = 0; !(v instanceof ListView) && v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			ListView found = listIn(((ViewGroup) v).getChildAt(k));
			if (found != null) {
				return found;
			}
		}
		return v instanceof ListView ? (ListView) v : null;
	}
}
