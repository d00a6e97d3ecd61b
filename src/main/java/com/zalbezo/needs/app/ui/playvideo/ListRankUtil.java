/*
 * Flattens a GetChapterlist into one mixed List<Object>: each chapter is followed directly by its
 * lessons, so the caller must check each row's type.
 */
package com.zalbezo.needs.app.ui.playvideo;

import java.util.ArrayList;
import java.util.List;

import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.chapter;

/**
 * Turns the chapter list into the rows of the chapter screen.
 */
public class ListRankUtil {

	/**
	 * Each chapter followed by its lessons, in the order the server gave them.
	 */
	public static List<Object> listRank(GetChapterlist chapters) {
		List<Object> rows = new ArrayList<Object>();
		for (chapter c : chapters) {
			rows.add(c);
			// A chapter with null lessons still gets its own row, with nothing after it.
			if (c.getLessons() != null) {
				rows.addAll(c.getLessons());
			}
		}
		return rows;
	}
}
