/*
 * Sends the user calls of NDUserImpl to the test server and checks both the decoded data and the
 * error text the app would show. call wraps any request in a callback that fills an Ans and waits
 * for it on the main looper. failed checks a failure's code and message. Each test starts from a
 * reset server, while the stored login of earlier tests stays in place until TestSupport.login
 * replaces it.
 */
package com.zzzedu.app;

import static com.zzzedu.app.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.needs.tools.Base64;
import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult.NDResultCode;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.GetLiveDetial;
import com.zalbezo.needs.logic.Model.LiveUserInfo;
import com.zalbezo.needs.logic.Model.MobileBindToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.Model.serverConfig;
import com.zalbezo.needs.logic.Model.videoProfile;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user calls of NDUserImpl against the server replacement, as the app's screens call them. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

	/** One answer of the app's client, as its callback got it. */
	static final class Ans<T> {
		/**
		 * Left null until the callback runs, which is what call waits on.
		 */
		NDResultCode code;
		/**
		 * Holds the result description, the raw JSON the server answered, which tests search for
		 * fields.
		 */
		String body;
		T data;
	}

	/** Sends a request through the app's client and waits for its callback on the main thread. */
	static <T> Ans<T> call(Consumer<NDAnalyzeBackBlock<T>> request) {
		// The callback fills body and data before code, so once waitUntil sees a code the other
		// two are in place.
		final Ans<T> a = new Ans<>();
		request.accept((r, d) -> {
			a.body = r.getResultDesc();
			a.data = d;
			a.code = r.getResultCode();
		});
		TestSupport.waitUntil(() -> a.code != null);
		return a;
	}

	/** The answer is the failure with that code, its message being what the app shows. */
	static void failed(Ans<?> a, String code, String message) {
		assertEquals(NDResultCode.ND_RESULT_CODE_FAILURE, a.code);
		assertTrue(a.body, a.body.contains("\"" + code + "\""));
		assertEquals(message, ErrorMessageUtils.GetErrorMsgDes(a.body));
	}

	private final NDUserImpl user = new NDUserImpl();
	private Context ctx;

	@Before
	public void setUp() {
		TestSupport.server();
		ctx = RuntimeEnvironment.getApplication();
	}

	private Ans<LoginSuccesRsp> login(String email, String password) {
		return call(b -> user.user_login_with_email(email, password, b, ctx));
	}

	@Test
	public void loginWithRightAndWrongPassword() {
		Ans<LoginSuccesRsp> ok = login("student@zzzedu.com", "123456");
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, ok.code);
		assertEquals("1", ok.data.getUser().getId());
		assertEquals("学生甲", ok.data.getUser().getNickname());
		// A successful login returns a 32-character token.
		assertEquals(32, ok.data.getToken().length());

		Ans<LoginSuccesRsp> wrong = login("student@zzzedu.com", "654321");
		failed(wrong, "PASSWORD_WRONG", "密码错误");
		assertEquals(null, wrong.data);
	}

	@Test
	public void bindEmailChangesTheSignInAndRefusesAnotherUsersEmail() {
		Ans<Object> noToken = call(b -> user.user_email_bind("new@zzzedu.com", "abcdef", b, ctx));
		// The check uses the stored login left by earlier work in this JVM, and still expects
		// TOKEN_INVALID before this test signs in.
		failed(noToken, "TOKEN_INVALID", "请先登录");

		TestSupport.login("student@zzzedu.com", "123456");
		failed(call(b -> user.user_email_bind("teacher@zzzedu.com", "abcdef", b, ctx)), "EMAIL_EXISTS", "该邮箱已被绑定");
		Ans<Object> bound = call(b -> user.user_email_bind("new@zzzedu.com", "abcdef", b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, bound.code);
		assertTrue(bound.body.contains("new@zzzedu.com"));
		// Signing in with the new email returns user 1, so binding changed the sign-in of the same
		// account.
		assertEquals("1", login("new@zzzedu.com", "abcdef").data.getUser().getId());
	}

	@Test
	public void mobileBindRefusesAWrongCodeAndTakesTheRightOne() throws Exception {
		TestSupport.login("student@zzzedu.com", "123456");
		// The explicit callback type lets Java infer T when the result is not kept in a typed
		// variable.
		failed(call((NDAnalyzeBackBlock<RegisterToken> b) -> user.user_mobile_smscode_token("12345", b, ctx)),
				"MOBILE_INVALID", "手机号码格式不正确");
		Ans<RegisterToken> sent = call(b -> user.user_mobile_smscode_token("13912345678", b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, sent.code);
		String mtoken = sent.data.getMtoken();

		// the code goes out by SMS only (the server's console): read it from the server's state
		Object server = System.getProperties().get("zzzedu.test.server");
		String code;
		synchronized (server) {
			// The server object is locked while its sms map is read, so the read does not overlap
			// a request. Element 2 of the stored array is the code.
			code = ((String[]) ((Map<?, ?>) field(server, "sms")).get(mtoken))[2];
		}
		// Picks a six-digit code that surely differs from the real one: "111111" if the real code
		// is "000000", otherwise "000000".
		String wrongCode = code.equals("000000") ? "111111" : "000000";
		Ans<MobileBindToken> wrong = call(b -> user.user_mobile_bind(mtoken, wrongCode, b, ctx));
		failed(wrong, "SMS_CODE_WRONG", "验证码错误");

		Ans<MobileBindToken> right = call(b -> user.user_mobile_bind(mtoken, code, b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, right.code);
		assertEquals("true", right.data.getSuccess());
		// Signing in again shows that the bound number is now stored on the user.
		assertEquals("13912345678", login("student@zzzedu.com", "123456").data.getUser().getMobile());
		// the code is used up
		failed(call((NDAnalyzeBackBlock<MobileBindToken> b) -> user.user_mobile_bind(mtoken, code, b, ctx)), "NOT_FOUND",
				"验证码已失效，请重新获取");
	}

	@Test
	public void serverConfigAndVideoProfileDecodeAsTheAppReadsThem() throws Exception {
		Ans<serverConfig> config = call(b -> user.getServerConfig(b, ctx));
		// The server config answer is checked for its anonymous flag of 1.
		assertEquals(1, config.data.getAnonymous());

		failed(call((NDAnalyzeBackBlock<Object> b) -> user.video_profile(b, ctx)), "TOKEN_INVALID", "请先登录");
		TestSupport.login("student@zzzedu.com", "123456");
		Ans<Object> profile = call(b -> user.video_profile(b, ctx));
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, profile.code);
		// as NDMainActivity decodes it
		String json = new String(Base64.decode(new JSONObject(profile.body).getString("data")));
		videoProfile p = new Gson().fromJson(json, videoProfile.class);
		assertEquals("1", p.getIm_userId());
		assertEquals("zzzedu", p.getIm_appKey());
		assertEquals("zzzedu", p.getUserId());
		assertEquals("read-1", p.getReadtoken());
		// The profile's access token must equal the token this client stored at login.
		assertEquals(NDSaveData.getUserInfo(Contants.TOKEN, ctx), p.getMs_accessToken());
	}

	@Test
	public void liveDetailImInfoAndPraise() {
		Ans<GetLiveDetial> live = call(b -> user.getLiveCouseDetial("5", "501", b, ctx));
		assertEquals(1, live.data.rooms.size());
		assertTrue(live.body.contains("\"id\":\"5001\""));
		assertEquals(1, live.data.teachers.size());

		Ans<LiveUserInfo> im = call(b -> user.user_im_info("2", "501", b, ctx));
		assertEquals("王老师", im.data.getIm_userName());
		// The avatar URL is built from BASE_DOMAIN, so it follows whichever port the server
		// started on.
		assertTrue(im.data.getIm_avatarUrl().startsWith("http://" + Contants.BASE_DOMAIN + "/media/"));
		failed(call((NDAnalyzeBackBlock<LiveUserInfo> b) -> user.user_im_info("99", "501", b, ctx)), "USER_NOT_FOUND", "用户不存在");

		TestSupport.login("student@zzzedu.com", "123456");
		// The praise count goes 1, then 2 when a second user praises, then back to 1 when that
		// user takes the praise back.
		assertTrue(call((NDAnalyzeBackBlock<Object> b) -> user.user_praise("5", "501", true, b, ctx)).body.contains("\"count\":\"1\""));
		TestSupport.login("student2@zzzedu.com", "123456");
		assertTrue(call((NDAnalyzeBackBlock<Object> b) -> user.user_praise("5", "501", true, b, ctx)).body.contains("\"count\":\"2\""));
		assertTrue(call((NDAnalyzeBackBlock<Object> b) -> user.user_praise("5", "501", false, b, ctx)).body.contains("\"count\":\"1\""));
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
		TestSupport.login("student@zzzedu.com", "123456");
		String old = NDSaveData.getUserInfo(Contants.TOKEN, ctx).toString();
		// the server reads its token lifetime (seconds) on every request
		System.setProperty("tokenTtl", "2");
		try {
			// Sleeping past the 2-second lifetime makes the stored token expired before the next
			// request.
			Thread.sleep(2100);
			Ans<GetLessonNoteList> notes = call(b -> user.my_note_list("0", b, ctx));
			assertEquals(notes.body, NDResultCode.ND_RESULT_CODE_SUCCESS, notes.code);
			// The request still succeeds with the 7 seed notes, so the client renewed the token
			// and sent the request again without the caller seeing the failure.
			assertEquals(7, notes.data.size());
		} finally {
			// Clearing the property in finally gives later tests the server's default lifetime
			// even if an assert fails.
			System.clearProperty("tokenTtl");
		}
		String renewed = NDSaveData.getUserInfo(Contants.TOKEN, ctx).toString();
		assertEquals(32, renewed.length());
		// The renewed token was stored in place of the old one.
		assertNotEquals(old, renewed);
	}
}
