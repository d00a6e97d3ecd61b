/*
 * Used by NDDownloadService, which never passes a null list, even on failure.
 */
package com.zalbezo.needs.logic.service_;

import java.util.List;

import com.zalbezo.needs.base.NDCommonResult;

/**
 * Answer of a query that gives a list of T.
 */
public interface NDAnalyzeBackListBlock<T> {
	void OnAnalyzeBackBlock(NDCommonResult result, List<T> data);
}
