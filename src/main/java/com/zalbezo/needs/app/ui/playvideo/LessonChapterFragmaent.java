/*
 * Shows a course's chapters and lessons in a pinned-section list. Chapter rows stay pinned as
 * headers, and lesson rows can be tapped to play. The chapter list is fetched by category id once
 * the activity exists, and again on reFlash. ListRankUtil flattens it into listObject, which is
 * mirrored into listData maps that carry only an id for the SimpleAdapter. getView reads the real
 * row object from listObject at the same position. defaultLessonId marks the row drawn with the
 * pressed play icon, and the host must be a ShowNeedActivity because most methods cast
 * getActivity() to it.
 */
package com.zalbezo.needs.app.ui.playvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.PlaceholderFragment;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.hb.views.PinnedSectionListView;
import com.zzzedu.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The course tabs pass arguments to a constructor instead of a Bundle, so that check is
 * suppressed; the no-argument constructor lets the system recreate the fragment.
 */
@SuppressLint("ValidFragment")
public class LessonChapterFragmaent extends Fragment {

	/**
	 * Parallel to listObject: one map per row at the same index, holding only the row's id; the
	 * adapter is bound to this list instance.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private PinnedSectionListView psl;

	/**
	 * Flattened rows in display order, each either a chapter (header) or a lesson; null until the
	 * first successful fetch.
	 */
	private List<Object> listObject;
	private PinnedListAdapter lvAdapter;
	private View clickBtn;
	private PlaceholderFragment plf;
	/**
	 * Id of the lesson drawn with the pressed play icon; getView compares every lesson id against
	 * it.
	 */
	private String defaultLessonId;

	public void setListener(IfirstLessonNotify listener) {
		this.listener = listener;
	}

	/**
	 * Receives the first lesson once, when a joined course has no current lesson yet.
	 */
	public interface IfirstLessonNotify {
		void onFirstLeeson(lesson data);
	}

	private IfirstLessonNotify listener;
	/**
	 * "1" means the user has joined the course; reFlash re-reads it from the host's course.
	 */
	private String isJoin;
	private String categoryId;

	public LessonChapterFragmaent() {
	}

	public LessonChapterFragmaent(String categoryId2, String isJoin2,
			PlaceholderFragment plf) {
		categoryId = categoryId2;
		isJoin = isJoin2;
		this.plf = plf;
	}

