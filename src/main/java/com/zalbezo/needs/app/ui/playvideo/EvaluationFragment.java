/*
 * Shows the paged lesson reviews, with their ratings, for the course currently open in the host
 * ShowNeedActivity, supporting pull-to-refresh and load-more. getNewData requests page "0" and
 * loadNewData advances currentPage and requests that page; both read the ids from the activity
 * first. Each successful page goes to loadData, which sleeps one second on a worker thread and
 * then posts the page to handler. On the main thread, handler clears the adapter on a refresh,
 * appends the page and reports its size to the list. The inflated view is cached across
 * onCreateView calls, and tapping a review does nothing.
 */
package com.zalbezo.needs.app.ui.playvideo;

import android.content.Context;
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
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetLessonEvaluationList;
import com.zalbezo.needs.logic.Model.LessonEvaluation;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

import java.util.ArrayList;
import java.util.List;

public class EvaluationFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	//课程Id
	public String courseId;
	//课节Id
	public String lessonId;
	
	/**
	 * Assigned in onCreate only when arguments exist, which newInstance ensures; updateIds casts
	 * it to ShowNeedActivity.
	 */
	private Context context;
	/**
	 * Cached so that recreating the fragment's view keeps the list and the pages already loaded.
	 */
	private View view;
	
	private AutoListView listview;
	private adapterQuick adapter;

	/**
	 * currentPage is the last page requested and oldPage the last page received; both start at -1,
	 * and the first load requests page "0".
	 */
	private int oldPage = -1;
	private int currentPage = -1;
	private ArrayList<LessonEvaluation> items_list=new ArrayList<LessonEvaluation>();
	/**
	 * Replaced by each successful response, so it holds only the latest page, while items_list
	 * accumulates the pages in the adapter.
	 */
	private ArrayList<LessonEvaluation> new_items_list=new ArrayList<LessonEvaluation>();
	private NDCourseImpl nds = new NDCourseImpl();
	public static EvaluationFragment newInstance() {
		EvaluationFragment fragment = new EvaluationFragment();
		// An empty Bundle is attached so that onCreate's argument check passes and context is set.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public EvaluationFragment() {}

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
		// Only the first call inflates, wires the list and starts the first page load.
		if(view == null){
			view = inflater.inflate(R.layout.evaluation_fragment, container, false);
			showListView();
			loadNewData();
		}else{
			// The cached view is detached from its previous parent, because a view attached
			// elsewhere cannot be added again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		return view;
	}

	private void showListView() {
		listview = (AutoListView) view.findViewById(R.id.evaluation_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter=new adapterQuick(context, R.layout.evaluation_item, items_list);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 更新课程Id和课程课Id
	 */
	public void updateIds(){
		// The host must be a ShowNeedActivity, or these casts throw ClassCastException.
		this.courseId = ((ShowNeedActivity) context).getCourseId();
		this.lessonId = ((ShowNeedActivity) context).getLessonId();
	}

	/**
	 * 获取新的数据
	 */
	public void getNewData(){
		// The refresh header is shown from code because changeLessonId calls this without a pull
		// gesture.
		listview.state=AutoListView.REFRESHING;
		listview.refreshHeaderViewByState();
		//更新课程Id和课程课Id
		updateIds();
		// Reviews are requested by course id and page only; the lessonId read by updateIds is not
		// passed to this call.
		nds.course_lesson_review_list("0", courseId, new NDAnalyzeBackBlock<GetLessonEvaluationList>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, GetLessonEvaluationList data) {
				if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()){
                    if(data!=null){
                        // Resets paging so the following load-more requests page "1".
                        currentPage=0;
                        oldPage=-1;
                        new_items_list=data;
                        loadData(0);
                    }else{
                        listview.setResultSize(0);
                    }
				}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result.getResultCode()){
                    // An empty result clears the list immediately, without the one-second delay.
                    adapter.clear();
                    listview.setResultSize(0);
                }else{
                    // Other failures only end the refresh, keeping the items already shown.
                    listview.onRefreshComplete();
                }
			}
		}, context);
	}

	/**
	 * 加载下一页数据--供onLoad回调使用
	 */
	public void loadNewData(){
		// Advances before the request: after a refresh, the next load asks for page "1".
		currentPage++;
		updateIds();
		nds.course_lesson_review_list(currentPage+"",courseId, new NDAnalyzeBackBlock<GetLessonEvaluationList>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result,GetLessonEvaluationList data) {
				if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()){
                    if(data!=null){
                        // Matching oldPage to currentPage is what lets loadData(1) post this page.
                        oldPage=currentPage;
                        new_items_list=data;
                        loadData(1);
                    }else{
                        listview.setResultSize(0);
                        // Posts the previously stored page only when oldPage already equals
                        // currentPage; otherwise nothing happens.
                        loadData(1);
                    }
                }else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result.getResultCode()){
                    listview.setResultSize(0);
                }else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == result.getResultCode()){
                    // Empty and network-failure results reset the size; any other failure code
                    // changes nothing.
                    listview.setResultSize(0);
                }
			}
		}, context);
	}
	/**
	 * 加载数据 (0: 刷新, 1: 加载更多)
	 */
	private void loadData(final int what) {
		// Refreshes always post; a load-more posts only when the stored page is the one requested,
		// as with currentPage 1 and oldPage 1.
		if (what != 1 || oldPage == currentPage) {
			// The page is captured now, so a response that replaces new_items_list during the
			// delay does not change what is posted.
			final ArrayList<LessonEvaluation> items = new_items_list;
			// 这里模拟加载任务
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The Handler has no explicit looper, so it uses the looper of the thread that
					// built the fragment, and messages sent here are handled there.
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
				// case 1 only appends.
				switch (msg.what) {
				case 0:
					listview.onRefreshComplete();
                    adapter.clear();
					break;
				case 1:
					listview.onLoadComplete();
					break;
				}
				ArrayList<LessonEvaluation> items = (ArrayList<LessonEvaluation>) msg.obj;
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

	class adapterQuick extends QuickAdapter<LessonEvaluation>{
		public adapterQuick(Context context, int layoutResId,
				List<LessonEvaluation> data) {
			super(context, layoutResId, data);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
		@Override
		protected void convert(BaseAdapterHelper helper, LessonEvaluation dis) {
			// The review content is HTML, and toString strips the markup to plain text.
			helper.setText(R.id.evaluation_item_content, Html.fromHtml(dis.getContent()).toString());
			helper.setText(R.id.evaluation_user_nickname, dis.getNickname());
			helper.setImageUrl(R.id.evaluation_user_head, dis.getAvatar(), NDCacheManager.getInstance().getImageLoader(), 0,0 ,true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			// createdTime must parse as a long, or Long.parseLong throws; the same value fills the
			// date and time views.
			helper.setText(R.id.time_nyr, ChangeTime.getStandardTime(Long.parseLong(dis.getCreatedTime()),"yyyy-MM-dd"));
			helper.setText(R.id.time_sf,ChangeTime.getStandardTime(Long.parseLong(dis.getCreatedTime()),"HH:mm"));
			// The rating arrives as a string and must parse as a float, or Float.parseFloat throws
			// NumberFormatException.
			helper.setRating(R.id.evaluation_item_rate,Float.parseFloat(dis.getRating()));
			// The label joins the course title with chapter and lesson numbers; for example,
			// "Math" with chapter 2, lesson 5 gives "Math 2-5".
			helper.setText(R.id.chapter_lesson_id,dis.getCourseTitle()+" "+ dis.getChapterNumber() +"-"+ dis.getLessonNumber());
		}		
	}
	
	class onItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {}
	}
	/**
	 * 根据课程Id和课节Id改变所对应的刷新列表的数据
	 */
	public void changeLessonId(){
		// A plain refresh, since getNewData rereads the ids from the host before requesting.
		getNewData();
	}
}
