/*
 * Checks that signing in makes the main screen fetch the video profile and act on it: it logs in
 * to IM, sets the video SDK user and points the meeting manager at the server. It also checks that
 * a notice pushed by the test server ends up as the stored unread count. The test object registers
 * itself on the default EventBus, so every LoginEvent posted during a test lands in imLogins.
 * setUp resets the shared server, the SDK user and the message manager before registering.
 * tearDown unregisters and destroys the activity that each test must have built into main.
 */
package com.zzzedu.app;

import static com.zzzedu.app.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.im.NDMessageManager;
import com.zalbezo.needs.base.imsdk.event.LoginEvent;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.easefun.polyvsdk.PolyvSDKClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** NDMainActivity's video-profile sync, and a push notice saving the unread count. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * EventBus delivers into this list from whatever thread posts; the tests read it only while
	 * waitUntil runs the looper.
	 */
	private final List<LoginEvent> imLogins = new ArrayList<>();
	/**
	 * Every test must assign this, because tearDown pauses, stops and destroys it without a null
	 * check.
	 */
	private ActivityController<NDMainActivity> main;

	/**
	 * EventBus finds this subscriber by its onEvent name once register(this) has run, so renaming
	 * it stops delivery.
	 */
	public void onEvent(LoginEvent e) {
		imLogins.add(e);
	}

	@Before
	public void setUp() {
		TestSupport.server();
		// Clearing the SDK user first means the later getUserId asserts can only pass if this
		// test's activity set the value.
		PolyvSDKClient.getInstance().setUserId(null);
		NDMessageManager.newInstance(ctx).disconnect(); // none left from an earlier test
		// Registering after the reset keeps events from the disconnect out of imLogins.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// Unregistering keeps this instance from collecting events posted during the next test.
		EventBus.getDefault().unregister(this);
		main.pause().stop().destroy();
	}

	@Test
	public void profileSetsUpVideoImAndMeetingThenPushNoticeIsCounted() throws Exception {
		TestSupport.login("student@zzzedu.com", "123456");
		main = Robolectric.buildActivity(NDMainActivity.class).setup();
		// The IM login answer comes from a background thread, so the test waits for the first
		// event rather than reading it at once.
		TestSupport.waitUntil(() -> !imLogins.isEmpty());
		// The test treats code 0 as a successful IM login.
		assertEquals(0, imLogins.get(0).code);
		assertEquals("1", NDSaveData.getUserInfo(Contants.IMUID, ctx));
		assertEquals("zzzedu", PolyvSDKClient.getInstance().getUserId());
		assertEquals(Contants.BASE_DOMAIN, field(MeetingManager.getInstance(), "serverUrl"));

		// the push server delivers a notice to user 1; NDMainActivity stores the count
		pushAndWait("3");
	}

	@Test
	public void touristGetsDefaultVideoSettingsAndNoticesAfterLogin() throws Exception {
		main = Robolectric.buildActivity(NDMainActivity.class).setup();
		// A tourist has no token, so the activity applies its default video settings; waiting on
		// that value shows the profile step has run.
		TestSupport.waitUntil(() -> "YOUR_POLYV_USER_ID".equals(PolyvSDKClient.getInstance().getUserId()));
		assertEquals("", NDSaveData.getUserInfo(Contants.IMUID, ctx));
		// With no login there is no IM user, so no LoginEvent may arrive.
		assertTrue(imLogins.isEmpty());

		// logging in from the settings tab brings the same main screen back to the front
		TestSupport.login("student@zzzedu.com", "123456");
		// Pausing and resuming stands for the activity coming back to the front, which is when it
		// picks up the new login and can receive pushes.
		main.pause().resume();
		pushAndWait("4");
	}

	private void pushAndWait(final String num) throws Exception {
		// TestSupport.server keeps the server object in the system properties, and the object may
		// come from another class loader, so its push field and method are reached by reflection.
		Object push = field(System.getProperties().get("zzzedu.test.server"), "push");
		push.getClass().getMethod("push", String.class, String.class).invoke(push, "1", "{\"num\":\"" + num + "\"}");
		// With num "3", the server pushes the body {"num":"3"} to user "1", and the wait ends once
		// message_num in the "setting" preferences reads "3".
		TestSupport.waitUntil(() -> num.equals(ctx.getSharedPreferences("setting", 0).getString("message_num", null)));
	}
}
