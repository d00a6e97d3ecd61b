/*
 * Bridges calls from web page content to native screens. Each show method takes a JSON string and
 * either reads fields with JSONObject or maps the whole string onto a model class with Gson. It
 * packs the result into a Bundle and starts an Activity from the context given to the constructor,
 * which is the only state the instance holds. The static synCookies helper stands apart: it copies
 * response cookies into the platform cookie store so that web content loaded later can send them.
 */
package com.zalbezo.needs.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.zalbezo.needs.app.ui.NDCourseListActivity;
import com.zalbezo.needs.app.ui.NDMyCourseListActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.NoteDetailActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDLog;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WebIntf {

	private static final String TAG = WebIntf.class.getSimpleName();
	private Context context;

	public WebIntf(Context context) {
		this.context = context;
	}

	/**
	 * 从响应头里收Set-Cookie,为webview带进cookie使用.
	 */
	public static void synCookies(Context context, String url, Header[] allHeaders) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// All stored cookies are cleared first, so after this call the store holds only this
		// response's Set-Cookie values, all filed under the one given url.
		cookieManager.removeAllCookie();
		// allHeaders must not be null; an empty array leaves the cookie store cleared.
		for (int i = 0; i < allHeaders.length; i++) {
			Header header = allHeaders[i];
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				cookieManager.setCookie(url, header.getValue());
				NDLog.d(TAG, "Set-Cookie:" + header.getValue());
			}
		}
		// The sync pushes the in-memory cookies to persistent storage so that a WebView opened
		// afterwards sees them.
		CookieSyncManager.getInstance().sync();
	}

	public void showPage(WebView mWebView, String json) {

	}

	/**
	 * This is the request code passed to startActivityForResult in showcourseDetail, so the
	 * calling Activity can match it in onActivityResult.
	 */
	public final static int videocourse_showneeds = 0x0001;

	/**
	 * Forwards router and json unparsed to NDShowHtmlActivity, under bundle keys with the same
	 * names.
	 */
	public void showWebPage(WebView mWebView, String router, String json) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("router", router);
		bundle.putString("json", json);

		intent.putExtras(bundle);
		intent.setClass(context, NDShowHtmlActivity.class);

		context.startActivity(intent);
	}

	/** 显示note的详情 */
	public void shownoteDetail(WebView mWebView, String json) {

		LessonNote ln;
		// Any failure, from bad JSON to a failed launch, is caught and only printed, so the note
		// screen simply does not open.
		try {
			Gson gson = new Gson();
			ln = gson.fromJson(json, LessonNote.class);
			Intent intent = new Intent(context, NoteDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NOTE_DETAIL", ln);
			intent.putExtras(bundle);

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showcourseDetail(WebView mWebView, String json) {
		try {
			String type = "";
			JSONObject jsonObj = new JSONObject(json);

			if (jsonObj.has("type")) {
				type = jsonObj.getString("type");
			}
			// Only a type of "video" opens a screen; a missing type or any other value returns
			// without doing anything.
			if ("video".equals(type)) {
				course cinfo;
				Gson gson = new Gson();
				cinfo = gson.fromJson(json, course.class);
				Intent intent = new Intent();

				intent.setClass(context, ShowNeedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("course", cinfo);

				intent.putExtras(bundle);
				((Activity) (context)).startActivityForResult(intent,
						videocourse_showneeds);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showLiveCourese(WebView mWebView, String json) {
		lesson linfo;
		// Nothing here is wrapped in a try, so malformed JSON makes Gson throw straight to the
		// caller.
		Gson gson = new Gson();
		linfo = gson.fromJson(json, lesson.class);
		String roomId = linfo.getMediaId();
		String userName = NDSaveData.getUserInfo(Contants.NICKNAME, context).toString();
		String userPwd = "";
		String userId = NDSaveData.getUserInfo(Contants.IMUID, context).toString();
		Log.e("showLiveCourese", "Join  param is : " + roomId + "  " + userId + "  " + userName);

		// Setup runs only when the lesson has a room id and the shared MeetingManager is not yet
		// initialised. The lesson is stored on the manager before InitLiveParm and Init, with an
		// empty password. If the manager is already initialised, the call is only logged, whatever
		// the room id; otherwise an empty room id shows a toast.
		if (!StringUtils.isEmpty(roomId) && !MeetingManager.getInstance().bInitOnce) {
			MeetingManager.getInstance().lInfo = linfo;
			MeetingManager.getInstance().InitLiveParm(roomId, userId, userName, userPwd);
			MeetingManager.getInstance().Init(context);
		} else {
			if (MeetingManager.getInstance().bInitOnce) {
				Log.e("showLiveCourese", "Init already Init, too fast");
			} else {
				UIHelper.ToastMessage(context, "roomId is null");
			}
		}
	}

	public void showcourselist(WebView mWebView, String json) {
		String academyid = "";
		String academyname = "";
		String categroyid = "";
		try {
			JSONObject jsonObj = new JSONObject(json);
			// Whether showCategory is present, whatever its value, switches between two key
			// layouts, and "id" means the academy in one and the category in the other. For
			// example, {"showCategory":1,"id":"5","categoryId":"9"} and {"academyId":"5","id":"9"}
			// both give academy 5 and category 9. Absent keys leave their value as an empty
			// string.
			if (jsonObj.has("showCategory")) {
				if (jsonObj.has("id")) {
					academyid = jsonObj.getString("id");
				}
				if (jsonObj.has("academyName")) {
					academyname = jsonObj.getString("academyName");
				}
				if (jsonObj.has("categoryId")) {
					categroyid = jsonObj.getString("categoryId");
				}
			} else {
				if (jsonObj.has("academyId")) {
					academyid = jsonObj.getString("academyId");
				}
				if (jsonObj.has("name")) {
					academyname = jsonObj.getString("name");
				}
				if (jsonObj.has("id")) {
					categroyid = jsonObj.getString("id");
				}
			}
			Intent intent = new Intent();
			intent.setClass(context, NDCourseListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(Contants.ACADEMY_ID, academyid);
			bundle.putString(Contants.CATEGORY_ID, categroyid);
			bundle.putString(Contants.ACADEMY_NAME, academyname);
			intent.putExtras(bundle);
			context.startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showcourse(WebView mWebView, String json) {
		try {
			Gson gson = new Gson();
			// Opens the same course screen as the video branch of showcourseDetail, but with no
			// type check and no result code; any exception is printed and the screen does not
			// open.
			course item = gson.fromJson(json, course.class);
			Intent intent = new Intent();

			intent.setClass(context, ShowNeedActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("course", item);

			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMyCourselist(WebView mWebView, String json){
		String academyid = "";
		String academyname = "";
		String categroyid = "";
		String categroyname = "";
		try {
			JSONObject jsonObj = new JSONObject(json);

			// Each of the four values stays an empty string when its key, matched exactly as
			// written, is absent.
			if (jsonObj.has("id")) {
				academyid = jsonObj.getString("id");
			}
			if (jsonObj.has("academyName")) {
				academyname = jsonObj.getString("academyName");
			}
			if (jsonObj.has("categoryId")) {
				categroyid = jsonObj.getString("categoryId");
			}
			if (jsonObj.has("categroyName")) {
				categroyname = jsonObj.getString("categroyName");
			}

			Intent intent = new Intent();
			intent.setClass(context, NDMyCourseListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(Contants.ACADEMY_ID, academyid);
			bundle.putString(Contants.CATEGORY_ID, categroyid);
			bundle.putString(Contants.CATEGORY_NAME, categroyname);
			bundle.putString(Contants.ACADEMY_NAME, academyname);
			intent.putExtras(bundle);
			context.startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/** 查看所有的推荐课程 */
	public void showAllRecommendCourse(WebView mWebView, String json){
		// The list opens in recommended mode with a fixed title, whatever json holds.
		Intent intent = new Intent();
		intent.setClass(context, NDCourseListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Contants.RECOMMENDED, "1");
		bundle.putString(Contants.ACADEMY_NAME, "推荐课程");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
