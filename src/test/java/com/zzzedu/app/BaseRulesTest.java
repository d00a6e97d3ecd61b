/*
 * Tests the client's base rules under Robolectric against the test server that
 * TestSupport.server() prepares. It covers which result code each kind of answer gets, how the
 * user store saves and clears login data, the mobile and JSON string checks, and decoding the
 * video profile from Base64. setUp clears the stored user first, so no test sees another test's
 * login.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.needs.tools.Base64;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDCommonResult.NDResultCode;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NDUserDefaults;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.Model.videoProfile;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own base rules: result codes of the client, the user store, the checks, the video profile. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

	private Context ctx;

	@Before
	public void setUp() {
		TestSupport.server();
		ctx = RuntimeEnvironment.getApplication();
		NDSaveData.clearUser(ctx);
	}

	/** Sends one course call and waits for its result on the main thread. */
	private static <T> Object[] await(java.util.function.Consumer<NDAnalyzeBackBlock<T>> call) {
		final AtomicReference<Object[]> got = new AtomicReference<>();
		// The block stores the result and the parsed data together in one array; AtomicReference
		// makes that single write visible to the polling loop.
		call.accept((NDCommonResult r, T data) -> got.set(new Object[] { r, data }));
		TestSupport.waitUntil(() -> got.get() != null);
		return got.get();
	}

	private static NDResultCode code(Object[] answer) {
		return ((NDCommonResult) answer[0]).getResultCode();
	}

	@Test
	public void resultCodesOfSuccessErrorEmptyAndNoAnswer() throws Exception {
		final NDCourseImpl impl = new NDCourseImpl();
		// Course 1 exists on the test server, so the answer is SUCCESS with teachers filled in.
		Object[] ok = await((NDAnalyzeBackBlock<coursesummary> b) -> impl.course_summary("1", b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, code(ok));
		assertFalse(((coursesummary) ok[1]).getTeachers().isEmpty());

		// Course 999 does not exist, so the answer is FAILURE with null data, and the raw error
		// JSON is kept in resultDesc.
		Object[] error = await((NDAnalyzeBackBlock<coursesummary> b) -> impl.course_summary("999", b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_FAILURE, code(error));
		assertNull(error[1]);
		String body = ((NDCommonResult) error[0]).getResultDesc();
		assertEquals("NOT_FOUND", new JSONObject(body).getJSONObject("error").getString("code"));
		// the screens show the server's own message, and a general text for a body that is no error JSON
		assertEquals("课程不存在", ErrorMessageUtils.GetErrorMsgDes(body));
		assertEquals("操作失败，请稍后重试", ErrorMessageUtils.GetErrorMsgDes("<html>502</html>"));

		// Page 99 of a lesson's notes has no rows, so the answer is EMPTY with an empty list
		// rather than null.
		Object[] empty = await((NDAnalyzeBackBlock<com.zalbezo.needs.logic.Model.GetLessonNoteList> b) -> impl
				.course_lesson_note_list("99", "1", "101", b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_EMPTY, code(empty));
		assertTrue(((java.util.List<?>) empty[1]).isEmpty());

		int closed;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the call cannot connect.
		try (ServerSocket probe = new ServerSocket(0)) {
			closed = probe.getLocalPort();
		}
		// BASE_DOMAIN is picked up by the next request, so that call goes to the closed port.
		Contants.BASE_DOMAIN = "localhost:" + closed;
		try {
			Object[] none = await((NDAnalyzeBackBlock<coursesummary> b) -> impl.course_summary("1", b, ctx));
			assertEquals(NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE, code(none));
		} finally {
			// finally restores the test server even if the assertion fails, so later tests do not
			// stay on the closed port.
			TestSupport.server();
		}
	}

	@Test
	public void userStoreSavesReadsAndClears() {
		// When logged out, fields read as the empty string, not null.
		assertEquals("", NDSaveData.getUserInfo(Contants.TOKEN, ctx));
		assertEquals("", NDSaveData.getUserInfo(Contants.UID, ctx));
		// token written by NDUserDefaults the LoginActivity way, user by saveUserInfo
		TestSupport.login("student@zzzedu.com", "123456");
		String token = NDUserDefaults.getUserDefaults(ctx, Contants.USERINFO_FILE).getString(Contants.TOKEN);
		assertFalse(token.isEmpty());
		assertEquals(token, NDSaveData.getUserInfo(Contants.TOKEN, ctx));
		assertEquals("1", NDSaveData.getUserInfo(Contants.UID, ctx));
		assertEquals("学生甲", NDSaveData.getUserInfo(Contants.NICKNAME, ctx));
		assertEquals("student@zzzedu.com", NDSaveData.getUserInfo(Contants.EMAIL, ctx));
		assertEquals("", NDSaveData.getUserInfo(Contants.MOBILE, ctx));
		assertTrue(NDSaveData.getUserInfo(Contants.PIC, ctx).toString().endsWith("user_1.png"));
		// EditUserInfo changes one stored field in place.
		NDSaveData.EditUserInfo(Contants.MOBILE, "13800138000", ctx);
		assertEquals("13800138000", NDSaveData.getUserInfo(Contants.MOBILE, ctx));

		// clearUser empties both the NDSaveData fields and the token in NDUserDefaults.
		NDSaveData.clearUser(ctx);
		assertEquals("", NDSaveData.getUserInfo(Contants.TOKEN, ctx));
		assertEquals("", NDSaveData.getUserInfo(Contants.NICKNAME, ctx));
		assertEquals("", NDUserDefaults.getUserDefaults(ctx, Contants.USERINFO_FILE).getString(Contants.TOKEN));
	}

	@Test
	public void mobileAndJsonChecks() {
		// As these cases show, a valid mobile is exactly 11 digits starting with 1; 10 or 12
		// digits, a leading 2, a letter, the empty string and null all fail.
		assertTrue(StringUtils.isMobile("13800138000"));
		assertFalse(StringUtils.isMobile("1380013800"));
		assertFalse(StringUtils.isMobile("138001380001"));
		assertFalse(StringUtils.isMobile("23800138000"));
		assertFalse(StringUtils.isMobile("1380013800a"));
		assertFalse(StringUtils.isMobile(""));
		assertFalse(StringUtils.isMobile(null));
		// There are two StringUtils classes; the full name picks the one in app.utils for isJson.
		assertTrue(com.zalbezo.needs.app.utils.StringUtils.isJson("{\"type\":\"talk\"}"));
		assertFalse(com.zalbezo.needs.app.utils.StringUtils.isJson("hello"));
		assertFalse(com.zalbezo.needs.app.utils.StringUtils.isJson(""));
		assertFalse(com.zalbezo.needs.app.utils.StringUtils.isJson(null));
	}

	@Test
	public void videoProfileDecodesFromBase64() throws Exception {
		// Logs in first, because the profile's access token is later checked against the stored
		// token.
		TestSupport.login("student@zzzedu.com", "123456");
		Object[] answer = await((NDAnalyzeBackBlock<Object> b) -> new NDUserImpl().video_profile(b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, code(answer));
		String data = new JSONObject(((NDCommonResult) answer[0]).getResultDesc()).getString("data");
		// The data string is Base64 of UTF-8 JSON: decode it, build a string, then parse that into
		// videoProfile.
		videoProfile profile = new Gson().fromJson(new String(Base64.decode(data), "UTF-8"), videoProfile.class);
		assertEquals("zzzedu", profile.getUserId());
		assertEquals("read-1", profile.getReadtoken());
		assertEquals("dl-1", profile.getDownloadSecretkey());
		assertEquals("1", profile.getIm_userId());
		assertEquals(NDSaveData.getUserInfo(Contants.TOKEN, ctx), profile.getMs_accessToken());
	}
}
