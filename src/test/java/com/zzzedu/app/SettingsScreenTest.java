/*
 * Drives the settings tab of NDMainActivity and checks where each row leads. Logged out, the rows
 * lead to LoginActivity. Logged in, the test checks the user info display, notes, downloads,
 * about, feedback, the update check and logout. openMyTab builds the activity and switches tabs,
 * open clicks a row and returns the intent it started, and the test then feeds results back
 * through shadowOf(main).receiveResult as the system would. The download quota refresh is checked
 * straight in the content provider through lessonQ.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.AboutActivity;
import com.zalbezo.needs.app.ui.FeedBackActivity;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDDownloadActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.NDMyNoteActivity;
import com.zalbezo.needs.app.ui.UserInfo;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.im.NDMessageManager;
import com.zalbezo.needs.logic.db.DBCommon.DownloadColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings ("my") tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private Application app;
	private NDMainActivity main;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// These static flags persist across tests in the same JVM, so each test starts from the
		// same non-tourist, not-yet-shown state.
		NDMainActivity.isExist = false;
		Contants.isSupportTourist = false;
	}

	@Test
	public void loggedOutRowsOpenLogin() {
		openMyTab();
		assertEquals("登录", text(R.id.logout_label));
		assertEquals(View.GONE, main.findViewById(R.id.usermessage).getVisibility());
		open(R.id.logout_layout, LoginActivity.class);
		open(R.id.my_note_layout, LoginActivity.class);
		open(R.id.my_down_load_layout, LoginActivity.class);
	}

	@Test
	public void loggedInRowsAndLogout() {
		TestSupport.login("student@zzzedu.com", "123456");
		// a downloaded paid lesson with stale quotas (the server has 2/2 for lesson 101)
		ContentValues row = new ContentValues();
		row.put(DownloadColumns.COURSEID, 1);
		row.put(DownloadColumns.SECTIONID, 101);
		row.put(DownloadColumns.FREE, 0);
		row.put(DownloadColumns.COURSEQYO, 9);
		row.put(DownloadColumns.LESSONQTO, 9);
		// The row goes in through the content resolver so the refresh triggered later works on the
		// same table that lessonQ reads.
		app.getContentResolver().insert(DownloadColumns.CONTENT_URI_DOWNLOADINFO, row);
		openMyTab();
		assertEquals("学生甲", text(R.id.nickname_tv));
		assertEquals(NDSaveData.getUserInfo(Contants.PIC, app),
				((NDImageView) main.findViewById(R.id.headimage)).getImageURL());
		assertEquals("退出当前账号", text(R.id.logout_label));

		open(R.id.usermessage, UserInfo.class);
		open(R.id.my_note_layout, NDMyNoteActivity.class);
		Intent downloads = open(R.id.my_down_load_layout, NDDownloadActivity.class);
		// Returning RESULT_OK from the download screen makes the main screen refresh quotas, so
		// lesson 101's LESSONQTO goes from the inserted 9 to the server's 2.
		shadowOf(main).receiveResult(downloads, Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> lessonQ(101) == 2);

		// The about screen is built from the very intent the row started, so it sees the same
		// extras.
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, open(R.id.about_layout, AboutActivity.class)).setup().get();
		assertEquals("版本 1.0", ((TextView) aboutScreen.findViewById(R.id.about_version)).getText().toString());

		Intent feedback = open(R.id.feedback_layout, FeedBackActivity.class);
		Activity fb = Robolectric.buildActivity(FeedBackActivity.class, feedback).setup().get();
		((EditText) fb.findViewById(R.id.feedback_content)).setText("很好用");
		fb.findViewById(R.id.feedback_submit).performClick();
		// The submit answer arrives from a background thread, so the test waits for the screen to
		// finish before reading its result code.
		TestSupport.waitUntil(fb::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
		// The feedback screen's result is handed back to the main screen, and the toast checked
		// next is shown in reply to it.
		shadowOf(main).receiveResult(feedback, Activity.RESULT_OK, null);
		assertEquals("反馈提交成功，感谢参与！", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.update_layout).performClick();
		TestSupport.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// The manager instance is taken before logout so assertNotSame can show that logout
		// replaced it.
		NDMessageManager messages = NDMessageManager.newInstance(main);
		open(R.id.logout_layout, LoginActivity.class);
		assertEquals("", NDSaveData.getUserInfo(Contants.UID, app));
		assertEquals("", NDSaveData.getUserInfo(Contants.TOKEN, app));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Contants.USER_LOGOUT_ACTION.equals(i.getAction())));
		assertTrue(main.isFinishing());
		assertNotSame(messages, NDMessageManager.newInstance(main));
	}

	private void openMyTab() {
		main = Robolectric.buildActivity(NDMainActivity.class).setup().get();
		main.findViewById(R.id.tabbutton_my).performClick();
		// Idling runs the UI work the tab click posted, so the rows read afterwards show the tab's
		// content.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a row and checks that the next started activity is the expected screen. If the click
	 * started nothing, getNextStartedActivity returns null and the test fails on i.getComponent().
	 */
	private Intent open(int row, Class<?> screen) {
		main.findViewById(row).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int lessonQ(int lessonId) {
		// The cursor is closed by try-with-resources even when the assert caller fails.
		try (Cursor c = app.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				new String[] { DownloadColumns.LESSONQTO }, DownloadColumns.SECTIONID + "=?",
				new String[] { "" + lessonId }, null)) {
			// Returns -1 when no row has that SECTIONID, so a missing row never equals a real
			// quota.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}
}
