/*
 * A fragment that hosts a WebView showing one bundled HTML page, hands that page its route data,
 * and turns the page's custom-scheme navigations into native actions. newInstance stores router
 * and json in the arguments, and onCreate copies them into fields. onActivityCreated builds
 * WebIntf and calls bindEvents, which configures the view, installs both clients and loads
 * mMainUri. Each time a page finishes, the client calls the page's BW.loadUrl with router, json,
 * the base domain and the saved token. The page then navigates to URLs shaped like
 * "method:[router,data]", which shouldOverrideUrlLoading decodes and routes to dispatchWebAction,
 * dispatchNativeAction or window changes.
 */
package com.zalbezo.needs.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.UrlPage;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.WebIntf;
import com.google.gson.Gson;
import com.needs.uikit.NDDialog;
import com.zzzedu.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends Fragment {

	private static final String TAG = WebFragment.class.getSimpleName();
	/**
	 * Only read for logging in onPageFinished; nothing in this class assigns it after
	 * construction.
	 */
	public boolean isFristStart = true;
	private WebView mWebView;
	private Context context;
	private WebIntf webIntf;
	/**
	 * router and json come from the arguments and are resent to the page after every finished
	 * load, not just the first.
	 */
	private String router;
	private String json;

	public WebView getmWebView() {
		return mWebView;
	}

	/**
	 * Either value may be null; onPageFinished passes them through String.valueOf, so a null
	 * reaches the page as the text "null".
	 */
	public static WebFragment newInstance(String router, String json) {
		WebFragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("router", router);
		args.putString("json", json);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is constructed directly instead of through
		// newInstance, and then both fields stay null.
		if (getArguments() != null) {
			router = getArguments().getString("router");
			json = getArguments().getString("json");
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Any non-empty action goes to webIntf.showWebPage with the payload, and the method returns
	 * true. An empty or null action does nothing and returns false; the caller ignores the result.
	 */
	private boolean dispatchWebAction(String action, String json) {
		boolean result = false;
		if (!TextUtils.isEmpty(action)) {
			webIntf.showWebPage(mWebView, action, json);
			result = true;
		}
		return result;
	}

	/**
	 * Names match case-insensitively. The first four checks are independent ifs and the rest form
	 * one else-if chain, but since all names differ at most one branch runs.
	 * "showAllRecommendCourse" is matched yet leaves result false.
	 */
	private boolean dispatchNativeAction(String action, String json) {
		Log.d(TAG, "[dispatchAction] action : " + action + " data : " + json);
		boolean result = false;
		if (!TextUtils.isEmpty(action)) {
			if ("showWebpage".equalsIgnoreCase(action)) {
				result = true;
				Log.i("json", json);
				try {
					// Missing "name" or "pageUrl" keys leave empty strings, so UrlPage still opens
					// with an empty title or url. Malformed JSON only prints a stack trace, no
					// activity starts, and result is already true.
					JSONObject job = new JSONObject(json);
					String academyName = "";
					String pageUrl = "";
					if (job.has("name")) {
						academyName = job.getString("name");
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
			}
			if ("showCourse".equalsIgnoreCase(action)) {
				result = true;
				webIntf.showcourseDetail(mWebView, json);
			}
			if ("clickNote".equalsIgnoreCase(action)) {
				result = true;
				webIntf.shownoteDetail(mWebView, json);
			}
			if ("joinCourse".equalsIgnoreCase(action)) {
				result = true;
				showJoinPop(json);
			}
			if ("showCourseList".equalsIgnoreCase(action)) {
				result = true;
				webIntf.showcourselist(mWebView, json);
			} else if ("showRecommendCourse".equalsIgnoreCase(action)) {
				result = true;
				webIntf.showcourse(mWebView, json);
			} else if ("showAllRecommendCourse".equalsIgnoreCase(action)) {

			} else if ("showMyCourseList".equalsIgnoreCase(action)) {
				result = true;
				webIntf.showMyCourselist(mWebView, json);
			} else if (("showShare".equalsIgnoreCase(action))) {
				result = true;
				ShowSharePop(json);
			} else if ("addNote".equalsIgnoreCase(action)) {
				result = true;
				ShowNoteEditPop(json);
			} else if ("addReview".equalsIgnoreCase(action)) {
				result = true;
				ShowReviewEditPop(json);
			} else if ("showLiveCourse".equalsIgnoreCase(action)) {
				result = true;
				webIntf.showLiveCourese(mWebView, json);
			}
		}
		return result;
	}

	/**
	 * Acts only when the host is NDShowHtmlActivity. Gson turns the payload into a course, and a
	 * null result shows nothing.
	 */
	private void showJoinPop(String joinpara) {
		if (getActivity() instanceof NDShowHtmlActivity) {
			Gson gson = new Gson();
			course cinfo = gson.fromJson(joinpara, course.class);
			if (cinfo != null) {
				GuideUserSignCouseView guideview = new GuideUserSignCouseView(
						context, cinfo);
				final Dialog dialog = NDDialog.show(guideview,
						R.style.NetworkDialogStyle, getActivity());
				dialog.setCanceledOnTouchOutside(true);
				guideview
						.setNotifyClickListener(new GuideUserSignCouseView.INotifyClickListener() {
							@Override
							public void confirm(Boolean bOk) {
								// Only an explicit true posts 'RefreshinitAnnexCourse' to the page
								// window. The dialog is dismissed on both confirm and cancel.
								if (bOk == true) {
									mWebView.loadUrl("javascript:window.postMessage('RefreshinitAnnexCourse','*')");
								}
								dialog.dismiss();

							}

							@Override
							public void cancel() {
								dialog.dismiss();
							}
						});
			}
		}
	}

	/**
	 * The popup is anchored at the bottom centre of the activity's R.id.container view and then
	 * handed to the activity's showPop. This fragment is passed to the popup as well.
	 */
	private void ShowReviewEditPop(String jsonLesson) {
		if (getActivity() instanceof NDShowHtmlActivity) {
			Gson gson = new Gson();
			lesson linfo = gson.fromJson(jsonLesson, lesson.class);
			if (linfo != null) {
				AddEvaluationPopWindow pop = new AddEvaluationPopWindow(
						linfo.getCourseId(), linfo.getId(), this, getActivity());
				pop.showAtLocation((View) getActivity().findViewById(R.id.container),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				((NDShowHtmlActivity) getActivity()).showPop(pop);
			}
		}
	}

	/**
	 * The share popup gets the course title, share URL and middle picture, with the same placement
	 * and showPop registration as the other popups.
	 */
	private void ShowSharePop(String jsonCourse) {
		if (getActivity() instanceof NDShowHtmlActivity) {
			Gson gson = new Gson();
			course cinfo = gson.fromJson(jsonCourse, course.class);
			if (cinfo != null) {
				ShareViewPopWindow pop = new ShareViewPopWindow(
						cinfo.getTitle(), cinfo.getShareUrl(),
						cinfo.getMiddlePicture(), getActivity());
				pop.showAtLocation((View) getActivity().findViewById(R.id.container),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				((NDShowHtmlActivity) getActivity()).showPop(pop);
			}
		}
	}

	private void ShowNoteEditPop(String jsonLesson) {
		if (getActivity() instanceof NDShowHtmlActivity) {
			Gson gson = new Gson();
			lesson linfo = gson.fromJson(jsonLesson, lesson.class);
			if (linfo != null) {
				AddNotePopWindow pop = new AddNotePopWindow(linfo.getCourseId(),
						linfo.getId(), this, getActivity());
				pop.showAtLocation((View) getActivity().findViewById(R.id.container),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				((NDShowHtmlActivity) getActivity()).showPop(pop);
			}
		}
	}

	/**
	 * The only page loaded by bindEvents. Routing between screens happens inside it through the
	 * router argument.
	 */
	private String mMainUri = "file:///android_asset/public_html/index.html";

	/**
	 * The given string is loaded directly as a URL. When it finishes, onPageFinished still injects
	 * the stored router and json.
	 */
	public void WebRefrsh(String router) {
		mWebView.loadUrl(router);
	}

	/**
	 * Every override defers to the default behaviour. Only the legacy console callback logs, and
	 * it records the source and line but not the message.
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			return super.onConsoleMessage(consoleMessage);
		}

		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.d(TAG, "sourceID :" + sourceID + "lineNumber :" + lineNumber);

			super.onConsoleMessage(message, lineNumber, sourceID);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "[onPageStarted] url : " + url);
			super.onPageStarted(view, url, favicon);
		}

		// Runs after every load, including back navigation and WebRefrsh. For router "home" and
		// json "{}" it builds javascript:BW.loadUrl("home","{}",domain,token). JSONObject.quote
		// escapes quotes and backslashes so each value stays a valid JavaScript string literal.
		public void onPageFinished(WebView view, String url) {

			Log.d(TAG, "[onPageFinished] url : " + url);
			Log.d(TAG, "isFristStart=====" + isFristStart);
			super.onPageFinished(view, url);

			String sHostname = Contants.BASE_DOMAIN;
			String sToken = NDSaveData.getUserInfo(Contants.TOKEN,
					getActivity()).toString();
			String sMethodAndParameter = "javascript:BW.loadUrl("
					+ JSONObject.quote(String.valueOf(router)) + ","
					+ JSONObject.quote(String.valueOf(json)) + ","
					+ JSONObject.quote(String.valueOf(sHostname)) + ","
					+ JSONObject.quote(String.valueOf(sToken)) + ")";

			// A javascript: URL runs the script inside the current page instead of navigating away
			// from it.
			mWebView.loadUrl(sMethodAndParameter);

		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// Always returns true, so the WebView never follows a link by itself and every navigation
		// is treated as a command. Unknown methods and parse failures are silently consumed.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d(TAG, "[shouldOverrideUrlLoading] url : " + url);

			// keep literal '+' from being decoded into a space
			String escapedUrl = url.replaceAll("\\+","%2B");

			try {

				// URLDecoder turns '+' into a space, so "a+b" is first escaped to "a%2Bb" and then
				// decodes back to "a+b".
				String decodedUrl = URLDecoder.decode(escapedUrl, "UTF-8");
				// The URL splits at its first colon, and urlMethod keeps that colon. For example,
				// "shownative:["showCourse",{"id":3}]" gives urlMethod "shownative:" and data
				// "["showCourse",{"id":3}]". With no colon, indexOf returns -1, so data is the
				// whole URL and urlMethod is empty.
				String data = decodedUrl.substring(decodedUrl.indexOf(":", 0) + 1);
				String urlMethod = decodedUrl.substring(0, decodedUrl.indexOf(":", 0) + 1)
						.trim();
				Log.e(TAG, "[urlMethod]  : " + urlMethod);
				Log.e(TAG, "[json]  : " + data);
				JSONArray jsonData = null;
				String router = "";
				String dataPara = "";
				// Data must be a JSON array: element 0 is the router and element 1 the payload.
				// isNull is also true past the end, so a one-element array leaves dataPara empty.
				// A JSONObject payload is re-serialised as compact JSON text.
				if(!TextUtils.isEmpty(data)) {
					jsonData = new JSONArray(data);
				}
				if (null != jsonData && !jsonData.isNull(0)) {
					router = jsonData.get(0).toString();
				}
				if (null != jsonData && !jsonData.isNull(1)) {
					dataPara = jsonData.get(1).toString();
				}
				Log.e(TAG, "[router]  : " + router);
				Log.e(TAG, "[data]  : " + dataPara);

				// Methods match case-insensitively, including the trailing colon.
				if ("showweb:".equalsIgnoreCase(urlMethod)) {
					dispatchWebAction(router, dataPara);
				} else if ("shownative:".equalsIgnoreCase(urlMethod)) {
					dispatchNativeAction(router, dataPara);
				} else if ("closepage:".equalsIgnoreCase(urlMethod)) {
					if(getActivity() != null) {
						getActivity().finish();
					}
				} else if ("closepage:".equalsIgnoreCase(urlMethod)) {
					if(getActivity() != null) {
						getActivity().finish();
					}
				} else if ("startflip:".equalsIgnoreCase(urlMethod)) {
					// startflip sets isHand, forces landscape and goes full screen, and closeflip
					// undoes all three. Both skip everything when the fragment is detached.
					if(getActivity() != null) {
						isHand = true;
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						getActivity().getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				} else if ("closeflip:".equalsIgnoreCase(urlMethod)) {
					if(getActivity() != null) {
						isHand = false;
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						getActivity().getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
	};

	/**
	 * True while the startflip landscape full-screen mode is active; only the flip commands change
	 * it.
	 */
	public boolean isHand = false;

	/**
	 * Matches colon-terminated names case-insensitively. It returns true for showPage, closePage
	 * and showcourselist, and false for postReq or anything else. state is never read.
	 */
	private boolean subDispatchAction1(String action, String params,
			boolean state) {
		boolean result = false;
		if ("showPage:".equalsIgnoreCase(action)) {
			result = true;
		} else if ("closePage:".equalsIgnoreCase(action)) {
			result = true;
			getActivity().finish();
		} else if ("showcourselist:".equalsIgnoreCase(action)) {
			result = true;
			webIntf.showcourselist(mWebView, params);
		} else if ("postReq:".equalsIgnoreCase(action)) {

		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the fragment manager attaches the returned view to the
		// container.
		View rootview = inflater.inflate(R.layout.evvanix_web_index_fragment,
				null);

		mWebView = (WebView) rootview.findViewById(R.id.wv_web_container);
		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order matters: context must be set before init, because WebIntf is built from it.
		// webIntf must exist before bindEvents loads the page, because page commands call it.
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		init();
		initView();
		bindEvents();
	}

	private void init() {
		webIntf = new WebIntf(context);
	}

	private void initView() {
	}

	public void SetNewUrlShow(String newUrl) {
	}

	/**
	 * Back navigation stays inside the WebView history while it can, and each step triggers
	 * onPageFinished again. With no history left, the activity finishes.
	 */
	public void back() {
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
		int number = mWebBackForwardList.getSize();
		Log.d(TAG, "click on back key.");
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Some settings are assigned twice and the later call wins, so wide viewport ends up off and
	 * built-in zoom controls stay off. LOAD_NO_CACHE makes loads skip the cache. The
	 * ";native-android" suffix shows up in the page's user agent string.
	 */
	public void bindEvents() {
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);

		webSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		String newUa = webSettings.getUserAgentString()
				+ ";native-android";
		webSettings.setUserAgentString(newUa);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		// The clients are installed before loadUrl so that the first page load already goes
		// through onPageFinished and the URL interception.
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		mWebView.loadUrl(mMainUri);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Posts 'RefreshinitCourseList' to the page window; the page's message listener decides what
	 * to do with it.
	 */
	public void reFlash() {
		mWebView.loadUrl("javascript:window.postMessage('RefreshinitCourseList','*')");
	}
}
