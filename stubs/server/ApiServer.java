/*
 * Small working replacement for the app's own course server (the real one can't be had): the
 * JDK's com.sun.net.httpserver with Gson, all state in memory, seeded from stubs/server/seed.json
 * (system property "seed" overrides the path). Every /mapi_v1/<route> answer is computed from the
 * request and that state (routes and fields as the team contract gives them); a failure answers
 * {"error":{"code","message"}}. Lesson videos, pictures, ppt pages and small html pages are served
 * under /media/ from bytes made here, with URLs built from the Host header the client used.
 * Run: main() (system property "port", default 8360); the push server runs on port + 1.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {

	static class User { String id, email, password, nickname, mobile, avatar, truename, title, about, platform, sid; }
	static class Category { String id, name; }
	static class Academy { String id, name, about; List<Category> categories; }
	static class Lesson { String id, title, type, free, length, mediaId, mediaSource, vid, lessonQ; int pages; }
	static class Chapter { int id, number; String title; List<Lesson> lessons; }
	static class Course { String id, title, academyId, categoryId, price, recommended, courseQ, about; List<String> teachers; List<Chapter> chapters; }
	/** A note, review, thread or reply (replies carry threadId). */
	static class Post { String id, uid, courseId, lessonId, threadId, content, rating; long createdTime; }
	/** A user's place in a course: status "joined" or "approving", with the sign-up form. */
	static class Join { String uid, courseId, status, name, email, idcard, mobile; }
	static class Version { int versionCode; String versionName, updateLog; }
	static class Seed { int anonymous; Version version; List<User> users; List<Academy> academies; List<Course> courses; List<Join> joins; List<Post> notes, reviews, threads, posts; }
	/** Where a lesson sits: number in its chapter (from 1), seq = row in the chapter list with chapter rows (from 0). */
	static class Place { Course course; Chapter chapter; Lesson lesson; int number, seq; }
	static class Err extends RuntimeException {
		final String code;
		Err(String code, String message) { super(message); this.code = code; }
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private ExecutorService pool;
	private PushServer push;
	private Seed seed;
	private Map<String, Place> places;
	private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {uid, issue time ms}
	private final Map<String, String> quotas = new HashMap<>(); // "uid/c/courseId", "uid/l/lessonId" -> left
	private final Map<String, String[]> positions = new HashMap<>(); // "uid/courseId" -> {lessonId, position, status}
	private final Map<String, Map<String, String>> logs = new LinkedHashMap<>();
	private final Map<String, Set<String>> praise = new HashMap<>(); // lessonId -> uids
	private final Map<String, String[]> sms = new HashMap<>(); // mtoken -> {uid, mobile, code}
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<String, Integer> unread = new HashMap<>();
	private final Map<String, byte[]> media = new ConcurrentHashMap<>();
	private int nextId;

	public static ApiServer start(int port) {
		ApiServer s = new ApiServer();
		s.reset();
		try {
			s.http = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		s.push = PushServer.start(s.port() + 1);
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		push.stop();
	}

	/** Forgets all state and reloads the seed. */
	public synchronized void reset() {
		try {
			seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("seed", "stubs/server/seed.json"))),
					StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		tokens.clear(); quotas.clear(); positions.clear(); logs.clear(); praise.clear(); sms.clear(); feedback.clear(); unread.clear();
		nextId = 1000;
		places = new HashMap<>();
		for (Course c : seed.courses) {
			int seq = 0;
			for (Chapter ch : c.chapters) {
				seq++;
				int n = 0;
				for (Lesson l : ch.lessons) {
					Place p = new Place();
					p.course = c; p.chapter = ch; p.lesson = l; p.number = ++n; p.seq = seq++;
					places.put(l.id, p);
				}
			}
		}
		for (Post r : seed.posts) {
			Post t = find(seed.threads, r.threadId);
			r.courseId = t.courseId; r.lessonId = t.lessonId;
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(Integer.getInteger("port", 8360));
		System.out.println("ApiServer serving http://localhost:" + s.port() + "/mapi_v1/ and /media/, push server on port " + (s.port() + 1));
		for (User u : s.seed.users) System.out.println("  user " + u.id + ": " + u.email + " / " + u.password + " (" + u.nickname + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "localhost:" + port();
			ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
			if (path.startsWith("/media/")) {
				try {
					media(ex, path.substring(7), host);
				} catch (Err e) {
					send(ex, 404, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Map<String, String> f = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), f);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
			Object answer;
			int status = 200;
			try {
				if (!path.startsWith("/mapi_v1/")) throw new Err("NOT_FOUND", "接口不存在");
				synchronized (this) {
					answer = route(path.substring(9).replaceAll("^/+", ""), f, host, ex.getRequestMethod());
				}
			} catch (Err e) {
				status = e.code.startsWith("TOKEN") ? 401 : "NOT_FOUND".equals(e.code) ? 404 : 400;
				answer = map("error", map("code", e.code, "message", e.getMessage()));
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				answer = map("error", map("code", "SERVER_ERROR", "message", "服务器错误"));
			}
			send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) ex.getResponseHeaders().set("Content-Length", "" + body.length);
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) ex.getResponseBody().write(body);
	}

	private static void parse(String s, Map<String, String> f) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private Object route(String r, Map<String, String> f, String host, String method) {
		String uid;
		switch (r) {
		case "user_login_with_email": {
			User u = byEmail(need(f, "email"));
			String password = need(f, "password");
			if (u == null) throw new Err("USER_NOT_FOUND", "用户不存在");
			if (!password.equals(u.password)) throw new Err("PASSWORD_WRONG", "密码错误");
			return login(u, host);
		}
		case "user_snslogin_callback": {
			String sid = need(f, "sid"), platform = need(f, "platform");
			for (User u : seed.users) if (sid.equals(u.sid) && platform.equals(u.platform)) return login(u, host);
			User u = newUser(null, p(f, "nickname"), null);
			u.sid = sid; u.platform = platform; u.avatar = p(f, "picUrl");
			return login(u, host);
		}
		case "user_register": {
			String email = need(f, "email"), nickname = need(f, "nickname"), password = need(f, "password");
			if (byEmail(email) != null) throw new Err("EMAIL_EXISTS", "该邮箱已被注册");
			return login(newUser(email, nickname, password), host);
		}
		case "user_password_reset": {
			User u = byEmail(need(f, "email"));
			if (u == null) throw new Err("USER_NOT_FOUND", "该邮箱未注册");
			u.password = String.format("%06d", random.nextInt(1000000));
			System.out.println("New password for " + u.email + ": " + u.password);
			return ok();
		}
		case "user_feedback":
			feedback.add(new String[] { uid(f, false), need(f, "content") });
			return ok();
		case "user_email_bind": {
			User u = user(uid(f, true));
			String email = need(f, "email"), password = need(f, "password");
			User other = byEmail(email);
			if (other != null && other != u) throw new Err("EMAIL_EXISTS", "该邮箱已被绑定");
			u.email = email; u.password = password;
			return map("email", email);
		}
		case "user_mobile_smscode_token": {
			uid = uid(f, true);
			String mobile = p(f, "mobile");
			if (!mobile.matches("1\\d{10}")) throw new Err("MOBILE_INVALID", "手机号码格式不正确");
			String mtoken = hex(), code = String.format("%06d", random.nextInt(1000000));
			sms.put(mtoken, new String[] { uid, mobile, code });
			System.out.println("SMS code for " + mobile + ": " + code);
			return map("mtoken", mtoken);
		}
		case "user_mobile_bind": {
			uid = uid(f, true);
			String[] s = sms.get(p(f, "mtoken"));
			if (s == null || !s[0].equals(uid)) throw new Err("NOT_FOUND", "验证码已失效，请重新获取");
			if (!s[2].equals(p(f, "smscode"))) throw new Err("SMS_CODE_WRONG", "验证码错误");
			sms.remove(p(f, "mtoken"));
			user(uid).mobile = s[1];
			return map("success", "true", "mobile", s[1]);
		}
		case "user_course_join": {
			uid = uid(f, true);
			Course c = course(need(f, "courseId"));
			if (!free(c)) throw new Err("NOT_FREE", "该课程为收费课程，请先报名申请");
			join(uid, c, "joined", f);
			return ok();
		}
		case "course_student_study_apply": {
			uid = uid(f, true);
			Course c = course(need(f, "courseId"));
			need(f, "name");
			need(f, "mobile");
			if (!"joined".equals(status(uid, c.id))) join(uid, c, free(c) ? "joined" : "approving", f);
			return ok();
		}
		case "user_im_info": {
			User u = user(p(f, "imUserId"));
			if (u == null) throw new Err("USER_NOT_FOUND", "用户不存在");
			return map("im_userName", u.nickname, "im_avatarUrl", avatar(u, host));
		}
		case "user_praise": {
			uid = uid(f, true);
			Set<String> s = praise.computeIfAbsent(place(need(f, "lessonId")).lesson.id, k -> new HashSet<>());
			if ("false".equals(p(f, "praise"))) s.remove(uid); else s.add(uid);
			return map("success", "true", "count", "" + s.size());
		}
		case "video_profile": {
			uid = uid(f, true);
			Map<String, Object> v = map("provider", "polyv", "url", "http://" + host + "/media/", "writetoken", "write-" + uid,
					"readtoken", "read-" + uid, "privatekey", "key-" + uid, "userId", "zzzedu", "downloadId", "zzzedu",
					"downloadSecretkey", "dl-" + uid, "im_userId", uid, "im_password", "im-" + uid, "im_serverIp", host,
					"im_appKey", "zzzedu", "ms_serverIp", host, "ms_accessToken", p(f, "token"));
			return map("data", Base64.getEncoder().encodeToString(GSON.toJson(v).getBytes(StandardCharsets.UTF_8)));
		}
		case "getServerConfig":
			return map("anonymous", seed.anonymous);
		case "getLiveCouseDetial": {
			Course c = course(need(f, "courseId"));
			String lessonId = p(f, "lessonId");
			List<Object> rooms = new ArrayList<>(), teachers = new ArrayList<>();
			for (Chapter ch : c.chapters) for (Lesson l : ch.lessons)
				if (l.mediaId != null && (lessonId.isEmpty() || lessonId.equals(l.id))) rooms.add(map("id", l.mediaId, "name", l.title));
			for (String t : c.teachers) teachers.add(map("id", t, "name", user(t).nickname, "avatar", avatar(user(t), host)));
			return map("rooms", rooms, "teachers", teachers);
		}
		case "my_note_list": {
			String me = uid(f, true);
			return posts(seed.notes, f, host, n -> me.equals(n.uid), true);
		}
		case "my_course_list": {
			String me = uid(f, true);
			return courses(f, host, me, c -> "joined".equals(status(me, c.id)));
		}
		case "course_list":
			return courses(f, host, uid(f, false), c -> true);
		case "course_summary": {
			Course c = course(need(f, "courseId"));
			List<Object> teachers = new ArrayList<>();
			for (String t : c.teachers) {
				User u = user(t);
				teachers.add(map("truename", u.truename, "title", u.title, "about", u.about, "avatar", avatar(u, host)));
			}
			return map("about", c.about, "largePicture", url(host, "img/course_" + c.id + "_l.png"), "teachers", teachers);
		}
		case "course_chapter_list": {
			uid = uid(f, false);
			List<Object> chapters = new ArrayList<>();
			for (Chapter ch : course(need(f, "courseId")).chapters) {
				List<Object> lessons = new ArrayList<>();
				for (Lesson l : ch.lessons) lessons.add(lessonJson(places.get(l.id), uid, host));
				chapters.add(map("id", ch.id, "number", ch.number, "title", ch.title, "lessons", lessons));
			}
			return chapters;
		}
		case "course_lesson_note_list":
			return posts(seed.notes, f, host, n -> n.courseId.equals(p(f, "courseId")) && ofLesson(f, n), true);
		case "course_lesson_review_list":
			return posts(seed.reviews, f, host, n -> n.courseId.equals(p(f, "courseId")), true);
		case "course_lesson_thread_list":
			return posts(seed.threads, f, host, n -> n.courseId.equals(p(f, "courseId")) && ofLesson(f, n), true);
		case "course_thread_post_list": {
			Post t = find(seed.threads, need(f, "threadId"));
			return posts(seed.posts, f, host, n -> t.id.equals(n.threadId), false);
		}
		case "course_lesson_note_add":
			add(seed.notes, uid(f, true), course(need(f, "courseId")).id, p(f, "lessonId"), need(f, "content"));
			return ok();
		case "course_lesson_review_add":
			add(seed.reviews, uid(f, true), course(need(f, "courseId")).id, p(f, "lessonId"), need(f, "content")).rating =
					p(f, "rating").isEmpty() ? "5" : p(f, "rating");
			return ok();
		case "course_lesson_thread_add":
			add(seed.threads, uid(f, true), course(need(f, "courseId")).id, p(f, "lessonId"), need(f, "content"));
			return ok();
		case "course_thread_post_add": {
			uid = uid(f, true);
			Post t = find(seed.threads, need(f, "threadId"));
			add(seed.posts, uid, t.courseId, t.lessonId, need(f, "content")).threadId = t.id;
			if (!t.uid.equals(uid)) push.push(t.uid, GSON.toJson(map("num", "" + unread.merge(t.uid, 1, Integer::sum))));
			return ok();
		}
		case "my_course_lesson_position_last": {
			uid = uid(f, true);
			String[] pos = positions.get(uid + "/" + course(need(f, "courseId")).id);
			if (pos == null) throw new Err("NOT_FOUND", "暂无学习记录");
			return lessonJson(places.get(pos[0]), uid, host);
		}
		case "my_course_lesson_position_update": {
			uid = uid(f, true);
			Course c = course(need(f, "courseId"));
			Place pl = place(need(f, "lessonId"));
			if (pl.course != c) throw new Err("NOT_FOUND", "课时不存在");
			boolean free = "1".equals(pl.lesson.free);
			if (!free && !"joined".equals(status(uid, c.id))) throw new Err("NOT_JOINED", "请先报名课程");
			int cq = Integer.parseInt(courseQ(uid, c)), lq = Integer.parseInt(lessonQ(uid, pl));
			if ("start".equals(p(f, "status"))) {
				if (cq > 0 && lq <= 0 && !free) throw new Err("QUOTA_EMPTY", "抱歉,本节播放次数已用完!");
				// 0 on the course means unlimited, so a limited course stays at 1 or more
				if (cq > 1) quotas.put(uid + "/c/" + c.id, "" + --cq);
				if (lq > 0) quotas.put(uid + "/l/" + pl.lesson.id, "" + --lq);
			}
			String key = uid + "/" + c.id, position = p(f, "position");
			String[] old = positions.get(key);
			if (position.isEmpty() && old != null && old[0].equals(pl.lesson.id)) position = old[1];
			positions.put(key, new String[] { pl.lesson.id, position, p(f, "status") });
			return map("success", "success", "courseQ", "" + cq, "lessonQ", "" + lq);
		}
		case "user_event_log_record": {
			if ("GET".equals(method)) {
				logs.put("" + nextId++, new LinkedHashMap<>(f));
				return "ok";
			}
			uid = uid(f, true);
			String id = p(f, "id");
			Map<String, String> rec = logs.get(id);
			if (id.isEmpty()) {
				id = "" + nextId++;
				logs.put(id, rec = new LinkedHashMap<>());
				rec.put("uid", uid);
			} else if (rec == null) {
				throw new Err("NOT_FOUND", "日志记录不存在");
			}
			for (Map.Entry<String, String> e : f.entrySet())
				if (!e.getKey().equals("token") && !e.getValue().isEmpty()) rec.put(e.getKey(), e.getValue());
			return map("id", id);
		}
		case "app_version_check":
			return map("versionCode", seed.version.versionCode, "versionName", seed.version.versionName,
					"downloadUrl", url(host, "zzzedu-" + seed.version.versionName + ".apk"), "updateLog", seed.version.updateLog);
		case "login_with_token": {
			Object[] t = tokens.get(p(f, "token"));
			if (t == null) throw new Err("TOKEN_INVALID", "登录信息无效，请重新登录");
			return map("token", issue((String) t[0]));
		}
		case "my_course_lesson_quotas_update": {
			uid = uid(f, true);
			List<Object> out = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(need(f, "quotas")).getAsJsonArray()) {
				Place pl = places.get(e.getAsJsonObject().get("lessonId").getAsString());
				if (pl != null) out.add(map("lessonId", pl.lesson.id, "courseId", pl.course.id, "courseQ", courseQ(uid, pl.course),
						"lessonQ", lessonQ(uid, pl)));
			}
			return map("quotas", out);
		}
		case "web_page": {
			JsonObject j = new JsonObject();
			try {
				JsonElement e = JsonParser.parseString(p(f, "json"));
				if (e.isJsonObject()) j = e.getAsJsonObject();
			} catch (RuntimeException e) {
				// not a JSON object (the home page sends "null"): no parameters
			}
			return webPage(need(f, "router"), j, uid(f, false), host);
		}
		default:
			throw new Err("NOT_FOUND", "接口不存在");
		}
	}

	/**
	 * A web page: {title, items:[{title, method, router, data}]}. The page links each item to
	 * method:[router, data]; the data objects carry the keys WebIntf, NdHomeFragment and
	 * WebFragment read for that router.
	 */
	private Map<String, Object> webPage(String router, JsonObject j, String uid, String host) {
		List<Object> items = new ArrayList<>();
		String title;
		switch (router) {
		case "main": {
			title = "首页";
			for (Course c : seed.courses)
				if ("1".equals(c.recommended)) item(items, "推荐：" + c.title, "shownative", "showRecommendCourse", courseJson(c, uid, host));
			item(items, "全部推荐课程", "shownative", "showAllRecommendCourse", map());
			for (Academy a : seed.academies) {
				item(items, a.name + "介绍", "shownative", "showWebpage", map("academyName", a.name, "pageUrl", url(host, "academy_" + a.id + ".html")));
				item(items, a.name + "：全部课程", "shownative", "showCourseList", map("showCategory", "1", "id", a.id, "academyName", a.name, "categoryId", ""));
				for (Category g : a.categories)
					item(items, a.name + "：" + g.name, "shownative", "showCourseList", map("academyId", a.id, "name", g.name, "id", g.id));
			}
			item(items, "课程中心", "showweb", "course_list", map());
			item(items, "我的课程", "showweb", "my_course_list", map("showCategory", "mapi_my_course_list"));
			item(items, "我的课程（列表）", "shownative", "showMyCourseList", map("id", "", "academyName", "我的课程", "categoryId", "", "categroyName", ""));
			break;
		}
		case "course_list": {
			title = "课程中心";
			for (Course c : seed.courses) {
				item(items, c.title, "showweb", "course", map("courseId", c.id));
				item(items, "进入：" + c.title, "shownative", "showCourse", courseJson(c, uid, host));
				if ("1".equals(c.recommended)) item(items, "推荐：" + c.title, "shownative", "showRecommendCourse", courseJson(c, uid, host));
			}
			break;
		}
		case "my_course_list": {
			title = uid == null ? "请先登录" : "我的课程";
			Set<String> academies = new HashSet<>();
			for (Course c : seed.courses)
				if (uid != null && "joined".equals(status(uid, c.id))) {
					item(items, c.title, "shownative", "showCourse", courseJson(c, uid, host));
					academies.add(c.academyId);
				}
			for (Academy a : seed.academies)
				if (academies.contains(a.id))
					item(items, a.name + "的课程", "shownative", "showMyCourseList", map("id", a.id, "academyName", a.name, "categoryId", "", "categroyName", ""));
			break;
		}
		case "course": {
			Course c = course(js(j, "courseId"));
			Map<String, Object> cj = courseJson(c, uid, host);
			title = c.title;
			item(items, "进入课程", "shownative", "showCourse", cj);
			if (!"1".equals(cj.get("iJoined")))
				item(items, "approving".equals(cj.get("approvalStatus")) ? "正在审批" : "报名学习", "shownative", "joinCourse", cj);
			item(items, "课程介绍", "shownative", "showWebpage", map("name", c.title, "pageUrl", url(host, "course_" + c.id + ".html")));
			item(items, "分享课程", "shownative", "showShare", cj);
			item(items, "课程笔记", "showweb", "course_notes", map("courseId", c.id));
			item(items, "评价课程", "shownative", "addReview", lessonJson(places.get(c.chapters.get(0).lessons.get(0).id), uid, host));
			boolean live = false;
			for (Chapter ch : c.chapters) for (Lesson l : ch.lessons) {
				live |= "live".equals(l.type);
				item(items, "资料：" + l.title, "showweb", "showCourseAnnex", map("courseId", c.id, "lessonId", l.id));
			}
			if (live) item(items, "直播课堂", "showweb", "course_live", map("courseId", c.id));
			for (Academy a : seed.academies) for (Category g : a.categories)
				if (g.id.equals(c.categoryId)) item(items, "同类课程：" + g.name, "shownative", "showCourseList", map("academyId", a.id, "name", g.name, "id", g.id));
			item(items, "全屏显示", "startflip", "", map());
			item(items, "退出全屏", "closeflip", "", map());
			item(items, "关闭", "closepage", "", map());
			break;
		}
		case "course_notes": {
			Course c = course(js(j, "courseId"));
			title = c.title + " 笔记";
			item(items, "记笔记", "shownative", "addNote", lessonJson(places.get(c.chapters.get(0).lessons.get(0).id), uid, host));
			for (Object note : posts(seed.notes, new HashMap<>(), host, n -> n.courseId.equals(c.id), true))
				item(items, ((Map<?, ?>) note).get("nickname") + "：" + ((Map<?, ?>) note).get("content"), "shownative", "clickNote", note);
			break;
		}
		case "course_live": {
			Course c = course(js(j, "courseId"));
			title = c.title + " 直播";
			for (Chapter ch : c.chapters) for (Lesson l : ch.lessons)
				if ("live".equals(l.type)) item(items, "进入直播：" + l.title, "shownative", "showLiveCourse", lessonJson(places.get(l.id), uid, host));
			break;
		}
		case "showCourseAnnex": {
			Course c = course(js(j, "courseId"));
			Place only = places.get(js(j, "lessonId"));
			if (only != null && only.course != c) only = null;
			title = (only == null ? c.title : only.lesson.title) + " 资料";
			if (!"joined".equals(status(uid, c.id))) item(items, "报名学习", "shownative", "joinCourse", courseJson(c, uid, host));
			for (Chapter ch : c.chapters) for (Lesson l : ch.lessons)
				if (only == null || only.lesson == l)
					for (int i = 1; i <= l.pages; i++)
						item(items, l.title + " 第" + i + "页", "shownative", "showWebpage", map("name", l.title, "pageUrl", url(host, "ppt/" + l.id + "_" + i + ".png")));
			item(items, "课程介绍", "shownative", "showWebpage", map("name", c.title, "pageUrl", url(host, "course_" + c.id + ".html")));
			if (only != null) {
				item(items, "记笔记", "shownative", "addNote", lessonJson(only, uid, host));
				item(items, "写评价", "shownative", "addReview", lessonJson(only, uid, host));
			}
			break;
		}
		default:
			throw new Err("NOT_FOUND", "页面不存在");
		}
		return map("title", title, "items", items);
	}

	private static void item(List<Object> items, String title, String method, String router, Object data) {
		items.add(map("title", title, "method", method, "router", router, "data", data));
	}

	/** /media/: <lessonId>.mp4 and the app package (Range: bytes=N- answered with 206), *.png pictures, academy_/course_<id>.html pages. */
	private void media(HttpExchange ex, String name, String host) throws IOException {
		if (name.endsWith(".png")) {
			send(ex, 200, "image/png", media.computeIfAbsent(name, ApiServer::png));
			return;
		}
		if (name.endsWith(".html")) {
			send(ex, 200, "text/html; charset=utf-8", html(name, host).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!name.endsWith(".apk") && !(name.endsWith(".mp4") && places.containsKey(name.substring(0, name.length() - 4))))
			throw new Err("NOT_FOUND", "文件不存在");
		byte[] b = media.computeIfAbsent(name, ApiServer::bytes);
		String type = name.endsWith(".mp4") ? "video/mp4" : "application/vnd.android.package-archive";
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			int from = Integer.parseInt(r[0].trim());
			int to = r[1].trim().isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(r[1].trim()), b.length - 1);
			if (from >= b.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			send(ex, 206, type, Arrays.copyOfRange(b, from, to + 1));
			return;
		}
		send(ex, 200, type, b);
	}

	private synchronized String html(String name, String host) {
		Matcher m = Pattern.compile("(academy|course)_(\\w+)\\.html").matcher(name);
		if (!m.matches()) throw new Err("NOT_FOUND", "页面不存在");
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (m.group(1).equals("academy")) {
			Academy a = null;
			for (Academy x : seed.academies) if (x.id.equals(m.group(2))) a = x;
			if (a == null) throw new Err("NOT_FOUND", "学院不存在");
			s.append(a.name).append("</title></head><body><h1>").append(a.name).append("</h1><p>").append(a.about).append("</p><ul>");
			for (Category g : a.categories) s.append("<li>").append(g.name).append("</li>");
		} else {
			Course c = course(m.group(2));
			s.append(c.title).append("</title></head><body><h1>").append(c.title).append("</h1><img src=\"")
					.append(url(host, "img/course_" + c.id + "_l.png")).append("\">").append(c.about).append("<ul>");
			for (Chapter ch : c.chapters) for (Lesson l : ch.lessons)
				s.append("<li>").append(ch.number).append('-').append(places.get(l.id).number).append(' ').append(l.title).append("</li>");
		}
		return s.append("</ul></body></html>").toString();
	}

	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xffffff | 0x404040;
		for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A few hundred KB, the same for the same name: an MP4 "ftyp" box, then an "mdat" box of noise. */
	private static byte[] bytes(String name) {
		Random r = new Random(name.hashCode());
		byte[] b = new byte[256 * 1024 + r.nextInt(128 * 1024)];
		r.nextBytes(b);
		byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		System.arraycopy(head, 0, b, 0, head.length);
		int rest = b.length - 24;
		byte[] mdat = { (byte) (rest >>> 24), (byte) (rest >>> 16), (byte) (rest >>> 8), (byte) rest, 'm', 'd', 'a', 't' };
		System.arraycopy(mdat, 0, b, 24, mdat.length);
		return b;
	}

	// ---- state helpers

	private String uid(Map<String, String> f, boolean required) {
		Object[] t = tokens.get(p(f, "token"));
		if (t != null && System.currentTimeMillis() - (Long) t[1] < Long.getLong("tokenTtl", 86400) * 1000) return (String) t[0];
		if (!required) return null;
		if (t == null) throw new Err("TOKEN_INVALID", "请先登录");
		throw new Err("TOKEN_EXPIRED", "登录已过期，请重新登录");
	}

	private String hex() {
		return String.format("%032x", new BigInteger(128, random));
	}

	private String issue(String uid) {
		String token = hex();
		tokens.put(token, new Object[] { uid, System.currentTimeMillis() });
		return token;
	}

	private Map<String, Object> login(User u, String host) {
		return map("token", issue(u.id), "user", map("id", u.id, "nickname", u.nickname, "email", s(u.email), "mobile", s(u.mobile),
				"avatar", avatar(u, host)));
	}

	private User newUser(String email, String nickname, String password) {
		User u = new User();
		u.id = "" + nextId++; u.email = email; u.nickname = nickname; u.password = password;
		seed.users.add(u);
		return u;
	}

	private User byEmail(String email) {
		for (User u : seed.users) if (email.equalsIgnoreCase(u.email)) return u;
		return null;
	}

	private User user(String id) {
		for (User u : seed.users) if (u.id.equals(id)) return u;
		return null;
	}

	private Course course(String id) {
		for (Course c : seed.courses) if (c.id.equals(id)) return c;
		throw new Err("NOT_FOUND", "课程不存在");
	}

	private Place place(String lessonId) {
		Place p = places.get(lessonId);
		if (p == null) throw new Err("NOT_FOUND", "课时不存在");
		return p;
	}

	private static Post find(List<Post> list, String id) {
		for (Post n : list) if (n.id.equals(id)) return n;
		throw new Err("NOT_FOUND", "内容不存在");
	}

	private static boolean free(Course c) {
		return c.price == null || c.price.isEmpty() || Double.parseDouble(c.price) == 0;
	}

	private String status(String uid, String courseId) {
		for (Join j : seed.joins) if (j.uid.equals(uid) && j.courseId.equals(courseId)) return j.status;
		return "";
	}

	private void join(String uid, Course c, String status, Map<String, String> f) {
		seed.joins.removeIf(j -> j.uid.equals(uid) && j.courseId.equals(c.id));
		Join j = new Join();
		j.uid = uid; j.courseId = c.id; j.status = status;
		j.name = p(f, "name"); j.email = p(f, "email"); j.idcard = p(f, "idcard"); j.mobile = p(f, "mobile");
		seed.joins.add(j);
	}

	private String courseQ(String uid, Course c) {
		return quotas.getOrDefault(uid + "/c/" + c.id, c.courseQ == null ? "0" : c.courseQ);
	}

	private String lessonQ(String uid, Place p) {
		return quotas.getOrDefault(uid + "/l/" + p.lesson.id, p.lesson.lessonQ == null ? "0" : p.lesson.lessonQ);
	}

	private Post add(List<Post> list, String uid, String courseId, String lessonId, String content) {
		Post n = new Post();
		n.id = "" + nextId++; n.uid = uid; n.courseId = courseId; n.lessonId = lessonId; n.content = content;
		n.createdTime = System.currentTimeMillis() / 1000;
		list.add(n);
		return n;
	}

	private static boolean ofLesson(Map<String, String> f, Post n) {
		String l = p(f, "lessonId");
		return l.isEmpty() || l.equals("null") || l.equals(n.lessonId);
	}

	/** One page (form field page, from 0, 10 a page) of the posts kept, newest first or oldest first. */
	private List<Object> posts(List<Post> src, Map<String, String> f, String host, Predicate<Post> keep, boolean newest) {
		List<Post> all = new ArrayList<>();
		for (Post n : src) if (keep.test(n)) all.add(n);
		Comparator<Post> order = Comparator.comparingLong((Post n) -> n.createdTime).thenComparingInt(n -> Integer.parseInt(n.id));
		all.sort(newest ? order.reversed() : order);
		int from = Math.min(all.size(), 10 * (p(f, "page").isEmpty() ? 0 : Integer.parseInt(p(f, "page"))));
		List<Object> out = new ArrayList<>();
		for (Post n : all.subList(from, Math.min(all.size(), from + 10))) {
			User u = user(n.uid);
			Place pl = places.get(n.lessonId);
			Map<String, Object> m = map("id", n.id, "courseId", n.courseId, "lessonId", s(n.lessonId), "content", n.content,
					"nickname", u.nickname, "avatar", avatar(u, host), "createdTime", "" + n.createdTime, "courseTitle", course(n.courseId).title,
					"chapterNumber", pl == null ? "" : "" + pl.chapter.number, "lessonNumber", pl == null ? "" : "" + pl.number);
			if (n.rating != null) m.put("rating", n.rating);
			if (n.threadId != null) m.put("threadId", n.threadId);
			if (src == seed.threads) {
				int replies = 0;
				for (Post r : seed.posts) if (n.id.equals(r.threadId)) replies++;
				m.put("postNum", "" + replies);
			}
			out.add(m);
		}
		return out;
	}

	private List<Object> courses(Map<String, String> f, String host, String uid, Predicate<Course> keep) {
		List<Object> out = new ArrayList<>();
		for (Course c : seed.courses)
			if (keep.test(c) && (p(f, "academyId").isEmpty() || p(f, "academyId").equals(c.academyId))
					&& (p(f, "categoryId").isEmpty() || p(f, "categoryId").equals(c.categoryId))
					&& (p(f, "recommended").isEmpty() || p(f, "recommended").equals(c.recommended)))
				out.add(courseJson(c, uid, host));
		return out;
	}

	private Map<String, Object> courseJson(Course c, String uid, String host) {
		String st = status(uid, c.id);
		String[] pos = positions.get(uid + "/" + c.id);
		Place last = pos == null ? null : places.get(pos[0]);
		return map("id", c.id, "title", c.title, "middlePicture", url(host, "img/course_" + c.id + "_m.png"),
				"largePicture", url(host, "img/course_" + c.id + "_l.png"), "iJoined", "joined".equals(st) ? "1" : "0", "price", c.price,
				"approvalStatus", "approving".equals(st) ? "approving" : "", "shareUrl", url(host, "course_" + c.id + ".html"),
				"ilastChapter", last == null ? "0" : "" + last.chapter.number, "ilastLesson", last == null ? "0" : "" + last.number,
				"type", "video", "academyId", c.academyId, "categoryId", c.categoryId, "recommended", c.recommended);
	}

	private Map<String, Object> lessonJson(Place p, String uid, String host) {
		Lesson l = p.lesson;
		List<String> ppt = new ArrayList<>();
		for (int i = 1; i <= l.pages; i++) ppt.add(url(host, "ppt/" + l.id + "_" + i + ".png"));
		return map("id", l.id, "courseId", p.course.id, "chapterId", "" + p.chapter.id, "chapterNumber", "" + p.chapter.number,
				"number", "" + p.number, "seq", "" + p.seq, "title", l.title, "type", l.type, "free", l.free, "length", s(l.length),
				"mediaId", s(l.mediaId), "mediaSource", s(l.mediaSource), "mediaUri", url(host, l.id + ".mp4"), "pptMediaUri", ppt,
				"vid", s(l.vid), "courseQ", courseQ(uid, p.course), "lessonQ", lessonQ(uid, p),
				"shareUrl", url(host, "course_" + p.course.id + ".html?lesson=" + l.id));
	}

	private static String avatar(User u, String host) {
		return u.avatar != null && !u.avatar.isEmpty() ? u.avatar : url(host, "img/user_" + u.id + ".png");
	}

	private static String url(String host, String file) {
		return "http://" + host + "/media/" + file;
	}

	private static String js(JsonObject j, String key) {
		return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
	}

	private static String p(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v.trim();
	}

	private static String need(Map<String, String> f, String key) {
		String v = p(f, key);
		if (v.isEmpty()) throw new Err("PARAM_MISSING", "缺少参数：" + key);
		return v;
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	private static Map<String, Object> ok() {
		return map("success", "true");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
