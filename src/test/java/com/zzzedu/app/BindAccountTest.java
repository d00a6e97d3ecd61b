/*
 * Drives the email and mobile bind screens as a user would. setUp logs in and opens UserInfo. Each
 * test clicks a row, builds the bind activity from the intent UserInfo asked for, checks the
 * validation toasts and submits. It then hands the bind screen's result back to UserInfo to check
 * that the new value is shown and stored. The mobile tests also run the SMS resend countdown and
 * check that starting a new countdown cancels the running Timer.
 */
package com.zzzedu.app;

import static com.zzzedu.app.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.BindUserEmail;
import com.zalbezo.needs.app.ui.BindUserMobile;
import com.zalbezo.needs.app.ui.UserInfo;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import static com.zzzedu.app.TestSupport.click;
import static com.zzzedu.app.TestSupport.text;
import static com.zzzedu.app.TestSupport.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding an email and a mobile number from the user info screen. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

	private Application app;
	private UserInfo info;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		TestSupport.login("student@zzzedu.com", "123456");
		info = Robolectric.buildActivity(UserInfo.class).setup().get();
	}

	@Test
	public void bindEmail() {
		Intent open = open(R.id.user_info_email_row);
		final Activity bind = Robolectric.buildActivity(BindUserEmail.class, open).setup().get();
		// Nothing has been typed yet, so the screen refuses before sending any request.
		click(bind, R.id.change_ok);
		assertEquals("请您输入完整！", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.email, "new@zzzedu.com");
		type(bind, R.id.password, "abcdef");
		// The passwords differ only in the last letter, which is enough for the screen to refuse
		// them.
		type(bind, R.id.repassword, "abcdeg");
		click(bind, R.id.change_ok);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.repassword, "abcdef");
		click(bind, R.id.change_ok);
		// The screen finishes itself once the server accepts the bind; waitUntil covers the delay
		// of the request.
		TestSupport.waitUntil(bind::isFinishing);
		assertEquals("new@zzzedu.com", NDSaveData.getUserInfo(Contants.EMAIL, app));
		returnTo(open, bind);
		assertEquals("new@zzzedu.com", text(info, R.id.user_info_email));
	}

	@Test
	public void bindMobile() throws Exception {
		Intent open = open(R.id.user_info_mobile_row);
		final Activity bind = Robolectric.buildActivity(BindUserMobile.class, open).setup().get();
		click(bind, R.id.next_1);
		assertEquals("请您输入手机号码！", ShadowToast.getTextOfLatestToast());
		// Five digits fail the format check, not the empty check.
		type(bind, R.id.mobileNum, "12345");
		click(bind, R.id.next_1);
		assertEquals("请您输入正确手机格式！", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.mobileNum, "13912345678");
		click(bind, R.id.next_1);
		// A confirm dialog repeats the number before any code is asked for.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.tv_dialog_hint)).getText().toString().contains("13912345678"));
		confirm.findViewById(R.id.btn_dialog_ok).performClick();
		TestSupport.waitUntil(() -> bind.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
		// Step 2 shows the number with a "+86" prefix and two spaces.
		assertEquals("+86  13912345678", text(bind, R.id.sure_phone));
		assertFalse(confirm.isShowing());
		TestSupport.waitUntil(() -> text(bind, R.id.btn_text).equals("59秒后重新获取"));
		// the countdown runs on a real Timer: hand its last tick (0) to the screen instead of waiting a minute
		((Handler) field(bind, "handler")).sendEmptyMessage(0);
		TestSupport.waitUntil(() -> text(bind, R.id.btn_text).equals("点击重新获取"));
		// With the countdown ended, the resend button asks again and the count starts over.
		click(bind, R.id.sms_captcha_btn);
		TestSupport.waitUntil(() -> text(bind, R.id.btn_text).equals("59秒后重新获取"));

		click(bind, R.id.next_2);
		assertEquals("请填写短信验证码!", ShadowToast.getTextOfLatestToast());
		String code = smsCode();
		// Picks a code sure to differ from the real one: 222222 when the real code is 111111,
		// otherwise 111111.
		type(bind, R.id.sms_authcode, code.equals("111111") ? "222222" : "111111");
		click(bind, R.id.next_2);
		// Polled, since the refusal comes from the server after the request.
		TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.sms_authcode, code);
		click(bind, R.id.next_2);
		TestSupport.waitUntil(bind::isFinishing);
		returnTo(open, bind);
		assertEquals("13912345678", text(info, R.id.user_info_mobile));
		assertEquals("13912345678", NDSaveData.getUserInfo(Contants.MOBILE, app));
	}

	@Test
	public void aNewCountdownStopsTheRunningOne() throws Exception {
		Activity bind = Robolectric.buildActivity(BindUserMobile.class, open(R.id.user_info_mobile_row)).setup().get();
		askCode(bind, "13912345678");
		// Kept so the test can check later that asking for a second number cancels it.
		Timer first = (Timer) field(bind, "timer");
		click(bind, R.id.back_to_user_info);
		askCode(bind, "13912345679");
		assertCancelled(first);
		// a countdown that has ended lets sms_captcha_btn start another, also over a newer one
		((Handler) field(bind, "handler")).sendEmptyMessage(0);
		TestSupport.waitUntil(() -> text(bind, R.id.btn_text).equals("点击重新获取"));
		click(bind, R.id.back_to_user_info);
		askCode(bind, "13912345670");
		Timer third = (Timer) field(bind, "timer");
		click(bind, R.id.sms_captcha_btn);
		assertCancelled(third);
	}

	private static void askCode(Activity bind, String phone) {
		type(bind, R.id.mobileNum, phone);
		click(bind, R.id.next_1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		// Waits for both the shown number and a visible step 2. Step 2 may still be visible from
		// an earlier ask, so only the new number proves this ask was answered.
		TestSupport.waitUntil(() -> text(bind, R.id.sure_phone).equals("+86  " + phone)
				&& bind.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
	}

	/** A cancelled Timer takes no new task. */
	private static void assertCancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the earlier countdown still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	/** The code the server sent by SMS: it is only printed, so it is read from the server's state. */
	private static String smsCode() throws Exception {
		// The test server object is found under the system property zzzedu.test.server, and its
		// private sms map is read by reflection; exactly one code must have been sent.
		Map<?, ?> sms = (Map<?, ?>) field(System.getProperties().get("zzzedu.test.server"), "sms");
		assertEquals(1, sms.size());
		// Each entry is a String[] whose third element is the code.
		return ((String[]) sms.values().iterator().next())[2];
	}

	private Intent open(int row) {
		info.findViewById(row).performClick();
		// Robolectric records the start instead of launching, so the test builds the bind activity
		// itself from this intent.
		return shadowOf(info).getNextStartedActivityForResult().intent;
	}

	private void returnTo(Intent open, Activity bind) {
		// The bind screen must have set RESULT_OK; receiveResult then hands its result intent to
		// UserInfo as if the screen had returned.
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		shadowOf(info).receiveResult(open, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
	}
}
