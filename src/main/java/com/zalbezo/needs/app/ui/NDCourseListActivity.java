/*
 * Reads filter values from the launching intent, asks course_list for matching courses, and lists
 * them as title-and-price strings. A tap passes the chosen course object to ShowNeedActivity.
 * Adapter strings and the courses list are filled in the same order, so one position indexes both.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表: the courses of an academy/category, or the recommended ones; a tap opens the course.
 */
public class NDCourseListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Each stays empty when its extra is absent, and all three are passed to course_list
	 * unchanged.
	 */
	private String academyId = "";
	private String categoryId = "";
	private String recommended = "";
	private List<course> courses = new ArrayList<course>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_course_list_activity);
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey(Contants.ACADEMY_ID)) {
			// toString accepts an extra of any type, so a numeric id arrives as its decimal text.
			academyId = bundle.get(Contants.ACADEMY_ID).toString();
		}
		if (bundle.containsKey(Contants.CATEGORY_ID)) {
			categoryId = bundle.get(Contants.CATEGORY_ID).toString();
		}
		if (bundle.containsKey(Contants.RECOMMENDED)) {
			recommended = bundle.get(Contants.RECOMMENDED).toString();
		}
		// Only a non-empty name replaces the title; otherwise the layout's own title remains.
		if (bundle.containsKey(Contants.ACADEMY_NAME) && bundle.get(Contants.ACADEMY_NAME).toString().length() > 0) {
			((TextView) findViewById(R.id.course_list_title)).setText(bundle.get(Contants.ACADEMY_NAME).toString());
		}
		final ListView list = (ListView) findViewById(R.id.course_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		new NDCourseImpl().course_list(academyId, categoryId, recommended,
				new NDAnalyzeBackBlock<ArrayList<course>>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult result, ArrayList<course> data) {
						// The empty view is attached only once the answer arrives, so it does not
						// show while loading.
						list.setEmptyView(findViewById(R.id.course_list_empty));
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()
								&& data != null) {
							courses = data;
							for (course item : data) {
								String price = item.getPrice();
								// A missing, empty or numerically zero price gets the free label:
								// "0.00" is free, while "9.9" shows ¥9.9.
								boolean free = price == null || price.length() == 0 || Double.parseDouble(price) == 0d;
								adapter.add(item.getTitle() + "    " + (free ? "免费" : "¥" + price));
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
							// Only the explicit failure code is toasted; other codes leave the
							// list empty.
							UIHelper.ToastMessage(NDCourseListActivity.this,
									ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
						}
					}
				}, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowNeedActivity.class);
		Bundle bundle = new Bundle();
		// Looked up by the tapped position, which matches the order in which the adapter was
		// filled.
		bundle.putSerializable("course", courses.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
