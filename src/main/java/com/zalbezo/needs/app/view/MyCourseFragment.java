/*
 * Lists joined courses by title. onCreateView builds the list and an empty view reading "loading",
 * then starts one request to NDUserImpl.my_course_list. The callback fills the adapter and
 * rewrites the empty view's text according to the result code. A tap passes the course to
 * ShowNeedActivity under the key "course".
 */
package com.zalbezo.needs.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

import java.util.ArrayList;

/**
 * The courses the user has joined, filtered by the academy and category ids in the host
 * activity's extras (NDMyCourseListActivity passes no arguments). A tap opens the course.
 */
public class MyCourseFragment extends Fragment {

	private ArrayAdapter<course> adapter;
	/**
	 * The list shows this while it has no rows, so its text serves as the loading, empty and error
	 * message.
	 */
	private TextView emptyView;

	public static MyCourseFragment newInstance() {
		return new MyCourseFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("正在加载…");
		root.addView(list);
		root.addView(emptyView);
		list.setEmptyView(emptyView);
		adapter = new ArrayAdapter<course>(getActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// The default row would show course.toString(), so the title is set instead.
				row.setText(getItem(position).getTitle());
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ShowNeedActivity.class);
				Bundle bundle = new Bundle();
				// Passed as a Serializable extra, so course must implement Serializable for the
				// bundle to carry it.
				bundle.putSerializable("course", adapter.getItem(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Runs on every view creation, so a recreated view asks the server again and fills a fresh
		// adapter.
		loadCourses();
		return root;
	}

	private void loadCourses() {
		Bundle extras = getActivity().getIntent().getExtras();
		new NDUserImpl().my_course_list(extra(extras, Contants.ACADEMY_ID), extra(extras, Contants.CATEGORY_ID),
				new NDAnalyzeBackBlock<ArrayList<course>>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult result, ArrayList<course> data) {
						// The answer can arrive after the fragment has left its activity; in that
						// case it is dropped.
						if (getActivity() == null) {
							return;
						}
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()
								|| NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result.getResultCode()) {
							if (data != null) {
								adapter.addAll(data);
							}
							// Set even when data arrived; the empty view only appears while the
							// adapter holds no rows.
							emptyView.setText("还没有加入课程");
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
							emptyView.setText(ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
						} else {
							// Any other code, such as ND_RESULT_CODE_NETWORK_FAILURE, gets the
							// generic connection message.
							emptyView.setText("网络连接失败，请稍后再试");
						}
					}
				}, getActivity());
	}

	/**
	 * Missing extras or a missing key give an empty string; any other value is sent as its
	 * toString, so an int 5 becomes "5".
	 */
	private static String extra(Bundle extras, String key) {
		return extras == null || extras.get(key) == null ? "" : extras.get(key).toString();
	}
}
