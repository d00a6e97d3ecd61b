/*
 * Lists the notes for the current lesson of a course in an AutoListView with pull-to-refresh and
 * load-more. Both paths read course and lesson ids from the host ShowNeedActivity and call
 * course_lesson_note_list with a page number. The result goes to loadData, which waits one second
 * on a worker thread, then hands the list to handler on the main thread to append rows or, on
 * refresh, replace them. currentPage and oldPage together decide whether a loaded page is shown.
 * context is set in onCreate only when arguments exist, as newInstance ensures.
 */
package com.zalbezo.needs.app.ui.playvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.app.ui.NoteDetailActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

import java.util.ArrayList;
import java.util.List;

public class NoteFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	// 设置对应的ID
	public String courseId;
	public String lessonId;
	
	private View view;
	private Context context;	
	/**
	 * oldPage is the last page whose data was accepted; loadData(1) shows items only when it
	 * equals currentPage, the page last asked for.
	 */
	private int oldPage = -1;
	private int currentPage = -1;
	private AutoListView listview;
	private adapterQuick adapter;
	/**
	 * Backing list given to the adapter, which adds and clears rows in it.
	 */
	private ArrayList<LessonNote> items_list = new ArrayList<LessonNote>();
	/**
	 * Latest page received; loadData captures this reference before its thread starts.
	 */
	private ArrayList<LessonNote> new_items_list = new ArrayList<LessonNote>();
	private NDCourseImpl nds = new NDCourseImpl();

	public static NoteFragment newInstance() {
		NoteFragment fragment = new NoteFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public NoteFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newInstance always sets arguments, so fragments built through it get a context here.
		if (getArguments() != null) {
			context = getActivity();
		}
	}
	
	public void updateIds(){
		courseId = ((ShowNeedActivity)context).getCourseId();
		lessonId = ((ShowNeedActivity)context).getLessonId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across view recreation; when reused it is detached from its old parent
		// and no new load starts.
		if (this.view == null) {
			this.view = inflater.inflate(R.layout.note_fragment, container, false);
			showListView();
			// First load moves currentPage from -1 to 0.
			loadNewData();
		} else {
			ViewGroup parent = (ViewGroup) this.view.getParent();
			if (parent != null) {
				parent.removeView(this.view);
			}
		}
		return this.view;

	}

	private void showListView() {
		listview = (AutoListView) view.findViewById(R.id.note_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter = new adapterQuick(context, R.layout.note_fragment_item, items_list);
		listview.setAdapter(adapter);
	}
	/**
	 * Refresh asks for page "0". On data it sets currentPage 0 and oldPage -1, and loadData(0)
	 * clears the adapter before adding. An empty result clears the list, and other failures only
	 * close the header.
	 */
	public void getNewData(){
		listview.state = AutoListView.REFRESHING;
		listview.refreshHeaderViewByState();
		updateIds();
		nds.course_lesson_note_list("0",courseId,lessonId, new NDAnalyzeBackBlock<GetLessonNoteList>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetLessonNoteList data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					if (data != null) {
						currentPage = 0;
						oldPage = -1;
						new_items_list = data;
						loadData(0);
					} else {
						listview.setResultSize(0);
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
					adapter.clear();
					listview.setResultSize(0);
				} else {
					listview.onRefreshComplete();
				}
			}
		}, context);
	}
	
	// 加载下一页数据
	public void loadNewData() {
		// Advanced before the request, so the next page is asked; after a refresh (currentPage 0)
		// the first load-more asks page 1.
		currentPage++;
		updateIds();
		// Kept so the reply can be compared with lessonId, which updateIds may change before it
		// arrives.
		final String askedLessonId = lessonId;
		nds.course_lesson_note_list(currentPage + "",courseId,lessonId, new NDAnalyzeBackBlock<GetLessonNoteList>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,GetLessonNoteList data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					// A late page of a lesson left meanwhile (the tab loads before the first lesson is
					// known) is dropped like null data, so it cannot replace the new lesson's notes.
					if (data != null && android.text.TextUtils.equals(askedLessonId, lessonId)) {
						// 拿到数据的话更新列表,并且oldPage = currentPage;
						oldPage = currentPage;
						new_items_list = data;
						loadData(1);
					} else {
						// oldPage is not updated here, so loadData(1) returns early unless oldPage
						// already equals currentPage.
						loadData(1);
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
					listview.setResultSize(0);
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()) {
					listview.setResultSize(0);
				}
			}
		}, context);
	}

	// 延时后通知Handler刷新列表；加载更多时只在本页取到数据后刷新
	private void loadData(final int what) {
		// For example, currentPage 2 with oldPage 1 returns here and nothing is shown.
		if(what == 1){
			if (oldPage != currentPage) {
				return;
			}
		}
		final ArrayList<LessonNote> items = new_items_list;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The pause runs off the main thread; views are only touched after the message
					// reaches handler.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 通过Handler更新UI
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = items;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 使用Handler更新UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 ends the load-more footer and appends; what 0 ends the refresh header and
			// clears first, so a refresh replaces the rows.
			switch (msg.what) {
			case 1:
				listview.onLoadComplete();
				break;
			case 0:
				listview.onRefreshComplete();
				adapter.clear();
				break;
			}
			// 在这里更新列表内容
			ArrayList<LessonNote> items = (ArrayList<LessonNote>) msg.obj;
			adapter.addAll(items);
			// Only the size of this batch, not the whole list, is passed to setResultSize.
			listview.setResultSize(items.size());

		}
	};

	@Override
	public void onRefresh() {
		getNewData();
	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	class onItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Offset by one for the refresh header at position 0, so adapter index 0 is the first
			// note.
			LessonNote ln = adapter.getItem(position-1);
			Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NOTE_DETAIL", ln);
			intent.putExtras(bundle);
			// 暂停视频播放
			((ShowNeedActivity)getActivity()).PauseVideo();
			startActivity(intent);
		}
	}

	class adapterQuick extends QuickAdapter<LessonNote> {

		public adapterQuick(Context context, int layoutResId, List<LessonNote> data) {
			super(context, layoutResId, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, LessonNote item) {
			// Content is HTML reduced to plain text; createdTime is parsed as a long and formatted
			// twice, as date and as hour:minute.
			helper.setText(R.id.note_item_content, Html.fromHtml(item.getContent()).toString());
			helper.setText(R.id.note_user_nickname, item.getNickname());
			helper.setImageUrl(R.id.note_user_head, item.getAvatar(), NDCacheManager.getInstance().getImageLoader(),
					0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			helper.setText(R.id.time_nyr, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()),
					"yyyy-MM-dd"));
			helper.setText(R.id.time_sf, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "HH:mm"));
			helper.setText(R.id.chapter_title_lesson_id, item.getCourseTitle()+" "+item.getChapterNumber()+"-"+item.getLessonNumber());
		}
	}

	/**
	 * Called when the lesson changes; reloads from page 0 with the new lesson id.
	 */
	public void changeLessonId() {
		getNewData();
	}

}
