/*
 * Has setters but no getters, and the fields are private. Anything that sends these values must
 * therefore read them by reflection. Every value is a string, so positions, times and costs are
 * formatted by the caller before they are set.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One record of the user event log, sent field by field to user_event_log_record.
 */
public class LogItem {
	private String key;
	private String courseId;
	private String lessonId;
	private String id;
	private String totalCost;
	private String unit;
	private String startPosition;
	private String lastPosition;
	private String startTime;
	private String stopTime;
	private String quality;
	private String errorCode;
	private String errorMsg;
	private String data;

	public void setKey(String key) {
		this.key = key;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setData(String data) {
		this.data = data;
	}
}
