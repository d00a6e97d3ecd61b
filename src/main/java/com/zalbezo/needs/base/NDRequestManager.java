/*
 * Runs form POSTs on a shared thread pool and reports each outcome on the main looper. post picks
 * a context, reads the stored token and calls send. If errorCode finds TOKEN_EXPIRED, post renews
 * the token through the API client, writes it to the user file and calls send once more. deliver
 * then classifies the answer and posts the callback. The shared state is appContext, set by init,
 * plus the static executor and gson. init must run first whenever post may get a null context, or
 * ctx is null on the worker thread.
 */
package com.zalbezo.needs.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalbezo.needs.logic.NDMobileApiClient;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

/**
 * Sends the requests of NDUserImpl / NDCourseImpl: a form POST to
 * http://BASE_DOMAIN/mapi_v1/<route> on a worker thread, the answer handed back on the main
 * thread. A body {"error":{"code":..}} (or an HTTP error) is a FAILURE, "[]" is EMPTY, no
 * answer is a NETWORK_FAILURE; resultDesc always holds the raw body.
 */
public class NDRequestManager {

	/**
	 * A cached pool reuses idle threads or starts new ones, so posts run in parallel and may
	 * complete in any order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Gson gson = new Gson();
	private static Context appContext;

	public static void init(Context context, String basePath, String imageDir) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Posts fields (name, value, name, value, ...; null values are left out) and the stored
	 * token to route. The body is parsed as type; with Object.class it is not parsed (data null).
	 * An expired token is renewed once through login_with_token and the request sent again.
	 */
	public static <T> void post(final String route, final Type type, final NDAnalyzeBackBlock<T> block,
			Context context, final String... fields) {
		// With the application context, the worker thread keeps no activity alive while it waits
		// on the network.
		final Context ctx = context != null ? context.getApplicationContext() : appContext;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// getUserInfo returns "" rather than null when no token is stored, so length()
				// below needs no null check.
				String token = NDSaveData.getUserInfo(Contants.TOKEN, ctx).toString();
				String[] answer = send(route, fields, token);
				// Renewal needs an answer and a token that was actually sent. The request is
				// retried at most once, so a second TOKEN_EXPIRED body is delivered as a FAILURE.
				if (answer != null && token.length() > 0 && "TOKEN_EXPIRED".equals(errorCode(answer[1]))) {
					try {
						token = NDMobileApiClient.getEvvaNixApiClient().checkNewToken(token).getToken();
						// This is the same file NDSaveData.getUserInfo reads, so later posts send
						// the new token.
						NDUserDefaults.getUserDefaults(ctx, Contants.USERINFO_FILE).putString(Contants.TOKEN, token);
						answer = send(route, fields, token);
					} catch (Exception e) {
						// the token could not be renewed: the expired answer stands
					}
				}
				deliver(answer, type, block);
			}
		});
	}

	/** Returns {HTTP status, body}, or null when no answer came. */
	private static String[] send(String route, String[] fields, String token) {
		try {
			StringBuilder form = new StringBuilder();
			boolean hasToken = false;
			// Fields are read as name/value pairs, and i + 1 < length drops a trailing name with
			// no value. For example {"page","2","q",null,"x"} gives the form "page=2".
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					// A caller's own non-null "token" field suppresses the stored token, so the
					// form never carries two token parameters.
					hasToken |= "token".equals(fields[i]);
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
							.append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
				}
			}
			if (!hasToken && token.length() > 0) {
				form.append(form.length() == 0 ? "" : "&").append("token=").append(URLEncoder.encode(token, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + Contants.BASE_DOMAIN + "/mapi_v1/" + route)
					.openConnection();
			// Connecting may take up to 15 s and each read up to 30 s. A timeout throws
			// IOException, which makes send return null and deliver report NETWORK_FAILURE.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Statuses from 400 up are read from the error stream, so the server's error body
			// still reaches resultDesc. getErrorStream can return null, hence the null checks.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream; the loop also stops if it returns 0.
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
			// The status is kept as text; deliver parses it back with Integer.parseInt.
			return new String[] { String.valueOf(status), body.toString("UTF-8") };
		} catch (IOException e) {
			return null;
		}
	}

	/** The code of an error body, or null when body is no error. */
	private static String errorCode(String body) {
		try {
			// Any body that is not an object with error.code throws here and yields null. For
			// example, "[]" and {"error":"x"} both give null.
			JsonElement json = JsonParser.parseString(body);
			return json.getAsJsonObject().getAsJsonObject("error").get("code").getAsString();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliver(String[] answer, Type type, final NDAnalyzeBackBlock<T> block) {
		// The checks run in order and the first match wins: no answer, then an HTTP error or error
		// body, then parsing.
		NDCommonResult.NDResultCode code = NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS;
		Object data = null;
		if (answer == null) {
			code = NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE;
		} else if (Integer.parseInt(answer[0]) >= 400 || errorCode(answer[1]) != null) {
			code = NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE;
		} else if (type != Object.class) {
			try {
				data = gson.fromJson(answer[1], type);
				// Only collection types can be EMPTY. "[]" parsed as GetChapterlist gives an empty
				// list, and the block receives that empty list with the EMPTY code.
				if (data instanceof Collection && ((Collection<?>) data).isEmpty()) {
					code = NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY;
				}
			} catch (Exception e) {
				code = NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE;
			}
		}
		// A network failure carries "" as its description.
		final NDCommonResult result = new NDCommonResult(code, answer == null ? "" : answer[1]);
		final T value = (T) data;
		// The handler is bound to the main looper, so block runs on the UI thread after the worker
		// is done.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				block.OnAnalyzeBackBlock(result, value);
			}
		});
	}
}
