/*
 * Serializable lesson record filled by Gson by field name. Every number and flag is a string, and
 * a missing key leaves its field null. Only courseQ and lessonQ have setters, so quotas from a
 * later answer, such as LessonQ or a Quota, can be written onto a lesson already held. type
 * decides which media fields matter: pptMediaUri holds one string per item for "ppt", and mediaUri
 * is a single string.
 */
package com.zalbezo.needs.logic.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Lesson of a course (type "video", "ppt" or "live"); numbers are strings as the server sends them.
 */
public class lesson implements Serializable {
	/**
	 * A fixed UID keeps a serialized lesson readable across builds.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String courseId;
	private String chapterId;
	private String chapterNumber;
	private String number;
	private String seq;
	private String title;
	private String type;
	private String free;
	private String length;
	private String mediaId;
	private String mediaSource;
	private String mediaUri;
	private List<String> pptMediaUri;
	private String vid;
	private String courseQ;
	private String lessonQ;
	private String shareUrl;

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getChapterNumber() {
		return chapterNumber;
	}

	public String getNumber() {
		return number;
	}

	public String getSeq() {
		return seq;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getFree() {
		return free;
	}

	public String getLength() {
		return length;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getMediaSource() {
		return mediaSource;
	}

	public String getMediaUri() {
		return mediaUri;
	}

	public List<String> getPptMediaUri() {
		return pptMediaUri;
	}

	public String getVid() {
		return vid;
	}

	public String getCourseQ() {
		return courseQ;
	}

	public String getLessonQ() {
		return lessonQ;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setCourseQ(String courseQ) {
		this.courseQ = courseQ;
	}

	public void setLessonQ(String lessonQ) {
		this.lessonQ = lessonQ;
	}
}
