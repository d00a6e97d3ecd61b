/*
 * Shows the app name string and the versionName read from the package manager when the screen is
 * created.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zzzedu.app.R;

/**
 * 关于: the app name and the installed version name.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
		// If the lookup fails the version stays blank and only the prefix is shown.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
	}
}
