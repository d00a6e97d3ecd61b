/*
 * Starts the app's launcher activity the way a device would and prints the visible view tree, so a
 * screen can be inspected from the console. The App subclass writes the chosen server address into
 * the "setting" preferences before AppContext initialises. start resolves the launcher activity
 * from the manifest, lets background answers arrive, then prints. print walks the tree depth
 * first, indenting two spaces per level.
 */
package com.zzzedu.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.needs.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Start runner, not part of the normal test run: mvn -q test -Dtest=StartApp -Dserver=host:port
 * starts the launcher activity of the manifest and prints the views the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.App.class)
public class StartApp {

	/** The app's Application; the server setting is written before it initialises, as on a set-up device. */
	public static class App extends AppContext {
		@Override
		public void onCreate() {
			// commit writes synchronously, so the value is in place before super.onCreate reads
			// it. With no server property it falls back to localhost:8360.
			getSharedPreferences("setting", MODE_PRIVATE).edit()
					.putString("server_ip", System.getProperty("server", "localhost:8360")).commit();
			super.onCreate();
		}
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The launcher is looked up from the manifest's MAIN/LAUNCHER filter, so the runner
		// follows whatever activity the manifest names.
		String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		main.setClassName(app, launcher);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main)
				.setup().get();
		// Twenty rounds of idling and 50 ms sleeps give background requests about a second to post
		// their answers to the main looper before printing.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== " + launcher);
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// An invisible view is skipped together with its whole subtree, so hidden parts of the
		// screen print nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			// Ids with no resource entry name throw, and such views are printed without a #name.
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception noName) {
			}
		}
		// TextView and its subclasses print their text and any hint. Other views print their
		// content description when they have one.
		if (v instanceof TextView) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
			CharSequence hint = ((TextView) v).getHint();
			if (hint != null) {
				line.append(" hint \"").append(hint).append('"');
			}
		} else if (v.getContentDescription() != null) {
			line.append(" [").append(v.getContentDescription()).append(']');
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
