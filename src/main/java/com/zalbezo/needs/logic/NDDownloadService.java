/*
 * These methods read and update the local download rows through the content resolver at
 * CONTENT_URI_DOWNLOADINFO. The private query turns each cursor row into an NDDonwloadVideoNode
 * and gives null only when no cursor came back. deliver maps null, an empty list or rows to
 * FAILURE, EMPTY or SUCCESS before calling the block. The read methods differ only in their
 * selection; updateUserQuotaByLId writes the quota columns, and RefeshQuatoTask calls it with a
 * null block.
 */
package com.zalbezo.needs.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDCommonResult.NDResultCode;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.db.DBCommon.DownloadColumns;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries on the local download table (through the content provider). Every callback is called
 * at once on the caller's thread: SUCCESS with the rows, EMPTY with an empty list, FAILURE (empty
 * list) when the table could not be read.
 */
public class NDDownloadService {

	/** One row per downloaded course (the first stored lesson of each course). */
	public void getAllDownloadCourse(NDAnalyzeBackListBlock<NDDonwloadVideoNode> block, Context context) {
		// A null selection and null arguments read every row.
		List<NDDonwloadVideoNode> rows = query(context, null, null);
		if (rows != null) {
			// LinkedHashMap keeps courses in the order their first row came, and the containsKey
			// check keeps that first row; rows (course 3, lesson 10), (3, 11), (5, 20) give the
			// nodes for lesson 10 and lesson 20.
			Map<Integer, NDDonwloadVideoNode> courses = new LinkedHashMap<Integer, NDDonwloadVideoNode>();
			for (NDDonwloadVideoNode node : rows) {
				if (!courses.containsKey(node.getCourseId())) {
					courses.put(node.getCourseId(), node);
				}
			}
			// Stays null when the query failed, so deliver still reports FAILURE.
			rows = new ArrayList<NDDonwloadVideoNode>(courses.values());
		}
		deliver(block, rows);
	}

	public void getAllDownloadSectionByCourseId(int courseId,
			NDAnalyzeBackListBlock<NDDonwloadVideoNode> block, Context context) {
		// The id goes in as a bound ? argument, so the selection text stays the same for every id.
		deliver(block, query(context, DownloadColumns.COURSEID + "=?",
				new String[] { String.valueOf(courseId) }));
	}

	/** The stored lessons whose quotas the server keeps: every lesson that is not free. */
	public void getNeedUpdateRecord(NDAnalyzeBackListBlock<NDDonwloadVideoNode> block, Context context) {
		// FREE is compared with "0", so any row whose free flag is not 0 is left out.
		deliver(block, query(context, DownloadColumns.FREE + "=?", new String[] { "0" }));
	}

	public void queryUserQuotaByLId(int lessonId, NDAnalyzeBackListBlock<NDDonwloadVideoNode> block,
			Context context) {
		deliver(block, query(context, DownloadColumns.SECTIONID + "=?",
				new String[] { String.valueOf(lessonId) }));
	}

	/** Stores a lesson's play count and quotas; the callback gets the number of rows changed. */
	public void updateUserQuotaByLId(int lessonId, int playcount, int courseQ, int lessonQ,
			NDAnalyzeBackListBlock<Integer> block, Context context) {
		ContentValues v = new ContentValues();
		v.put(DownloadColumns.PLAYCOUNT, playcount);
		v.put(DownloadColumns.COURSEQYO, courseQ);
		v.put(DownloadColumns.LESSONQTO, lessonQ);
		// update returns how many rows matched the lesson id; it is 0 when that lesson has no
		// download row.
		int count = context.getContentResolver().update(DownloadColumns.CONTENT_URI_DOWNLOADINFO, v,
				DownloadColumns.SECTIONID + "=?", new String[] { String.valueOf(lessonId) });
		// Only this method allows a null block; the read methods hand theirs to deliver, which
		// calls it without a check.
		if (block != null) {
			List<Integer> data = new ArrayList<Integer>();
			data.add(count);
			// The list holds just the count, so a lesson with no row gives FAILURE with the list
			// [0].
			block.OnAnalyzeBackBlock(new NDCommonResult(count > 0 ? NDResultCode.ND_RESULT_CODE_SUCCESS
					: NDResultCode.ND_RESULT_CODE_FAILURE, ""), data);
		}
	}

	private <T> void deliver(NDAnalyzeBackListBlock<T> block, List<T> rows) {
		NDResultCode code = NDResultCode.ND_RESULT_CODE_SUCCESS;
		if (rows == null) {
			code = NDResultCode.ND_RESULT_CODE_FAILURE;
			// On failure the block still gets a list rather than null, so it can iterate without a
			// check.
			rows = new ArrayList<T>();
		} else if (rows.isEmpty()) {
			code = NDResultCode.ND_RESULT_CODE_EMPTY;
		}
		block.OnAnalyzeBackBlock(new NDCommonResult(code, ""), rows);
	}

	/** The matching rows as nodes, or null when the provider gave no cursor. */
	private List<NDDonwloadVideoNode> query(Context context, String selection, String[] args) {
		// With a null sort order, rows come in the provider's default order, and that order
		// decides which row counts as first in getAllDownloadCourse.
		Cursor c = context.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				DownloadColumns.projects, selection, args, null);
		if (c == null) {
			return null;
		}
		List<NDDonwloadVideoNode> list = new ArrayList<NDDonwloadVideoNode>();
		try {
			while (c.moveToNext()) {
				// Each node is given the application context rather than the caller's context.
				NDDonwloadVideoNode node = new NDDonwloadVideoNode(context.getApplicationContext());
				node.setCourseId(c.getInt(c.getColumnIndex(DownloadColumns.COURSEID)));
				node.setCourseName(c.getString(c.getColumnIndex(DownloadColumns.COURSENAME)));
				node.setCourseImageUrl(c.getString(c.getColumnIndex(DownloadColumns.COURSEIMAGEURL)));
				node.setChapter_seq(c.getInt(c.getColumnIndex(DownloadColumns.CHAPTERSEQ)));
				node.setSection_seq(c.getInt(c.getColumnIndex(DownloadColumns.SECTIONSEQ)));
				node.setSectionId(c.getInt(c.getColumnIndex(DownloadColumns.SECTIONID)));
				node.setSectionName(c.getString(c.getColumnIndex(DownloadColumns.SECTIOINNAME)));
				node.setFilename(c.getString(c.getColumnIndex(DownloadColumns.FILENAME)));
				node.setFileSize(c.getLong(c.getColumnIndex(DownloadColumns.FILESIZE)));
				node.setDownloadSize(c.getLong(c.getColumnIndex(DownloadColumns.DOWLOADSIZE)));
				node.setExt(c.getString(c.getColumnIndex(DownloadColumns.EXT)));
				node.setDownloadUrl(c.getString(c.getColumnIndex(DownloadColumns.DOWNLOADURL)));
				node.setCourseQ(c.getInt(c.getColumnIndex(DownloadColumns.COURSEQYO)));
				node.setLessionQ(c.getInt(c.getColumnIndex(DownloadColumns.LESSONQTO)));
				node.setPlaycount(c.getInt(c.getColumnIndex(DownloadColumns.PLAYCOUNT)));
				node.setFree(c.getInt(c.getColumnIndex(DownloadColumns.FREE)));
				node.setVid(c.getString(c.getColumnIndex(DownloadColumns.VID)));
				list.add(node);
			}
		} finally {
			// The cursor is closed in finally, so it is released even if a column read throws.
			c.close();
		}
		return list;
	}
}
