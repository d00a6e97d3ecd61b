/*
 * Robolectric tests for the live-class screen, all built on one setUp. It logs in and points
 * MeetingManager at the test server with the stored token. It then sends a showLiveCourse
 * shownative URL to the page's WebViewClient and builds InteractiveLiveActivity from the intent
 * that the page starts. Each test drives that activity through its views, the main looper and
 * MeetingManager. The tests check fragments, adapters, toasts, stream volume and private fields
 * read by reflection. tearDown destroys the live activity only if a test has not already done so,
 * and then destroys the page.
 */
package com.zzzedu.app;

import static com.zzzedu.app.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.InteractiveLiveActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.lesson;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.threebody.common.AudioCommon;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A page's showLiveCourse joins the live class through MeetingManager and opens InteractiveLiveActivity. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

	/**
	 * The lesson object is the second element of the showLiveCourse array. Its id 501 and courseId
	 * 5 are the values that the intent extra, the cover URL and the praise set are checked
	 * against.
	 */
	private static final String LESSON = "{\"id\":\"501\",\"courseId\":\"5\",\"title\":\"直播：界面与布局\",\"type\":\"live\",\"mediaId\":\"5001\"}";
	private ActivityController<NDShowHtmlActivity> page;
	private ActivityController<InteractiveLiveActivity> liveController;
	private InteractiveLiveActivity live;

	@Before
	public void setUp() throws Exception {
		// The server starts first because its host is handed to MeetingManager below.
		String host = TestSupport.server();
		TestSupport.login("student2@zzzedu.com", "123456");
		Context ctx = RuntimeEnvironment.getApplication();
		// what NDMainActivity's profile sync leaves behind
		NDSaveData.EditUserInfo(Contants.IMUID, "3", ctx);
		MeetingManager.getInstance().bInitOnce = false; // a join left unfinished elsewhere would block this one
		MeetingManager.getInstance().setServerUrl(host);
		// This must follow login, because the token it reads is the one login stored.
		MeetingManager.getInstance().setAccessToken(NDSaveData.getUserInfo(Contants.TOKEN, ctx).toString());

		// setup() creates, starts and resumes the page, so the WebView and its client exist before
		// a URL is pushed through it.
		page = Robolectric.buildActivity(NDShowHtmlActivity.class).setup();
		WebView web = page.get().findViewById(R.id.wv_web_container);
		// The payload is a URI-encoded JSON array holding the method name and then the lesson,
		// behind the shownative scheme.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"shownative:" + Uri.encode("[\"showLiveCourse\"," + LESSON + "]"));
		// The start happens asynchronously, so this waits for it. peek does not consume the
		// intent, so getNextStartedActivity below still returns it.
		TestSupport.waitUntil(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(InteractiveLiveActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("501", ((lesson) intent.getSerializableExtra("lesson")).getId());
		liveController = Robolectric.buildActivity(InteractiveLiveActivity.class, intent).setup();
		live = liveController.get();
		// Looper time moves on 1100 ms so that work the join delays by about a second has run
		// before any test begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@After
	public void tearDown() {
		// teacherVideoOpeningAsTheScreenGoesAway destroys the activity itself, and a second
		// destroy is skipped.
		if (!live.isDestroyed()) {
			liveController.pause().stop().destroy();
		}
		page.pause().stop().destroy();
	}

	@Test
	public void classOpensWithSummaryTeacherVideoScreenAndMembers() throws Exception {
		// The title comes straight from the lesson JSON.
		assertEquals("直播：界面与布局", ((TextView) live.findViewById(R.id.live_title)).getText().toString());
		// the cover is the course's picture from course_summary
		TestSupport.waitUntil(() -> String.valueOf(field(live.findViewById(R.id.backimage), "mUrl")).endsWith("course_5_l.png"));
		// the teacher's camera and shared screen are shown
		assertTrue(shown(R.id.id_RemoteVideShow));
		assertTrue(shown(R.id.id_ScreenShow));
		assertFalse(shown(R.id.id_localShow));
		// a camera view made again (detached, attached) gets a renderer of its own
		Fragment remote = live.getSupportFragmentManager().findFragmentById(R.id.id_RemoteVideShow);
		// Detaching and reattaching destroys the fragment's view and builds a new one, each change
		// committed and run at once.
		live.getSupportFragmentManager().beginTransaction().detach(remote).commit();
		live.getSupportFragmentManager().executePendingTransactions();
		live.getSupportFragmentManager().beginTransaction().attach(remote).commit();
		live.getSupportFragmentManager().executePendingTransactions();
		// The renderer's view must be the videoliveView of the new fragment view, not the one that
		// was detached.
		assertSame(remote.getView().findViewById(R.id.videoliveView), field(field(remote, "mRendererView"), "view"));

		live.findViewById(R.id.userListBtn).performClick();
		// Idling runs the UI work the button posted before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView members = live.findViewById(R.id.user_list);
		// Two members: the teacher at position 0 and the logged-in student at 1. getView with a
		// null convertView inflates a fresh row each time.
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("主讲老师", ((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.user_name)).getText().toString());
		final View me = members.getAdapter().getView(1, null, members);
		assertEquals("学生乙", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
		// the avatar comes from user_im_info for my node id, my IM user id
		TestSupport.waitUntil(() -> String.valueOf(field(me.findViewById(R.id.user_head), "mUrl")).endsWith("user_3.png"));
	}

	@Test
	public void publicChatWithEmojiIsListed() {
		// with the chat closed a public message shows in the banner
		MeetingManager.getInstance().sendPublicMessage("老师好");
		shadowOf(Looper.getMainLooper()).idle();
		// The banner shows the sender's name, a colon and the text.
		assertEquals("学生乙:老师好", ((TextView) live.findViewById(R.id.message_text)).getText().toString());
		live.findViewById(R.id.talk_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sending with an empty input gives a toast and sends nothing.
		live.findViewById(R.id.talk_send).performClick();
		assertEquals("你还没有说话哦~~", ShadowToast.getTextOfLatestToast());

		live.findViewById(R.id.emoji).performClick();
		GridView emoji = live.findViewById(R.id.emo_gridview);
		// Grid positions 0 and 1 insert their emoji as bracketed codes in the input text.
		emoji.performItemClick(null, 0, 0);
		emoji.performItemClick(null, 1, 1);
		EditText input = live.findViewById(R.id.talk_input);
		assertEquals("[微笑][大笑]", input.getText().toString());
		emoji.performItemClick(null, emoji.getCount() - 1, 0); // the delete key takes the last emoji
		input.append("大家好");
		assertEquals("[微笑]大家好", input.getText().toString());
		live.findViewById(R.id.talk_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ListView talk = live.findViewById(R.id.talk_list);
		// The chat holds the earlier public message and the new one.
		assertEquals(2, talk.getAdapter().getCount());
		TextView row = (TextView) talk.getAdapter().getView(1, null, talk).findViewById(R.id.tv);
		assertEquals("[微笑]大家好", row.getText().toString());
		// The span range 0 to 4 covers the four characters of the first code. Exactly one
		// ImageSpan there shows that the code is drawn as an image.
		assertEquals(1, ((Spanned) row.getText()).getSpans(0, 4, ImageSpan.class).length);
		// A successful send clears the input.
		assertEquals("", input.getText().toString());
	}

	@Test
	public void cameraHandsUpPraiseAndLeave() throws Exception {
		// videoBtn toggles the local preview: the first click shows it and the second hides it.
		live.findViewById(R.id.videoBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.id_localShow));
		live.findViewById(R.id.videoBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(R.id.id_localShow));

		// the teacher grants the microphone asked for by hands up
		live.findViewById(R.id.handUpBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// AudioCommon.IS_MIC_ON is static and reads 1 once the microphone is granted. The mic
		// control button then becomes visible.
		assertEquals(1, AudioCommon.IS_MIC_ON);
		assertEquals(View.VISIBLE, live.findViewById(R.id.micCtlBtn).getVisibility());

		live.findViewById(R.id.optBtn).performClick();
		assertEquals("赞+1", ((TextView) live.findViewById(R.id.optBtnTips)).getText().toString());
		// The test server object is fetched from a system property. Its praise map goes from
		// lesson id to the set of user ids that have praised it.
		final Map<?, ?> praise = (Map<?, ?>) field(System.getProperties().get("zzzedu.test.server"), "praise");
		TestSupport.waitUntil(() -> praise.get("501") != null && ((Set<?>) praise.get("501")).contains("3"));
		live.findViewById(R.id.optBtn).performClick(); // a second press takes the praise back
		TestSupport.waitUntil(() -> ((Set<?>) praise.get("501")).isEmpty());

		// with the toolbar hidden, a quick drag 65 px down, already out of the tap zone, takes two steps
		java.lang.reflect.Field toolbar = InteractiveLiveActivity.class.getDeclaredField("isShowToolBar");
		toolbar.setAccessible(true);
		// isShowToolBar is private, so it is set by reflection.
		toolbar.set(live, false);
		AudioManager audio = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 7, so two steps down give the 5 asserted below.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 7, 0);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state. Both events
		// at time 0 make the drag quick, and y goes from 100 to 165.
		live.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		live.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 165, 0));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// Back brings up a confirmation dialog, and its positive button leaves the class.
		live.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(live.isFinishing());
		// bInConf false shows that MeetingManager has left the conference.
		assertFalse(MeetingManager.getInstance().bInConf);
	}

	@Test
	public void teacherVideoOpeningAsTheScreenGoesAway() {
		// it is shown a second later, also when the user has gone home meanwhile
		MeetingManager.getInstance().getVideoCommon().openVideo(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is paused and stopped before the one-second delay ends.
		liveController.pause().stop();
		// 1100 ms passes the delay while the activity is in the background.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		liveController.restart().resume();
		assertTrue(shown(R.id.id_RemoteVideShow));
		// or dropped when the screen has closed, and the screen's timer ends
		MeetingManager.getInstance().getVideoCommon().openVideo(0);
		shadowOf(Looper.getMainLooper()).idle();
		// This time it is destroyed before the delay ends.
		liveController.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// Timer.schedule throws IllegalStateException on a cancelled timer, so reaching the catch
		// proves the timer was cancelled.
		try {
			((Timer) field(live, "timer")).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	/**
	 * A hidden fragment is never shown. Otherwise the visibility of its videoliveView decides, or
	 * of the fragment's root view when the layout has none.
	 */
	private boolean shown(int container) {
		Fragment f = live.getSupportFragmentManager().findFragmentById(container);
		View gl = f.getView().findViewById(R.id.videoliveView);
		return !f.isHidden() && (gl == null ? f.getView() : gl).getVisibility() == View.VISIBLE;
	}
}
