/*
 * Shows the paged discussion threads for the course and lesson currently open in the host
 * ShowNeedActivity, supporting pull-to-refresh and load-more. Before each request, updateIds reads
 * both ids from the activity. getNewData fetches page "0" as a refresh, and loadNewData advances
 * currentPage and fetches that page. Each successful page goes to loadData, which waits one second
 * on a worker thread and then posts the page to handler. On the main thread, handler clears the
 * adapter on a refresh, appends the page and reports its size to the AutoListView. The inflated
 * view is cached across onCreateView calls, and tapping a thread pauses the video and opens its
 * detail screen.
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
import com.zalbezo.needs.app.ui.PostListDetailActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetLessonDiscussionList;
import com.zalbezo.needs.logic.Model.LessonDiscussion;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

import java.util.ArrayList;
import java.util.List;

public class DiscussionFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * Request code passed to the activity's startActivityForResult, so the result is delivered to
	 * the activity, not to this fragment.
	 */
	public static final int REQUSET = 1;
	//课程Id
	public String courseId;
	//课节Id
	public String lessonId;
	
	/**
	 * Set only when arguments exist, which newInstance guarantees; the adapter and the intent use
	 * it, and updateIds casts it to ShowNeedActivity.
	 */
	private Context context;
	/**
	 * Kept for the fragment's lifetime, so the list and its loaded pages survive when the
	 * fragment's view is recreated.
	 */
	private View view;
	
	private AutoListView listview;
	private adapterQuick adapter;

	/**
	 * currentPage is the last page requested and oldPage is the last page that arrived; -1 means
	 * none yet. On first display, loadNewData moves currentPage to 0 and requests "0", and success
	 * sets oldPage to 0.
	 */
	private int oldPage = -1;
	private int currentPage = -1;
	
	/**
	 * items_list backs the adapter; new_items_list is replaced by each response and holds only the
	 * latest page.
	 */
	private ArrayList<LessonDiscussion> items_list=new ArrayList<LessonDiscussion>();
	private ArrayList<LessonDiscussion> new_items_list=new ArrayList<LessonDiscussion>();
	private NDCourseImpl nds = new NDCourseImpl();
	/**
	 * An empty Bundle is still attached so that onCreate's argument check passes and context is
	 * set.
	 */
	public static DiscussionFragment newInstance() {
		DiscussionFragment fragment = new DiscussionFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			context = getActivity();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and wires the list on the first call only, then loads the first page through
		// the load-more path.
		if(view == null){
			view = inflater.inflate(R.layout.discussion_fragment, container,false);
			showListView();
			loadNewData();
		}else{
			// A view can have only one parent, so the cached view is detached from its old
			// container before being returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		return view;
	}

	private void showListView() {
		listview = (AutoListView) view.findViewById(R.id.discussion_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter=new adapterQuick(context, R.layout.discussion_item, items_list);
		listview.setAdapter(adapter);
	}
	/**
	 * 更新课程Id和课程课Id
	 */
	public void updateIds(){
		// Both ids come from the host, which must be a ShowNeedActivity, or the cast throws
		// ClassCastException.
		this.courseId = ((ShowNeedActivity) context).getCourseId();
		this.lessonId = ((ShowNeedActivity) context).getLessonId();
	}
	
	/**
	 * 获取新的数据
	 */
	public void getNewData(){
		// Shows the refresh header from code, since getNewData also runs from changeLessonId
		// without a pull gesture.
		listview.state=AutoListView.REFRESHING;
		listview.refreshHeaderViewByState();
		//更新课程Id和课程课Id
		updateIds();
		nds.course_lesson_thread_list("0",courseId,lessonId, new NDAnalyzeBackBlock<GetLessonDiscussionList>() {
			
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, GetLessonDiscussionList data) {
				if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()){
                    if(data!=null){
                        // Resets paging so the next load-more asks for page "1"; loadData(0) posts
                        // without checking oldPage.
                        currentPage=0;
                        oldPage=-1;
                        new_items_list=data;
                        loadData(0);
                    }else{
                        listview.setResultSize(0);
                    }
				}
				else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result.getResultCode()){
					// An empty result clears the list at once, without the one-second delay.
					adapter.clear();
					listview.setResultSize(0);
                }else{
                    // Other failures end the refresh and leave the current items in place.
                    listview.onRefreshComplete();
                }
			}
		}, context);
	}

	/**
	 * 加载下一页数据--供onLoad回调使用
	 */
	public void loadNewData(){
		// Incremented before the request: after a refresh sets it to 0, the next load asks for
		// "1".
		currentPage++;
		updateIds();
		nds.course_lesson_thread_list(currentPage+"",courseId,lessonId, new NDAnalyzeBackBlock<GetLessonDiscussionList>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, GetLessonDiscussionList data) {
				if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()){
                    if(data!=null){
                        // Making oldPage equal currentPage is what lets loadData(1) post this
                        // page.
                        oldPage=currentPage;
                        new_items_list=data;
                        loadData(1);
                    }else{
                        listview.setResultSize(0);
                        // loadData(1) posts something only if oldPage already equals currentPage,
                        // and then it posts the previously stored new_items_list.
                        loadData(1);
                    }
				}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result.getResultCode()){
					listview.setResultSize(0);
				}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == result.getResultCode()){
					// Only empty and network-failure results reset the size; other failure codes
					// change nothing.
					listview.setResultSize(0);
				}
			}
		}, context);
	}
	/**
	 * 加载数据 (0: 刷新, 1: 加载更多)
	 */
	private void loadData(final int what) {
		// A refresh always posts. A load-more posts only when the page just stored matches the one
		// requested; for example, currentPage 2 with oldPage 2 posts.
		if (what != 1 || oldPage == currentPage) {
			// Captured before the thread starts, so a later response that replaces new_items_list
			// does not change what this message carries.
			final ArrayList<LessonDiscussion> items = new_items_list;
			// 这里模拟加载任务
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The Handler was created without a looper, so it uses the looper of the
					// thread that built the fragment, and handleMessage runs there, not on this
					// worker thread.
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = items;
					handler.sendMessage(msg);
				}

			}).start();
		}

	}

	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Case 0 clears before the append below, so a refresh replaces the list, while
				// case 1 appends.
				switch (msg.what) {
				case 0:
					listview.onRefreshComplete();
                    adapter.clear();
					break;
				case 1:
					listview.onLoadComplete();
					break;
				}	
				ArrayList<LessonDiscussion> items = (ArrayList<LessonDiscussion>) msg.obj;
				adapter.addAll(items);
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

	class adapterQuick extends QuickAdapter<LessonDiscussion>{
		public adapterQuick(Context context, int layoutResId,
				List<LessonDiscussion> data) {
			super(context, layoutResId, data);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
		@Override
		protected void convert(BaseAdapterHelper helper, LessonDiscussion dis) {
			// The thread content is HTML, and toString strips the markup to plain text.
			helper.setText(R.id.discussion_item_content, Html.fromHtml(dis.getContent()).toString());
			helper.setText(R.id.discussion_user_nickname, dis.getNickname());
			helper.setImageUrl(R.id.discussion_user_head, dis.getAvatar(), NDCacheManager.getInstance().getImageLoader(), 0,0 ,true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			// createdTime must be numeric, or Long.parseLong throws; the same value fills the date
			// and time views in two formats.
			helper.setText(R.id.time_nyr,ChangeTime.getStandardTime(Long.parseLong(dis.getCreatedTime()),"yyyy-MM-dd"));
			helper.setText(R.id.time_sf,ChangeTime.getStandardTime(Long.parseLong(dis.getCreatedTime()),"HH:mm"));
			helper.setText(R.id.post_num,dis.getPostNum());
			// Builds the label from the course title, chapter and lesson; for example, chapter 3,
			// lesson 2 of "Math" gives "Math 3-2".
			helper.setText(R.id.chapter_title_lesson_id,dis.getCourseTitle()+" "+  dis.getChapterNumber() +"-"+ dis.getLessonNumber());
		}		
	}
	
	class onItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// List positions are one ahead of adapter indices: clicked position 1 reads adapter
			// item 0.
			LessonDiscussion pf = adapter.getItem(position-1);
			Intent intent = new Intent(context, PostListDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("POST_FIRST", pf);
			intent.putExtras(bundle);
			((ShowNeedActivity)context).PauseVideo();
			getActivity().startActivityForResult(intent, REQUSET);
		}
	}
	/**
	 * 根据课程Id和课节Id改变所对应的刷新列表的数据
	 */
	public void changeLessonId(){
		// Refreshing is enough, because getNewData calls updateIds and so picks up the new lesson
		// from the host.
		getNewData();
	}
}
