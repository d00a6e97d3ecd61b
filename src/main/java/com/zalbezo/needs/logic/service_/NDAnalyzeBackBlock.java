/*
 * The callback taken by every NDCourseImpl and NDUserImpl call; it has one method, so a lambda can
 * implement it.
 */
package com.zalbezo.needs.logic.service_;

import com.zalbezo.needs.base.NDCommonResult;

/**
 * Answer of one server request, delivered on the main thread: the result code with the raw
 * body, and the body parsed into T (null when the request failed).
 */
public interface NDAnalyzeBackBlock<T> {
	void OnAnalyzeBackBlock(NDCommonResult result, T data);
}
