/*
 * Hosts the home page as a local HTML bundle in a WebView and turns the page's navigations into
 * native calls. onActivityCreated configures the WebView, installs both clients and loads the
 * asset; after each page finishes, the WebViewClient injects a script that passes the base domain
 * and stored token to the page. Navigations whose scheme is showweb: or shownative: carry a JSON
 * array of router and data, which shouldOverrideUrlLoading parses and hands to dispatchWebAction
 * or dispatchNativeAction; those start activities or forward to WebIntf with the same WebView. Any
 * other URL is left to the WebView.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.UrlPage;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.WebIntf;
import com.zzzedu.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 首页Fragment
 * 
 */
public class NdHomeFragment extends Fragment {
	Context mContext;
	private WebView mWebView;
	private WebIntf webIntf;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set before the page is loaded because onPageFinished reads mContext to fetch the stored
		// token.
		mContext = getActivity();
		// 初始化WebView
		mWebView = (WebView) getActivity().findViewById(R.id.homeWeb);
		// 初始化WebView Bridge
		webIntf = new WebIntf(mContext);

		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);

		// The suffix is appended to the default user agent, so page scripts can test for it to see
		// they run inside this app.
		String ua = webSettings.getUserAgentString();
		ua += ";native-android";
		webSettings.setUserAgentString(ua);

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// This later call overrides the setUseWideViewPort(true) above, so the wide viewport ends
		// up off.
		webSettings.setUseWideViewPort(false);

		webSettings.setAllowFileAccess(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		// 设置WebViewClient
		mWebView.setWebViewClient(mWebViewClient);
		// 设置WebChromClient
		mWebView.setWebChromeClient(mWebChromeClient);
		// 加载页面
		String homehtml = "file:///android_asset/public_html/index.html";

		mWebView.loadUrl(homehtml);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.nd_fragment_home, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("WEBVIEW_HOME", "[shouldOverrideUrlLoading] url : " + url);
			// URLDecoder.decode turns a literal plus into a space, so each plus is escaped as %2B
			// first and comes back out as a plus.
			String reg = "\\+";
			String oldinfo = url.replaceAll(reg, "%2B");
			try {
				String newinfo = URLDecoder.decode(oldinfo, "UTF-8");
				// Splits at the first colon: for shownative:["showWebpage",{}] urlMethod is
				// shownative: with its colon and the rest is the JSON text. With no colon
				// firstIndex is -1, urlMethod is empty and the whole string becomes jsonString.
				int firstIndex = newinfo.indexOf(":", 0);
				String jsonString = newinfo.substring(firstIndex + 1);
				String urlMethod = newinfo.substring(0, firstIndex + 1).trim();
				Log.e("WebFragment", "[urlMethod]  : " + urlMethod);
				Log.e("WebFragment", "[json]  : " + jsonString);
				JSONArray jsonArray = null;
				String router = "";
				String data = "";
				// Only the two app schemes are parsed; for anything else, such as the file: URL of
				// the page itself, jsonArray stays null and the final else returns false so the
				// WebView loads it normally.
				if (!TextUtils.isEmpty(jsonString) && ("showweb:".equalsIgnoreCase(urlMethod)
						|| "shownative:".equalsIgnoreCase(urlMethod))) {
					jsonArray = new JSONArray(jsonString);
				}
				// JSONArray.isNull is true for a missing index, so an array holding only a router
				// leaves data empty instead of throwing.
				if (jsonArray != null && !jsonArray.isNull(0)) {
					router = jsonArray.get(0).toString();
				}
				if (jsonArray != null && !jsonArray.isNull(1)) {
					data = jsonArray.get(1).toString();
				}
				Log.e("WebFragment", "[router]  : " + router);
				Log.e("WebFragment", "[data]  : " + data);
				if ("showweb:".equalsIgnoreCase(urlMethod)) {
					dispatchWebAction(router, data);
				} else if ("shownative:".equalsIgnoreCase(urlMethod)) {
					dispatchNativeAction(router, data);
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WEBVIEW_HOME", "[onPageStarted] url : " + url);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WEBVIEW_HOME", "[onPageFinished] url : " + url);
			super.onPageFinished(view, url);

			// Runs after every finished load and calls the page's BW.loadUrl with the route main,
			// the literal string null, the base domain and the stored token; it only has effect if
			// the page defines BW.
			String s = "javascript:BW.loadUrl('" + "main" + "','" + "null"
					+ "','" + Contants.BASE_DOMAIN + "','"
					+ NDSaveData.getUserInfo(Contants.TOKEN, mContext)
							.toString() + "')";
			mWebView.loadUrl(s);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.d("WEBVIEW_HOME", "[onLoadResource] url : " + url);
			super.onLoadResource(view, url);
		}

	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d("WebFragment", "ConsoleMessage :" + consoleMessage.toString());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.d("WebFragment", "ConsoleMessage :" + message + "sourceID :"
					+ sourceID + "lineNumber :" + lineNumber);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d("WebFragment", "onJsAlert :url :" + url + "message :"
					+ message + "JsResult :" + result);
			return super.onJsAlert(view, url, message, result);

		}

	};

	/**
	 * 执行Native操作
	 * 
	 * @param router
	 * @param json
	 */
	private boolean dispatchNativeAction(String router, String json) {
		Log.d("WebFragment", "[dispatchAction] action : " + router + " data : "
				+ json);
		// Routers are matched case-insensitively; an empty or unknown router returns false, though
		// the caller ignores the result either way.
		if (!TextUtils.isEmpty(router)) {
			// academyName and pageUrl become the title and url extras of UrlPage, each empty when
			// absent; a JSON error skips the launch but still returns true.
			if ("showWebpage".equalsIgnoreCase(router)) {
				Log.i("json", json);
				try {
					String academyName = "";
					String pageUrl = "";
					JSONObject job = new JSONObject(json);
					if (job.has("academyName")) {
						academyName = job.getString("academyName");
					}
					if (job.has("pageUrl")) {
						pageUrl = job.getString("pageUrl");
					}
					Intent it = new Intent(getActivity(), UrlPage.class);
					it.putExtra("title", academyName);
					it.putExtra("url", pageUrl);
					startActivity(it);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}

			if ("showCourseList".equalsIgnoreCase(router)) {
				webIntf.showcourselist(mWebView, json);
				return true;

			} else if ("showRecommendCourse".equalsIgnoreCase(router)) {
				webIntf.showcourse(mWebView, json);
				return true;

			} else if ("showAllRecommendCourse".equalsIgnoreCase(router)) {
				webIntf.showAllRecommendCourse(mWebView, json);
				return true;
			} else if ("showMyCourseList".equalsIgnoreCase(router)) {
				webIntf.showMyCourselist(mWebView, json);
				return true;
			}
		}
		return false;
	}

	/**
	 * Forwards every non-empty router to WebIntf.showWebPage, except that a showCategory of
	 * mapi_my_course_list with no stored user id opens LoginActivity instead and returns false.
	 */
	private boolean dispatchWebAction(String router, String json) {
		if (!TextUtils.isEmpty(router)) {
			try {
				String showType = "";
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.has("showCategory")) {
					showType = jsonObj.getString("showCategory");
				}
				if (showType.equals("mapi_my_course_list")) {
					String uid = NDSaveData.getUserInfo(Contants.UID,
							getActivity()).toString();
					if (StringUtils.isEmpty(uid)) {
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
						getActivity().overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
						return false;
					}
				}
			} catch (Exception e) {
				// 参数不是JSON对象时忽略
			}

			// Data that is not a JSON object is swallowed by the catch above, so the page is still
			// shown; only the login branch skips this call.
			webIntf.showWebPage(mWebView, router, json);
			return true;
		}
		return false;
	}
}
