package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.OnLinePolyVideoPlayFragment;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.logic.Model.course;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 19, player part: the course screen's player plays, pauses, resumes and seeks on the video SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Test
	public void playsPausesAndSeeks() {
		TestSupport.server();
		TestSupport.login("student@zzzedu.com", "123456");
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		course c = new Gson().fromJson("{\"id\":\"1\",\"title\":\"Java\",\"iJoined\":\"1\",\"price\":\"0\",\"type\":\"video\"}", course.class);
		ShowNeedActivity screen = Robolectric.buildActivity(ShowNeedActivity.class,
				new Intent(ctx, ShowNeedActivity.class).putExtra("course", c)).setup().get();
		final OnLinePolyVideoPlayFragment player = screen.getmVideoFragment();
		IjkVideoView video = screen.findViewById(R.id.videoview);

		// the first lesson starts by itself on Wi-Fi and runs on the clock
		TestSupport.waitUntil(() -> {
			idle(50);
			return player.isPlaying();
		});
		assertEquals("101", player.getmCurrentSection().getId());
		int start = video.getCurrentPosition();
		idle(2000);
		near(start + 2000, video.getCurrentPosition());
		assertEquals("01:00", text(screen, R.id.mediacontroller_time_total));

		View playPause = screen.findViewById(R.id.mediacontroller_play_pause);
		playPause.performClick();
		assertFalse(player.isPlaying());
		int paused = video.getCurrentPosition();
		idle(2000);
		assertEquals(paused, video.getCurrentPosition());
		playPause.performClick();
		assertTrue(player.isPlaying());
		idle(1000);
		near(paused + 1000, video.getCurrentPosition());

		// a drag of the seek bar to the middle seeks to 30 s; the player buffers and goes on playing
		SeekBar bar = screen.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(500);
		drag.onStopTrackingTouch(bar);
		assertFalse(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		near(30000, video.getCurrentPosition());
		assertEquals("00:30", text(screen, R.id.mediacontroller_time_current));
		assertEquals(View.GONE, screen.findViewById(R.id.video_loading).getVisibility());
	}

	/** The clock may run a few ms past what the test idles. */
	private static void near(int expected, int actual) {
		assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 200);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(ShowNeedActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
