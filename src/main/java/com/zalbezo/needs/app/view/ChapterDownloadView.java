/*
 * Builds the download picker for one course. The constructor keeps only lessons of type "video"
 * from the mixed chapter and lesson list, shows them in a multiple-choice list and marks those
 * stored before. The button runs downloadChosen, which turns each newly checked lesson into an
 * NDDonwloadVideoNode saved to the database. It then registers a DownloadTask for it in
 * NDManger.mDownloadTasks and adds the task to the DownloadQueue. Checked positions map back to
 * lessons because mLessons and the list rows share indexes.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the download popup of a course: its video lessons with check boxes and a "下载"
 * button that stores and queues the chosen lessons (lessons stored before are left alone).
 */
public class ChapterDownloadView extends LinearLayout {

	/**
	 * Dismissed by downloadChosen once set through setPop; while null, the popup stays open after
	 * the button is tapped.
	 */
	private PopupWindow mPop;
	private course mCourse;
	/**
	 * Same order as the adapter's names, so row i of the list is mLessons.get(i).
	 */
	private List<lesson> mLessons = new ArrayList<lesson>();
	private ListView mList;
	private NDDownloadService mService = new NDDownloadService();

	public ChapterDownloadView(Context context, List<Object> chapters, course course) {
		super(context);
		mCourse = course;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		List<String> names = new ArrayList<String>();
		for (Object item : chapters) {
			// Chapters and non-video lessons are dropped here, so they never get a row.
			if (item instanceof lesson && "video".equals(((lesson) item).getType())) {
				lesson l = (lesson) item;
				mLessons.add(l);
				// Label such as "2-3 Title" for chapter 2, lesson 3, with " (已下载)" appended when
				// the lesson was stored before.
				names.add(l.getChapterNumber() + "-" + l.getNumber() + " " + l.getTitle()
						+ (isStored(l) ? " (已下载)" : ""));
			}
		}

		TextView title = new TextView(context);
		title.setText("选择要下载的课时");
		title.setTextColor(Color.BLACK);
		title.setPadding(20, 20, 20, 20);
		addView(title);

		mList = new ListView(context);
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mList.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_multiple_choice, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setTextColor(Color.BLACK);
				return v;
			}
		});
		// Height 0 with weight 1 lets the list take the space left over after the title and the
		// button.
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		Button download = new Button(context);
		download.setText("下载");
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadChosen();
			}
		});
		addView(download, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPop(PopupWindow pop) {
		mPop = pop;
	}

	private void downloadChosen() {
		SparseBooleanArray checked = mList.getCheckedItemPositions();
		int count = 0;
		for (int i = 0; i < mLessons.size(); i++) {
			lesson l = mLessons.get(i);
			// Unchecked rows and lessons already stored are skipped, so lessons stored earlier are
			// not queued again.
			if (!checked.get(i) || isStored(l)) {
				continue;
			}
			NDDonwloadVideoNode node = new NDDonwloadVideoNode(getContext().getApplicationContext());
			node.setSectionId(toInt(l.getId()));
			node.setCourseId(toInt(mCourse.getId()));
			node.setCourseName(mCourse.getTitle());
			node.setCourseImageUrl(mCourse.getMiddlePicture());
			node.setChapter_seq(toInt(l.getChapterNumber()));
			node.setSection_seq(toInt(l.getNumber()));
			node.setSectionName(l.getTitle());
			node.setDownloadUrl(l.getMediaUri());
			node.setExt(ext(l.getMediaUri()));
			node.setCourseQ(toInt(l.getCourseQ()));
			node.setLessionQ(toInt(l.getLessonQ()));
			node.setFree(toInt(l.getFree()));
			node.setVid(l.getVid());
			node.saveInitVideoNodeToDB();

			DownloadTask task = new DownloadTask(node);
			NDManger.mDownloadTasks.put(node.getSectionId(), task);
			DownloadQueue.getInstance().addTask(task);
			count++;
		}
		// The toast shows only when at least one lesson was queued; the popup is dismissed either
		// way.
		if (count > 0) {
			UIHelper.ToastMessage(getContext(), "已加入下载队列");
		}
		if (mPop != null) {
			mPop.dismiss();
		}
	}

	/**
	 * Asks the download service for stored nodes with this lesson's id. The one-element array lets
	 * the anonymous callback set the answer, which stays false unless the callback runs before
	 * queryUserQuotaByLId returns.
	 */
	private boolean isStored(lesson l) {
		final boolean[] stored = { false };
		mService.queryUserQuotaByLId(toInt(l.getId()), new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, List<NDDonwloadVideoNode> data) {
				// Any stored node for the id counts as stored.
				stored[0] = !data.isEmpty();
			}
		}, getContext());
		return stored[0];
	}

	/** Suffix of the file the url names, "mp4" when it has none. */
	private static String ext(String url) {
		// A null url, or a last path segment with no dot, gives "mp4". A path ending in a.flv
		// gives "flv"; a query string has no effect because only the last path segment is read.
		String name = url == null ? null : Uri.parse(url).getLastPathSegment();
		if (name == null || name.lastIndexOf('.') < 0) {
			return "mp4";
		}
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * Parses the trimmed text. Null, blank or non-numeric text and values outside int range all
	 * become 0, so " 12 " gives 12 and "1.5" gives 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
