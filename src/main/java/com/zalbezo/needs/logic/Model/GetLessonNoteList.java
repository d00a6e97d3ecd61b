/*
 * Filled from a top-level JSON array; an empty page yields EMPTY.
 */
package com.zalbezo.needs.logic.Model;

import java.util.ArrayList;

/**
 * One page of notes.
 */
public class GetLessonNoteList extends ArrayList<LessonNote> {
	private static final long serialVersionUID = 1L;
}
