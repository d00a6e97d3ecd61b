/*
 * Drives the course calls of NDCourseImpl, and joining through NDUserImpl, against the test server
 * started by TestSupport.server, with a student signed in before each test. Every call goes
 * through UserApiTest.call. It hands the method a callback and gives back an answer whose code and
 * data are asserted on; failed is given an answer together with the expected error code and
 * message. The tests cover joining and applying, the summary and chapter rows, paged note, review
 * and thread lists, the per-lesson play quota, and event log records. Joins, quotas and last
 * positions are kept by the server between the calls of one test, so the order of steps inside
 * each test matters.
 */
package com.zzzedu.app;

import static com.zzzedu.app.UserApiTest.call;
import static com.zzzedu.app.UserApiTest.failed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult.NDResultCode;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDUserActionUtils;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.GetLessonDiscussionList;
import com.zalbezo.needs.logic.Model.GetLessonEvaluationList;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.LessonQ;
import com.zalbezo.needs.logic.Model.LogItem;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.Model.logBack;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course calls of NDCourseImpl (and joining through NDUserImpl) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CourseApiTest {

	/**
	 * JUnit 4 makes a new test instance for every test method, so this instance serves the calls
	 * of a single test only.
	 */
	private final NDCourseImpl courses = new NDCourseImpl();
	private Context ctx;

	/**
	 * The server is started before the student signs in, and every test then runs as that student;
	 * ctx is the Robolectric application passed to every API call.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.login("student@zzzedu.com", "123456");
	}

	/**
	 * A linear search by id that returns null when no course matches; the last check of the join
	 * test relies on that null to show course 3 is absent.
	 */
	private course find(List<course> list, String id) {
		for (course c : list) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void joinAFreeCourseAndApplyForAPaidOne() {
		NDUserImpl user = new NDUserImpl();
		// Course 2 is free, so joining succeeds at once; the student's own list then holds three
		// courses, and course 2 reports getiJoined "1".
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, call(b -> user.user_course_join("2", b, ctx)).code);
		ArrayList<course> mine = UserApiTest.<ArrayList<course>>call(b -> user.my_course_list(null, null, b, ctx)).data;
		assertEquals(3, mine.size());
		assertEquals("1", find(mine, "2").getiJoined());

		// Course 3 is paid, so a direct join is refused with NOT_FREE; the student must apply with
		// a name, email, id number and mobile number instead.
		failed(call((NDAnalyzeBackBlock<Object> b) -> user.user_course_join("3", b, ctx)), "NOT_FREE", "该课程为收费课程，请先报名申请");
		assertEquals(NDResultCode.ND_RESULT_CODE_SUCCESS, call((NDAnalyzeBackBlock<Object> b) -> courses
				.course_student_study_apply("3", "张三", "zs@zzzedu.com", "110101199001011234", "13912345678", b, ctx)).code);
		// After applying, the general list marks course 3 as approving but not joined, and it does
		// not show in the student's own list queried with "2".
		course paid = find(UserApiTest.<ArrayList<course>>call(b -> courses.course_list(null, null, null, b, ctx)).data, "3");
		assertEquals("approving", paid.getApprovalStatus());
		assertEquals("0", paid.getiJoined());
		assertEquals(null, find(UserApiTest.<ArrayList<course>>call(b -> user.my_course_list("2", null, b, ctx)).data, "3"));
	}

	@Test
	public void summaryAndChapters() {
		// The summary of course 1 carries its HTML about text, its teachers and a large picture
		// whose address is built on Contants.BASE_DOMAIN; an unknown id such as 99 gives
		// NOT_FOUND.
		coursesummary summary = UserApiTest.<coursesummary>call(b -> courses.course_summary("1", b, ctx)).data;
		assertEquals("<p>从零开始学习 Java 语言。</p>", summary.getAbout());
		assertEquals("王明", summary.getTeachers().get(0).getTruename());
		assertTrue(summary.getLargePicture().startsWith("http://" + Contants.BASE_DOMAIN + "/media/"));
		failed(call((NDAnalyzeBackBlock<coursesummary> b) -> courses.course_summary("99", b, ctx)), "NOT_FOUND", "课程不存在");

		// Course 1 has two chapters; the id and number are checked on the second one, at index 1.
		GetChapterlist chapters = UserApiTest.<GetChapterlist>call(b -> courses.course_chapter_list("1", b, ctx)).data;
		assertEquals(2, chapters.size());
		assertEquals(Integer.valueOf(2), chapters.get(1).getId());
		assertEquals(2, chapters.get(1).getNumber());
		lesson first = chapters.get(0).getLessons().get(0);
		assertEquals("101", first.getId());
		assertEquals("1", first.getSeq()); // rows of the chapter list: the chapter row comes first
		// Before any start, both course 1 and lesson 101 allow two plays; the quota test below
		// spends them.
		assertEquals("2", first.getCourseQ());
		assertEquals("2", first.getLessonQ());
		assertEquals("http://" + Contants.BASE_DOMAIN + "/media/101.mp4", first.getMediaUri());
		// The third lesson of chapter 1 carries two PPT media entries.
		assertEquals(2, chapters.get(0).getLessons().get(2).getPptMediaUri().size());
		lesson last = chapters.get(1).getLessons().get(1);
		// Seq counts every row, chapter rows included, so it runs on across chapters: chapter 1
		// row, three lessons, chapter 2 row, lesson 5, then this lesson at 6. Number restarts at 1
		// inside each chapter.
		assertEquals("6", last.getSeq());
		assertEquals("2", last.getNumber());
		assertEquals("vid105", last.getVid());
	}

	@Test
	public void noteReviewAndThreadListsPageAndEndEmpty() {
		// The first argument is the page, starting at "0", with ten notes a page: lesson 101 has
		// twelve, so page 0 gives 10, page 1 gives 2 and page 2 is empty.
		GetLessonNoteList notes = UserApiTest.<GetLessonNoteList>call(b -> courses.course_lesson_note_list("0", "1", "101", b, ctx)).data;
		assertEquals(10, notes.size());
		assertEquals("第一课复习完毕。", notes.get(0).getContent()); // newest first
		assertEquals("学生甲", notes.get(0).getNickname());
		assertEquals(2, UserApiTest.<GetLessonNoteList>call(b -> courses.course_lesson_note_list("1", "1", "101", b, ctx)).data.size());
		UserApiTest.Ans<GetLessonNoteList> end = call(b -> courses.course_lesson_note_list("2", "1", "101", b, ctx));
		// Past the last page the code is ND_RESULT_CODE_EMPTY, yet data is an empty list rather
		// than null, so its size can still be read.
		assertEquals(NDResultCode.ND_RESULT_CODE_EMPTY, end.code);
		assertEquals(0, end.data.size());

		// The three reviews all fit on page "0", so page "1" is already EMPTY.
		GetLessonEvaluationList reviews = UserApiTest.<GetLessonEvaluationList>call(b -> courses.course_lesson_review_list("0", "1", b, ctx)).data;
		assertEquals(3, reviews.size());
		assertEquals("4.5", reviews.get(0).getRating());
		assertEquals(NDResultCode.ND_RESULT_CODE_EMPTY,
				call((NDAnalyzeBackBlock<GetLessonEvaluationList> b) -> courses.course_lesson_review_list("1", "1", b, ctx)).code);

		// Lesson 101 has two threads, with one and two posts; lesson 102 has none, which is
		// reported as EMPTY rather than as an error.
		GetLessonDiscussionList threads = UserApiTest.<GetLessonDiscussionList>call(b -> courses.course_lesson_thread_list("0", "1", "101", b, ctx)).data;
		assertEquals(2, threads.size());
		assertEquals("1", threads.get(0).getPostNum());
		assertEquals("2", threads.get(1).getPostNum());
		assertEquals(NDResultCode.ND_RESULT_CODE_EMPTY,
				call((NDAnalyzeBackBlock<GetLessonDiscussionList> b) -> courses.course_lesson_thread_list("0", "1", "102", b, ctx)).code);
		// The thread id comes from the list above, so the thread call must succeed first; the
		// second thread's post count of two matches the replies returned.
		GetLessonDiscussionList replies = UserApiTest.<GetLessonDiscussionList>call(b -> courses.course_thread_post_list(threads.get(1).getId(), "0", b, ctx)).data;
		assertEquals("王老师", replies.get(0).getNickname()); // oldest first
		assertEquals(2, replies.size());
	}

	/**
	 * A position update with an empty position and the action "start", the only form shown here
	 * that spends quota.
	 */
	private UserApiTest.Ans<LessonQ> start(String courseId, String lessonId) {
		return call(b -> courses.my_course_lesson_position_update(courseId, lessonId, "", "start", b, ctx));
	}

	@Test
	public void startingALessonLowersItsQuotaUntilTheServerRefuses() {
		// Before any position is saved, course 1 has no last lesson, which is reported as
		// NOT_FOUND.
		failed(call((NDAnalyzeBackBlock<lesson> b) -> courses.my_course_lesson_position_last("1", b, ctx)), "NOT_FOUND", "暂无学习记录");

		// Each start lowers lesson 101's quota by one, from 2 to 1 to 0, and the course quota
		// falls from 2 to 1 on the first start and then holds; the third start is refused with
		// QUOTA_EMPTY.
		LessonQ q = start("1", "101").data;
		assertEquals("success", q.getSuccess());
		assertEquals("1", q.getCourseQ());
		assertEquals("1", q.getLessonQ());
		q = start("1", "101").data;
		assertEquals("1", q.getCourseQ()); // a limited course never turns into "0" (unlimited)
		assertEquals("0", q.getLessonQ());
		failed(start("1", "101"), "QUOTA_EMPTY", "抱歉,本节播放次数已用完!");

		// The refused start still leaves 101 as the last position, with its spent quota of 0.
		lesson last = UserApiTest.<lesson>call(b -> courses.my_course_lesson_position_last("1", b, ctx)).data;
		assertEquals("101", last.getId());
		assertEquals("0", last.getLessonQ());
		// a position update without "start" costs nothing and moves the last position
		assertEquals("0", UserApiTest.<LessonQ>call(b -> courses.my_course_lesson_position_update("1", "104", "30", "", b, ctx)).data.getLessonQ());
		assertEquals("104", UserApiTest.<lesson>call(b -> courses.my_course_lesson_position_last("1", b, ctx)).data.getId());

		q = start("5", "502").data; // course quota 0 = unlimited
		assertEquals("0", q.getCourseQ());
		assertEquals("2", q.getLessonQ());
		// Course 2 was never joined in this test, so a start there is refused with NOT_JOINED.
		failed(start("2", "201"), "NOT_JOINED", "请先报名课程");
	}

	@Test
	public void eventLogStartAndEndShareOneRecord() {
		// A start record has a key, course, lesson, unit and start position but no id; the server
		// assigns the id and returns it in logBack.
		LogItem item = new LogItem();
		item.setKey("media.play.flowrec");
		item.setCourseId("1");
		item.setLessonId("101");
		item.setUnit("byte");
		item.setStartPosition("0");
		item.setStartTime("-1");
		String id = UserApiTest.<logBack>call(b -> courses.user_event_log_record(item, b, ctx)).data.getId();
		assertNotNull(id);

		// An end record that carries the start's id updates that same record, so the same id comes
		// back.
		LogItem end = new LogItem();
		end.setId(id);
		end.setLastPosition("5000");
		end.setStopTime("-1");
		end.setErrorCode("1");
		assertEquals(id, UserApiTest.<logBack>call(b -> courses.user_event_log_record(end, b, ctx)).data.getId());
		// an end record sent before the start was acknowledged has no id: a record of its own
		end.setId(null);
		String other = UserApiTest.<logBack>call(b -> courses.user_event_log_record(end, b, ctx)).data.getId();
		assertTrue(!id.equals(other));

		// the media start and end events of NDUserActionUtils carry the course and lesson ids
		NDUserActionUtils.logUserMediaStart(ctx, "1", "101");
		NDUserActionUtils.logUserMediaEnd(ctx, "1", "101", 5000);
		// The server object is reached through a system property, and its logs map is read by
		// reflection; each entry holds string fields such as module, cId and lId.
		Object server = System.getProperties().get(TestSupport.KEY);
		Map<?, Map<String, String>> logs = (Map<?, Map<String, String>>) TestSupport.field(server, "logs");
		List<Map<String, String>> media = new ArrayList<>();
		// The media events can land after the calls return, so the logs are polled. The copy is
		// taken while holding the server's monitor so it does not race the server's writes, and
		// media is rebuilt on every poll.
		TestSupport.waitUntil(() -> {
			synchronized (server) {
				media.clear();
				for (Map<String, String> r : logs.values()) {
					if ("media".equals(r.get("module"))) {
						media.add(r);
					}
				}
			}
			return media.size() == 2;
		});
		// Both the start record and the end record must name course 1 and lesson 101.
		for (Map<String, String> r : media) {
			assertEquals("1", r.get("cId"));
			assertEquals("101", r.get("lId"));
		}
	}
}
