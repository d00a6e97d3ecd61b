/*
 * Initialises NDManger once per process at startup; the static login flag starts false in every
 * new process.
 */
package com.zalbezo.needs.app;

import android.app.Application;

/**
 * The application: sets up NDManger when the process starts. login is set by LoginActivity after a
 * successful login.
 */
public class AppContext extends Application {

	public static boolean login;

	@Override
	public void onCreate() {
		super.onCreate();
		NDManger.initialize(this);
	}
}
