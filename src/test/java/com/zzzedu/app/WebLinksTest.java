/*
 * Checks every link on the home page and on the web sub-pages of NDShowHtmlActivity. The server's
 * web_page answer is a list of items, each with a title, method, router and data. page fetches
 * that list as index.html would. follow turns an item into the URL the page would navigate to and
 * passes it to the WebViewClient. The tests then inspect the started intent, dialog, popup or
 * window change. open, courseList and web check only the intent's target class and extras.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalbezo.needs.app.ui.*;
import com.zalbezo.needs.app.view.*;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zalbezo.needs.logic.Model.course;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home page and web sub-page links. Robolectric's WebView runs no JavaScript, so the
 * test does what index.html does: asks the server for the page and hands each link to the WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void homeLinks() throws Exception {
		NDMainActivity main = Robolectric.buildActivity(NDMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) main.findViewById(R.id.homeWeb);
		// No real page load runs, so onPageFinished is called by hand. The client answers by
		// loading the javascript URL that starts the page's router.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// On the home page the router is main and the data is the literal 'null', followed by the
		// server domain.
		assertEquals("javascript:BW.loadUrl('main','null','" + Contants.BASE_DOMAIN + "','')",
				shadowOf(web).getLastLoadedUrl());
		JsonArray items = page("main", "null");
		Map<String, Intent> opened = new LinkedHashMap<>();
		// Every home item must start an activity; the intents are kept by title for the checks
		// below.
		for (JsonElement e : items) {
			follow(web, e.getAsJsonObject());
			Intent i = shadowOf(main).getNextStartedActivity();
			assertNotNull(e.toString(), i);
			opened.put(e.getAsJsonObject().get("title").getAsString(), i);
		}
		assertEquals("1", ((course) open(opened.get("推荐：Java 程序设计入门"), ShowNeedActivity.class)
				.getSerializableExtra("course")).getId());
		assertEquals("1", open(opened.get("全部推荐课程"), NDCourseListActivity.class).getStringExtra(Contants.RECOMMENDED));
		Intent page = open(opened.get("信息工程学院介绍"), UrlPage.class);
		assertEquals("信息工程学院", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("/academy_1.html"));
		// an ordinary web link loads; the page's script reads no file and no other origin
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getStringExtra("url")));
		assertFalse(web.getSettings().getAllowFileAccess() || web.getSettings().getAllowUniversalAccessFromFileURLs());
		// This row and the next show that a category id is passed only for a category link and is
		// empty for the academy-wide list.
		courseList(opened.get("信息工程学院：全部课程"), "1", "", "信息工程学院");
		courseList(opened.get("信息工程学院：程序设计"), "1", "11", "程序设计");
		web(open(opened.get("课程中心"), NDShowHtmlActivity.class), "course_list", "{}");
		// Not yet logged in, so this item leads to LoginActivity; after the login below the same
		// item opens a web page instead.
		open(opened.get("我的课程"), LoginActivity.class);
		assertEquals("我的课程", open(opened.get("我的课程（列表）"), NDMyCourseListActivity.class)
				.getStringExtra(Contants.ACADEMY_NAME));

		TestSupport.login("student@zzzedu.com", "123456");
		tap(web, items, "我的课程");
		web(open(shadowOf(main).getNextStartedActivity(), NDShowHtmlActivity.class), "my_course_list",
				"{\"showCategory\":\"mapi_my_course_list\"}");
	}

	@Test
	public void subPageLinks() throws Exception {
		TestSupport.login("student@zzzedu.com", "123456");
		NDShowHtmlActivity html = html("course", "{\"courseId\":\"2\"}");
		WebView web = (WebView) html.findViewById(R.id.wv_web_container);
		JsonArray items = page("course", "{\"courseId\":\"2\"}");
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
		tap(web, items, "进入课程");
		// The course screen is started for a result, so its intent is taken from the for-result
		// queue.
		Intent course = shadowOf(html).getNextStartedActivityForResult().intent;
		assertEquals("2", ((course) open(course, ShowNeedActivity.class).getSerializableExtra("course")).getId());
		// Returning hasChange true makes the sub-page post a refresh message to the page script.
		shadowOf(html).receiveResult(course, Activity.RESULT_OK, new Intent().putExtra("hasChange", true));
		assertEquals("javascript:window.postMessage('RefreshinitCourseList','*')", shadowOf(web).getLastLoadedUrl());
		tap(web, items, "报名学习");
		// The enrol item shows a dialog with a name field rather than starting a screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etname));
		tap(web, items, "课程介绍");
		assertTrue(open(next(html), UrlPage.class).getStringExtra("url").endsWith("/course_2.html"));
		tap(web, items, "分享课程");
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof ShareViewPopWindow);
		tap(web, items, "评价课程");
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof AddEvaluationPopWindow);
		tap(web, items, "同类课程：网络技术");
		courseList(next(html), "1", "12", "网络技术");
		tap(web, items, "课程笔记");
		web(open(next(html), NDShowHtmlActivity.class), "course_notes", "{\"courseId\":\"2\"}");

		tap(web, items, "全屏显示");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, html.getRequestedOrientation());
		assertTrue((html.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		tap(web, items, "退出全屏");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, html.getRequestedOrientation());
		tap(web, items, "全屏显示");
		// While fullscreen, the back key only leaves fullscreen and the activity stays open; the
		// close item finishes it.
		html.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, html.getRequestedOrientation());
		assertFalse(html.isFinishing());
		tap(web, items, "关闭");
		assertTrue(html.isFinishing());

		html = html("course_notes", "{\"courseId\":\"1\"}");
		web = (WebView) html.findViewById(R.id.wv_web_container);
		items = page("course_notes", "{\"courseId\":\"1\"}");
		tap(web, items, "记笔记");
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof AddNotePopWindow);
		// The second item of the course_notes page is taken as a note, whose data id must reach
		// the detail screen.
		JsonObject note = items.get(1).getAsJsonObject();
		follow(web, note);
		assertEquals(note.getAsJsonObject("data").get("id").getAsString(),
				((LessonNote) open(next(html), NoteDetailActivity.class).getSerializableExtra("NOTE_DETAIL")).getId());

		html = html("course_list", "{}");
		tap((WebView) html.findViewById(R.id.wv_web_container), page("course_list", "{}"), "推荐：Web 前端基础");
		assertEquals("2", ((course) open(next(html), ShowNeedActivity.class).getSerializableExtra("course")).getId());

		html = html("my_course_list", "{}");
		tap((WebView) html.findViewById(R.id.wv_web_container), page("my_course_list", "{}"), "信息工程学院的课程");
		assertEquals("1", open(next(html), NDMyCourseListActivity.class).getStringExtra(Contants.ACADEMY_ID));

		// recreated after process death: the restored page only, not a second one over it
		html = Robolectric.buildActivity(NDShowHtmlActivity.class, html.getIntent()).setup().recreate().get();
		assertEquals(1, ((ViewGroup) html.findViewById(R.id.container)).getChildCount());
		assertSame(html.getSupportFragmentManager().findFragmentByTag("index"), TestSupport.field(html, "indexFragment"));
	}

	/** Opens a sub-page as showWebPage does; the page is asked for its router and data. */
	private NDShowHtmlActivity html(String router, String json) {
		// Builds the sub-page from the router and json extras and finishes its load by hand, then
		// checks that the client passed the router to BW.loadUrl.
		Intent i = new Intent(app, NDShowHtmlActivity.class).putExtra("router", router).putExtra("json", json);
		NDShowHtmlActivity html = Robolectric.buildActivity(NDShowHtmlActivity.class, i).setup().get();
		WebView web = (WebView) html.findViewById(R.id.wv_web_container);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:BW.loadUrl(\"" + router + "\","));
		return html;
	}

	/** What index.html asks the server for. */
	private JsonArray page(String router, String json) throws Exception {
		// POSTs a form body of router, json and the stored token, each encoded as the page does,
		// and returns the items array of the JSON answer.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + Contants.BASE_DOMAIN + "/mapi_v1/web_page").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("router=" + uri(router) + "&json=" + uri(json) + "&token="
				+ uri(NDSaveData.getUserInfo(Contants.TOKEN, app).toString())).getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject()
				.getAsJsonArray("items");
	}

	/** A tap on the item's link: method + ':' + encodeURIComponent(JSON.stringify([router, data])). */
	private static void follow(WebView web, JsonObject item) throws Exception {
		// The link is the item's method, a colon and the encoded JSON array [router, data]. For
		// router course with data {"courseId":"2"}, the array ["course",{"courseId":"2"}] is
		// encoded after the method.
		JsonArray a = new JsonArray();
		a.add(item.get("router"));
		a.add(item.get("data"));
		String url = item.get("method").getAsString() + ":" + uri(a.toString());
		// True means the client handled the link itself instead of loading it; the looper then
		// runs what the handling posted.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String uri(String s) throws Exception {
		// URLEncoder writes a space as + and escapes ( ) ~, which the page's encoding leaves as
		// they are, so these replacements bring them back. For example, "a b(c)" becomes a%20b(c).
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20") // encodeURIComponent.replace("%21", "!").replace("%27", "'")
				.replace("%28", "(").replace("%29", ")").replace("%7E", "~");
	}

	/** A tap on the item of that title. */
	private static void tap(WebView web, JsonArray items, String title) throws Exception {
		// Follows the first item with that exact title, and fails with the title when the page has
		// none.
		for (JsonElement e : items) {
			if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
				follow(web, e.getAsJsonObject());
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Checks only the target class; the caller checks any extras.
	 */
	private static Intent open(Intent i, Class<?> screen) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * A course list link must carry the academy id, the category id (empty for a whole academy)
	 * and the name shown as its title.
	 */
	private static void courseList(Intent i, String academy, String category, String name) {
		open(i, NDCourseListActivity.class);
		assertEquals(academy, i.getStringExtra(Contants.ACADEMY_ID));
		assertEquals(category, i.getStringExtra(Contants.CATEGORY_ID));
		assertEquals(name, i.getStringExtra(Contants.ACADEMY_NAME));
	}

	/**
	 * A web sub-page link must carry the router and its JSON data exactly as the server sent them.
	 */
	private static void web(Intent i, String router, String json) {
		assertEquals(router, i.getStringExtra("router"));
		assertEquals(json, i.getStringExtra("json"));
	}
}
