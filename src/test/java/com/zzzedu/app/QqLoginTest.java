/*
 * Drives the QQ button of a fresh LoginActivity against the test server. It checks that the login
 * flag is set, a success toast and a QQ nickname appear, a new account with a server-issued token
 * is created, and NDMainActivity is started. A second LoginActivity in the same application then
 * signs in again, and the stored uid must not change.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zalbezo.needs.app.AppContext;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The QQ button signs in through NDLogin and user_snslogin_callback and ends like an email login. */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

	@Test
	public void qqButtonEndsLoggedIn() {
		TestSupport.server();
		// The flag is static and outlives earlier tests, so it is cleared to make the later
		// assertTrue prove this login set it.
		AppContext.login = false;
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_login).performClick();
		// The activity finishes only after the background login answer has been handled, so
		// finishing marks completion.
		TestSupport.waitUntil(() -> login.isFinishing());

		Context ctx = login.getApplicationContext();
		String uid = NDSaveData.getUserInfo(Contants.UID, ctx).toString();
		assertTrue(AppContext.login);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(NDSaveData.getUserInfo(Contants.NICKNAME, ctx).toString().startsWith("QQ用户"));
		// a new account, not one of the seed users, with the server's token (not the platform's)
		assertTrue(Integer.parseInt(uid) > 3);
		assertTrue(!NDSaveData.getUserInfo(Contants.TOKEN, ctx).toString().startsWith("token_qq"));
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(NDMainActivity.class.getName(), main.getComponent().getClassName());

		// the same QQ identity signs in to the same account again
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.qq_login).performClick();
		TestSupport.waitUntil(() -> again.isFinishing());
		assertEquals(uid, NDSaveData.getUserInfo(Contants.UID, ctx).toString());
	}
}
