/*
 * Tests for the main screen's tabs and for leaving the app. setUp builds NDMainActivity and idles
 * the looper so that fragment transactions have run. tab clicks a button and idles again, and
 * content reads whatever fragment occupies content_frame. The exit test traps System.exit with a
 * SecurityManager, then checks what ran before the exit and restarts NDManger for later tests.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.NetworkListenerSevice;
import com.zalbezo.needs.app.view.NDSettingFragment;
import com.zalbezo.needs.app.view.NdHomeFragment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tabs of the main screen and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private NDMainActivity main;

	@Before
	public void setUp() {
		TestSupport.server();
		main = Robolectric.buildActivity(NDMainActivity.class).setup().get();
		idle();
	}

	@Test
	public void tabs() {
		Fragment home = content();
		assertTrue(home instanceof NdHomeFragment);
		// The home tab loads the bundled index page.
		assertEquals("file:///android_asset/public_html/index.html",
				shadowOf((WebView) main.findViewById(R.id.homeWeb)).getLastLoadedUrl());
		// The IM and intranet tabs only toast. The toast count of 2 and the unchanged, visible
		// home fragment show that no switch happened.
		tab(R.id.tabbutton_im);
		assertEquals("即将开放，敬请期待", ShadowToast.getTextOfLatestToast());
		tab(R.id.tabbutton_innernet);
		assertEquals(2, ShadowToast.shownToastCount());
		assertSame(home, content());
		assertFalse(home.isHidden());

		// The my tab adds a settings fragment and hides home rather than replacing it. A second
		// click keeps the same instance.
		tab(R.id.tabbutton_my);
		Fragment my = content();
		assertTrue(my instanceof NDSettingFragment);
		assertTrue(home.isHidden());
		assertTrue(main.findViewById(R.id.tabbutton_my).isSelected());
		tab(R.id.tabbutton_my);
		assertSame(my, content());
		assertFalse(my.isHidden());

		tab(R.id.tabbutton_home);
		assertFalse(home.isHidden());
		assertTrue(my.isHidden());
		assertTrue(main.findViewById(R.id.tabbutton_home).isSelected());
		assertFalse(main.findViewById(R.id.tabbutton_my).isSelected());
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		Dialog dialog = back();
		// Cancel dismisses the dialog and keeps the activity.
		dialog.findViewById(R.id.exit_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		dialog = back();
		// exit ends the process with System.exit(0): stop it there to see what came before
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.findViewById(R.id.exit_dialog_ok).performClick();
			// This is reached only if no exit was attempted.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is removed whatever happens, so later tests can run normally.
			System.setSecurityManager(null);
		}
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
		// Exit clears the download task map and stops NetworkListenerSevice.
		assertTrue(NDManger.mDownloadTasks.isEmpty());
		Application app = RuntimeEnvironment.getApplication();
		List<String> stopped = new ArrayList<>();
		// This loop drains Robolectric's queue of stopped services.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.contains(NetworkListenerSevice.class.getName()));
		// start NDManger again for the tests that follow in this process
		TestSupport.restartManager();
	}

	private Dialog back() {
		// true means the activity handled the back key itself.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
