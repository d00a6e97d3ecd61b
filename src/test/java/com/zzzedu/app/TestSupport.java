package com.zzzedu.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalbezo.needs.base.Contants;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: one server replacement per JVM (Robolectric may load this class in more than
 * one class loader, so the server is kept in the system properties), and waiting on the paused main
 * looper for answers that come from background threads.
 */
public final class TestSupport {

	private static final String KEY = "zzzedu.test.server";

	private TestSupport() {
	}

	/** Starts the server replacement once, points the app at it and puts its seed back. */
	public static synchronized String server() {
		Object instance = System.getProperties().get(KEY);
		try {
			if (instance == null) {
				for (int i = 0; instance == null && i < 20; i++) {
					int port;
					try (ServerSocket probe = new ServerSocket(0)) {
						port = probe.getLocalPort();
					}
					try {
						instance = server.ApiServer.start(port);
					} catch (Exception busy) {
						instance = null;
					}
				}
				System.getProperties().put(KEY, instance);
			} else {
				instance.getClass().getMethod("reset").invoke(instance);
			}
			int port = (Integer) instance.getClass().getMethod("port").invoke(instance);
			Contants.BASE_DOMAIN = "localhost:" + port;
			return Contants.BASE_DOMAIN;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}
}
