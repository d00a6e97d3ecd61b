/*
 * Tests for the login screen and the screens it opens. Each test builds activities with
 * Robolectric and drives them through the type, click and text helpers. Server replies arrive
 * asynchronously, so results are polled with waitUntil, while local checks are asserted at once.
 * next consumes the next started intent, checks its target class and returns it so that the opened
 * screen can be built from it.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zalbezo.needs.app.ui.ForgetPwdActivity;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.RegisterUser;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;


import org.junit.Before;
import static com.zzzedu.app.TestSupport.click;
import static com.zzzedu.app.TestSupport.text;
import static com.zzzedu.app.TestSupport.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// NDMainActivity.isExist is static, so it is cleared before every test.
		NDMainActivity.isExist = false;
	}

	@Test
	public void emailLogin() {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.but_login);
		// Empty fields are rejected before any network check.
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.user_name, "student@zzzedu.com");
		type(a, R.id.pass_word, "000000");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network stands for being offline. The original info is kept so it can be
		// restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.but_login);
		assertEquals(app.getString(R.string.httpisNull), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		click(a, R.id.but_login);
		// A wrong password gives a toast from the server and leaves the screen open.
		TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		type(a, R.id.pass_word, "123456");
		click(a, R.id.but_login);
		TestSupport.waitUntil(a::isFinishing);
		// A successful login stores a non-empty token and UID "1", broadcasts USER_LOGIN_ACTION
		// and opens the main screen.
		assertFalse(NDSaveData.getUserInfo(Contants.TOKEN, app).toString().isEmpty());
		assertEquals("1", NDSaveData.getUserInfo(Contants.UID, app));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Contants.USER_LOGIN_ACTION.equals(i.getAction())));
		next(a, NDMainActivity.class);
	}

	@Test
	public void touristClearBackForgotPasswordAndRegister() {
		// the tourist entry follows the server's config, read when the process starts
		Contants.isSupportTourist = false;
		// Restarting the manager re-reads the server config, which turns the flag back on.
		TestSupport.restartManager();
		TestSupport.waitUntil(() -> Contants.isSupportTourist);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tourist).getVisibility());
		click(a, R.id.tourist);
		next(a, NDMainActivity.class);
		assertTrue(a.isFinishing());

		// A fresh login screen, because the first one finished.
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.user_name, "x");
		// The clear button appears once the user name has text, and clearing it sets the button to
		// GONE.
		assertEquals(View.VISIBLE, a.findViewById(R.id.clearbtn).getVisibility());
		click(a, R.id.clearbtn);
		assertEquals("", text(a, R.id.user_name));
		assertEquals(View.GONE, a.findViewById(R.id.clearbtn).getVisibility());

		click(a, R.id.frogettext);
		final Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class, next(a, ForgetPwdActivity.class)).setup().get();
		type(forget, R.id.forget_email, "nobody@zzzedu.com");
		click(forget, R.id.forget_submit);
		// An unregistered email gets a toast. A registered one gets the result text on the screen.
		TestSupport.waitUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.forget_email, "student@zzzedu.com");
		click(forget, R.id.forget_submit);
		TestSupport.waitUntil(() -> text(forget, R.id.forget_result).equals("新密码已发送到您的邮箱，请查收"));

		click(a, R.id.regist);
		final Activity reg = Robolectric.buildActivity(RegisterUser.class, next(a, RegisterUser.class)).setup().get();
		type(reg, R.id.register_email, "new@zzzedu.com");
		type(reg, R.id.register_nickname, "新人");
		type(reg, R.id.register_password, "abcdef");
		type(reg, R.id.register_repassword, "abcdeg");
		click(reg, R.id.register_submit);
		// A mismatched repeat password is caught locally and synchronously, with no wait needed.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_repassword, "abcdef");
		click(reg, R.id.register_submit);
		TestSupport.waitUntil(reg::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// Registration stores the new nickname.
		assertEquals("新人", NDSaveData.getUserInfo(Contants.NICKNAME, app));

		click(a, R.id.back_to_main);
		assertTrue(a.isFinishing());
	}

	private static Intent next(Activity a, Class<?> screen) {
		// getNextStartedActivity consumes the intent, so each call sees the following start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