	/**
	 * Moves the highlight to another lesson and redraws the rows; before the adapter exists only
	 * the id is stored.
	 */
	public void changeLessonId(String nLessonId) {
		defaultLessonId = nLessonId;
		if (lvAdapter != null)
			lvAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private View viewBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pinnedView = inflater.inflate(R.layout.pinned_lesson_fragmaent,
				container, false);
		psl = (PinnedSectionListView) pinnedView
				.findViewById(R.id.pinned_listview);
		psl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Chapter headers ignore taps; only lesson rows act.
				if (listObject.get(position) instanceof lesson) {

					// With no saved user id the tap opens the login screen instead of playing.
					if (StringUtils.isEmpty(NDSaveData.getUserInfo(
							Contants.UID, getActivity()).toString())) {
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
						getActivity().overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					} else {
						String types = ((lesson) listObject.get(position))
								.getType();
						// Live lessons are not started from this list.
						if ("live".equals(types)) {
							return;
						}
						lesson aTmp = (lesson) listObject.get(position);
						// A lesson plays if the user joined the course or the lesson itself is
						// free; the watched duration of the section now playing is saved first,
						// before prePlay switches to the new lesson.
						if ("1".equals(isJoin)
								|| (aTmp != null && "1".equals(aTmp.getFree()))) {
							reloadCurrentSection();
							plf.prePlay(aTmp);
						} else {
							// Otherwise a toast tells the user either that approval is still
							// pending or that they must sign up for the course first.
							if ("approving".equals(((ShowNeedActivity) getActivity()).getmCourse().getApprovalStatus())) {
								//可以肯定是不能播放的。
								UIHelper.ToastMessage(getActivity(), "学习申请正在审核中");
							} else {
								UIHelper.ToastMessage(getActivity(), "请先报名课程!");
							}
							
						}
					}

				}
			}
		});
		return pinnedView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 当fragment加入到activity中时，才调用这里的方法
		super.onActivityCreated(savedInstanceState);
		// Both the adapter and the fetch use getActivity(), so they start here, once the fragment
		// is in the activity.
		initListView();
		defaultLessonId = ((ShowNeedActivity) getActivity()).getLessonId();

	}

	/**
	 * Asks the host to store the watched duration of the current section; skipped when detached.
	 */
	public void reloadCurrentSection() {
		if (getActivity() != null) {
			lesson section = ((ShowNeedActivity) getActivity())
					.getCurrentPlayingSection();
			((ShowNeedActivity) getActivity()).saveCurrentSectionDuration(section);
		}
	}

	/**
	 * Scrolls so the row at that position is selected at the top.
	 */
	public void goTO(int position) {
		psl.setSelection(position);
	}

	/**
	 * Rebuilds listData from listObject and picks a first lesson when needed. bNeedNotify is true
	 * only if the course is joined and the host has no lesson id. The first lesson met then goes
	 * to the listener and becomes defaultLessonId, and the flag drops so later lessons are
	 * skipped. Example: rows [chapter c1, lesson a, lesson b] give maps with ids c1, a, b and
	 * notify about a only.
	 */
	private List<Map<String, Object>> getDatas() {
		listData.clear();
		Boolean bNeedNotify = false;
		boolean isJion = "1".equals(((ShowNeedActivity) getActivity())
				.getmCourse().getiJoined());
		if (StringUtils.isEmpty(((ShowNeedActivity) getActivity()).getLessonId()) && isJion) {
			bNeedNotify = true;
		}
		for (Object item : listObject) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (item instanceof chapter) {
				map.put("id", ((chapter) item).getId());

			} else {
				if (listener != null && bNeedNotify) {
					this.listener.onFirstLeeson((lesson) item);
					bNeedNotify = false;
					defaultLessonId =((lesson) item).getId();
				}
				map.put("id", ((lesson) item).getId());
			}
			listData.add(map);
		}
		return listData;
	}

	public List<Object> getmChapters() {
		return listObject;
	}

	/**
	 * Redraws the list when message 1 arrives; both fetch callbacks post it with a 10 ms delay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				lvAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Re-reads the join state and fetches the chapter list again, as initListView does, so rows
	 * reflect a newly joined course.
	 */
	public void reFlash() {
		isJoin = ((ShowNeedActivity) getActivity()).getmCourse().getiJoined();
		NDCourseImpl nds = new NDCourseImpl();
		nds.course_chapter_list(categoryId,
				new NDAnalyzeBackBlock<GetChapterlist>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetChapterlist data) {
						// A failed reply or null data leaves the current rows as they are.
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode() && null != data) {
							listObject = ListRankUtil.listRank(data);
							// getDatas clears and refills the same list object, so the adapter
							// keeps its list and only the notify below is needed.
							listData = getDatas();
							mHandler.sendEmptyMessageDelayed(1, 10);
						}
					}

				}, getActivity());
	}

	private void initListView() {
		// Bound while listData is still empty; rows appear once the fetch fills it.
		lvAdapter = new PinnedListAdapter(getActivity(), listData,
				R.layout.pinned_item_layout, new String[] { "id" },
				new int[] { R.id.pinned_top_title });
		psl.setAdapter(lvAdapter);

		psl.setShadowVisible(false);
		psl.setDivider(null);

		NDCourseImpl nds = new NDCourseImpl();
		nds.course_chapter_list(categoryId,
				new NDAnalyzeBackBlock<GetChapterlist>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetChapterlist data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode() && null != data) {
							listObject = ListRankUtil.listRank(data);
							listData = getDatas();
							mHandler.sendEmptyMessageDelayed(1, 10);
						}
					}

				}, getActivity());
	}

	/**
	 * SimpleAdapter binds each map's id into pinned_top_title, then getView reshapes the row by
	 * the type of listObject at that position: chapters hide the lesson part, lessons hide the
	 * header part.
	 */
	class PinnedListAdapter extends SimpleAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {

		public PinnedListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			LinearLayout linetmp;
			TextView tvname;
			// Chapter row: the title replaces the bound id and the lesson part is hidden.
			if (listObject.get(position) instanceof chapter) {
				linetmp = (LinearLayout) view.findViewById(R.id.pinned_normal);
				tvname = (TextView) view.findViewById(R.id.pinned_top_title);
				tvname.setText(((chapter) listObject.get(position)).getTitle());
				linetmp.setVisibility(View.GONE);

			} else {
				ImageView img = (ImageView) view
						.findViewById(R.id.play_state);
				TextView tryStudy = (TextView) view
						.findViewById(R.id.lesson_try);
				// Every lesson row sets its icon in both branches because recycled views keep
				// their last background.
				if (null != defaultLessonId && defaultLessonId.equals(((lesson) listObject.get(position)).getId())) {
					img.setBackgroundResource(R.drawable.play_icon_pressed);
					
				} else {
					img.setBackgroundResource(R.drawable.play_icon_normal);
				}
				
				// An empty price counts as 0, so the course is free; "0.00" parses to 0.0 and is
				// free, "9.9" is not.
				Double price = Double.valueOf(0);
				boolean courseFree = true;
				
				if (!StringUtils.isEmpty(((ShowNeedActivity) getActivity())
						.getmCourse().getPrice())) {
					price = Double.parseDouble(((ShowNeedActivity) getActivity())
							.getmCourse().getPrice());
				}
				courseFree = (0d == price.doubleValue()) ? true: false;
				
				// 课程不是免费，还需要去判断课程本身的免费状态
				if (!courseFree) {
					String isjoin = isJoin;
					String islessonfree = ((lesson) listObject.get(position)).getFree();
					// The trial tag shows only for a free lesson in a paid course the user has not
					// joined (isJoin "0").
					if ("0".equals(isjoin) && "1".equals(islessonfree))
						tryStudy.setVisibility(View.VISIBLE);
					else
						tryStudy.setVisibility(View.INVISIBLE);
				}else {
					tryStudy.setVisibility(View.INVISIBLE);
				}
				
				
				linetmp = (LinearLayout) view.findViewById(R.id.pinned_top);
				tvname = (TextView) view.findViewById(R.id.lesson_name);
				// Label such as " 2-3 Title": chapter number, lesson number, then title.
				tvname.setText(" "
						+ ((lesson) listObject.get(position)).getChapterNumber()
						+ "-"
						+ ((lesson) listObject.get(position)).getNumber()
						+ " "
						+ ((lesson) listObject.get(position)).getTitle());
				tvname.setSingleLine();
				TextView tvlength = (TextView) view.findViewById(R.id.lesson_length);
				tvlength.setText(((lesson) listObject.get(position)).getLength());
				linetmp.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep chapter and lesson rows from being recycled into each other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return listObject.get(position) instanceof chapter ? 0 : 1;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Type 0 (chapter) rows are the ones PinnedSectionListView pins.
			return viewType == 0;
		}

	}

}
