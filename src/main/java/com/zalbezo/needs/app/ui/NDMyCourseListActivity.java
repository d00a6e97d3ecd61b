/*
 * Shows the current user's course list: a title bar with a close button above a container holding
 * MyCourseFragment. Category and academy ids and names are copied from the launching intent's
 * extras into fields when present. The fragment is added only on a first create, because after
 * recreation the fragment manager restores it itself. The close button finishes the activity.
 */
package com.zalbezo.needs.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.app.view.MyCourseFragment;
import com.zalbezo.needs.base.Contants;
import com.zzzedu.app.R;

/**
 * 描述：     用户已开的课程列表
 */
public class NDMyCourseListActivity extends FragmentActivity implements View.OnClickListener{

    private View back;
    private String categoryId;
    private String categoryName;
    private String academyId;
    private String academyname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nd_my_course_list_activity);

        Bundle bundle = getIntent().getExtras();
        // Each value is copied with toString only when its key exists; an absent key leaves the
        // field null.
        if (bundle.containsKey(Contants.CATEGORY_ID)) {
            categoryId = bundle.get(Contants.CATEGORY_ID).toString();
        }
        if (bundle.containsKey(Contants.CATEGORY_NAME)) {
            categoryName = bundle.get(Contants.CATEGORY_NAME).toString();
        }
        if (bundle.containsKey(Contants.ACADEMY_ID)) {
            academyId = bundle.get(Contants.ACADEMY_ID).toString();
        }
        if (bundle.containsKey(Contants.ACADEMY_NAME)) {
            academyname = bundle.get(Contants.ACADEMY_NAME).toString();
        }
        ((TextView) findViewById(R.id.tv_above_title)).setText("我的课程");
        back = findViewById(R.id.my_course_list_close);
        back.setOnClickListener(this);

        if(savedInstanceState == null){
            MyCourseFragment myCourseListFragment = MyCourseFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_course_list_container, myCourseListFragment)
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_course_list_close:
                finish();
                break;
        }
    }

}
