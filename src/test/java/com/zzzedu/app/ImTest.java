/*
 * Checks that IMSdkManager reports each step through EventBus events by registering the test
 * itself as a subscriber whose onEvent collects every event posted. Logins and sends complete
 * asynchronously, so next polls the collected events for the first one of a given type and removes
 * it. Removing it lets each later call of next wait for the following event of that type. The
 * single test depends on order: two sign-ins leave the second user current, errors arrive with
 * code 1 and the SDK's text, and a group send after logOut fails.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbezo.needs.base.imsdk.IMSdkManager;
import com.zalbezo.needs.base.imsdk.event.GroupTextMessageEvent;
import com.zalbezo.needs.base.imsdk.event.LoginEvent;
import com.zalbezo.needs.base.imsdk.event.ReceiveTextEvent;
import com.zalbezo.needs.base.imsdk.event.SendGroupActionEvent;
import com.zalbezo.needs.base.imsdk.event.SendIMActionEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** IMSdkManager's init, login, texts, group texts, member list and logout post their events. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

	/**
	 * Filled by onEvent and drained by next; tearDown unregisters so the shared default bus stops
	 * delivering to this instance.
	 */
	private final List<Object> events = new ArrayList<>();
	private final IMSdkManager im = IMSdkManager.getInstance();
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The parameter type is Object, so every event posted on the bus is collected.
	 */
	public void onEvent(Object e) {
		events.add(e);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void loginTextGroupTextAndLogout() {
		TestSupport.server();
		// Registering before the first sign-in means its login event is not missed.
		EventBus.getDefault().register(this);
		signIn("im-a", "pa");
		signIn("im-b", "pb"); // im-b is now the current user

		im.sendIMText("你好", "im-a");
		assertEquals(0, next(SendIMActionEvent.class).code);
		// The text is sent by the current user, im-b, so the receive event names im-b as sender,
		// and a toast shows the text.
		ReceiveTextEvent text = next(ReceiveTextEvent.class);
		assertEquals("你好", text.text);
		assertEquals("im-b", text.fromCustomUserID);
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		im.sendGroupText("大家好", "5001");
		assertEquals(0, next(SendGroupActionEvent.class).code);
		GroupTextMessageEvent group = next(GroupTextMessageEvent.class);
		assertEquals("大家好", group.text);
		assertEquals("5001", group.groupID);
		assertEquals("im-b", group.fromCustomUserID);
		assertTrue(im.getMemberList("5001").containsAll(java.util.Arrays.asList("im-a", "im-b")));

		// errors come back as code 1 with the SDK's text
		im.sendIMText("在吗", "im-nobody");
		SendIMActionEvent failed = next(SendIMActionEvent.class);
		assertEquals(1, failed.code);
		assertEquals("Timeout", failed.text);
		// Re-initialising with a bad password makes the next login event carry code 1.
		im.initIMSdk(ctx, "zzzedu", "im-a", "wrong");
		im.loginIM();
		LoginEvent wrong = next(LoginEvent.class);
		assertEquals(1, wrong.code);
		assertEquals("Wrong Password", wrong.text);

		im.logOut();
		im.sendGroupText("还在吗", "5001");
		assertEquals(1, next(SendGroupActionEvent.class).code);
	}

	private void signIn(String user, String password) {
		im.initIMSdk(ctx, "zzzedu", user, password);
		im.loginIM();
		assertEquals(0, next(LoginEvent.class).code);
	}

	/** Waits for the next event of that type and takes it. */
	private <T> T next(final Class<T> type) {
		TestSupport.waitUntil(() -> find(type) != null);
		T e = find(type);
		// Removing the event means a second call of next for the same type waits for a newer event
		// instead of returning this one again.
		events.remove(e);
		return e;
	}

	/**
	 * Returns the earliest matching event, since events are appended in arrival order.
	 */
	private <T> T find(Class<T> type) {
		for (Object e : events) {
			if (type.isInstance(e)) {
				return type.cast(e);
			}
		}
		return null;
	}
}
