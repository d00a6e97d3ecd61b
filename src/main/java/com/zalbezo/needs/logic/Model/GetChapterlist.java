/*
 * Gson fills this list from a top-level JSON array; an empty array yields the EMPTY code.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

/**
 * Answer of course_chapter_list: the chapters of a course in order.
 */
public class GetChapterlist extends ArrayList<chapter> {
	private static final long serialVersionUID = 1L;
}
