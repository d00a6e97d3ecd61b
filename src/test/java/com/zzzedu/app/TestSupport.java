/*
 * Shared helpers for the Robolectric tests. server starts or resets one test server per JVM and
 * points Contants.BASE_DOMAIN at it. waitUntil pumps the paused main looper until a condition
 * holds, so callbacks from background threads get delivered. login and restartManager bring the
 * app into a signed-in or freshly started state. field reads private fields by reflection for
 * asserts. server first waits for open requests and NDManger start threads to end, so answers from
 * an earlier test are handled before this one begins.
 */
package com.zzzedu.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NDUserDefaults;
import com.zalbezo.needs.logic.NDUserImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared by the tests: one server replacement per JVM (Robolectric may load this class in more than
 * one class loader, so the server is kept in the system properties), and waiting on the paused main
 * looper for answers that come from background threads.
 */
public final class TestSupport {

	/**
	 * The system properties are shared by every class loader in the JVM, so this key finds the
	 * same server from any copy of this class.
	 */
	static final String KEY = "zzzedu.test.server";

	private TestSupport() {
	}

	/**
	 * Starts the server replacement once, points the app at it and puts its seed back. The requests
	 * that an earlier test left open and this test's NDManger start end first, and their answers are
	 * handed on before this test's.
	 */
	public static synchronized String server() {
		Object instance = System.getProperties().get(KEY);
		// The executor is read from a new NDRequestManager, and the wait below uses its active
		// count to tell when earlier requests are done.
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) field(new NDRequestManager(), "executor");
		waitUntil(() -> requests.getActiveCount() == 0 && !starting());
		// Running the looper once more delivers the callbacks of those finished requests before
		// the server is reset.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			if (instance == null) {
				// Each try asks the OS for a free port, closes the probe and then starts on it.
				// Another process can take the port in between, so up to 20 tries are made.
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
				// An existing server only gets its seed data put back, so every test sees the same
				// users and lessons.
				instance.getClass().getMethod("reset").invoke(instance);
			}
			int port = (Integer) instance.getClass().getMethod("port").invoke(instance);
			// BASE_DOMAIN is static, so every later request the app builds goes to this port. With
			// port 40123 the value becomes localhost:40123.
			Contants.BASE_DOMAIN = "localhost:" + port;
			return Contants.BASE_DOMAIN;
		} catch (Exception e) {
			// Reflection and start failures surface as AssertionError so they fail the calling
			// test directly.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		// The deadline is fixed at ten seconds from the first call. The looper is idled before
		// each check so posted callbacks run before the condition is tested.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The short sleep gives background threads time to post between checks.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Reached only when the deadline passes without the condition ever returning TRUE; a null
		// result counts as not met.
		fail("condition not met in time");
	}

	/** Signs a seed user in through the app's client and stores token and user as LoginActivity does. */
	public static void login(String email, String password) {
		final AtomicReference<LoginSuccesRsp> answer = new AtomicReference<>();
		final android.content.Context ctx = RuntimeEnvironment.getApplication();
		// The callback runs on the main looper during waitUntil, so a failure throws an
		// AssertionError carrying the server's description out of the wait.
		new NDUserImpl().user_login_with_email(email, password, (NDCommonResult result, LoginSuccesRsp data) -> {
			if (result.getResultCode() != NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS) {
				throw new AssertionError(result.getResultDesc());
			}
			answer.set(data);
		}, ctx);
		waitUntil(() -> answer.get() != null);
		// Token and user are stored where the app reads them, so later requests go out as this
		// user.
		NDUserDefaults.getUserDefaults(ctx, Contants.USERINFO_FILE).putString(Contants.TOKEN, answer.get().getToken());
		NDSaveData.saveUserInfo(answer.get().getUser(), ctx);
	}

	/**
	 * Starts NDManger again as a new process would (destroy, AppContext.onCreate) and
	 * waits until its start threads have restored the stored downloads: that thread ends by starting
	 * AddressService, as the address table of a test's fresh database is empty. Returns that intent.
	 */
	public static android.content.Intent restartManager() {
		final android.app.Application app = RuntimeEnvironment.getApplication();
		com.zalbezo.needs.app.NDManger.destroy();
		// Calling onCreate on the existing Application replays the app's start code after the
		// manager was destroyed.
		app.onCreate();
		final AtomicReference<android.content.Intent> started = new AtomicReference<>();
		waitUntil(() -> {
			// getNextStartedService removes each intent it returns, so every round checks the next
			// queued start until AddressService shows up.
			android.content.Intent i = shadowOf(app).getNextStartedService();
			if (i != null && i.getComponent().getClassName().endsWith(".AddressService")) {
				started.set(i);
			}
			// The wait also requires the start threads to have ended, so the restored downloads
			// are complete when this returns.
			return started.get() != null && !starting();
		});
		return started.get();
	}

	/** Whether a start thread of NDManger (the test's own start or a restart) is still running. */
	private static boolean starting() {
		// Scans the stacks of all live threads for a run frame in a nested or anonymous class of
		// NDManger. This only reflects threads alive at that moment.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement f : stack) {
				if (f.getClassName().startsWith(com.zalbezo.needs.app.NDManger.class.getName() + "$")
						&& f.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Makes a connected network of the given ConnectivityManager type the active one. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow only changes what getActiveNetworkInfo reports, with a connected state of the
		// given type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A field of the object or of a superclass, whatever its access. */
	public static Object field(Object o, String name) {
		try {
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(o);
					}
				}
			}
			return null;
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
