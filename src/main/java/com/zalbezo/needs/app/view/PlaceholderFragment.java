/*
 * Hosts a course page's bottom tabs and starts the lesson the user picks. onCreate reads the
 * course id, join flag and course back from the arguments bundle, and onCreateView links a
 * ViewPager and TabPageIndicator to an adapter that builds each tab fragment once and keeps it in
 * a field, which the public getters hand to the host. The chapter tab reports its first lesson
 * back here, and prePlay then checks the play quota, network type and lesson type, opens the video
 * or slide page, and tells the other tabs the lesson changed. The host activity must be a
 * ShowNeedActivity, since several calls cast getActivity() to it.
 */
package com.zalbezo.needs.app.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.UrlPage;
import com.zalbezo.needs.app.ui.playvideo.CourseIntroductionFragment;
import com.zalbezo.needs.app.ui.playvideo.DiscussionFragment;
import com.zalbezo.needs.app.ui.playvideo.EvaluationFragment;
import com.zalbezo.needs.app.ui.playvideo.LessonChapterFragmaent;
import com.zalbezo.needs.app.ui.playvideo.NoteFragment;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.needs.uikit.NDDialog;
import com.viewpagerindicator.TabPageIndicator;
import com.zzzedu.app.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceholderFragment extends Fragment {
    public CourseIntroductionFragment getmCouresIntrFrament() {
        return mCouresIntrFrament;
    }

    public NoteFragment getmNoteFrament() {
        return mNoteFrament;
    }

    public LessonChapterFragmaent getmChapterFragment() {
        return mChapterFragment;
    }

    public DiscussionFragment getmDiscussionFragment() {
        return mDiscussionFragment;
    }

    public EvaluationFragment getmEvaluationFragment() {
        return mEvaluationFragment;
    }

    /**
     * Keys shared by newInstance, onCreate and getItem for the arguments bundles.
     */
    private static final String ARG_COURSEID = "courseId";
    private static final String ARG_JOIN = "isJoin";
    private static final String ARG_COURSE="course";

    private String courseId;
    private String isJoin;
    private course mCourse;

    private CourseIntroductionFragment mCouresIntrFrament;
    private LessonChapterFragmaent mChapterFragment;
    private NoteFragment mNoteFrament;
    private EvaluationFragment mEvaluationFragment;
    private DiscussionFragment mDiscussionFragment;

    /**
     * The array length sets the tab count at four, so the pager only asks for positions 0 to 3,
     * which match the position constants below.
     */
    private final String[] TITLE = { "介绍", "章节","笔记","评价"};
    public final int COURSE_INTRODUCITON=0;
    public final int CHAPTER=1;
    public final int DISCUSSION=9;
    public final int NOTE=2;
    public final int EVALUATION=3;

    private lesson sectionNow;// 相当于当前节

    private NDCourseImpl nds=new NDCourseImpl();


    private String lessonId;// 当前节的id，即第几节的id,不是章的id
    private int nowPosition;

    /**
     * Returns a new instance of this fragment for the given course.
     */
    public static PlaceholderFragment newInstance(String courseId, String isJoin,ShowNeedActivity sa,course mCourse) {
        // Values travel in the arguments bundle so onCreate can read them back after the fragment
        // is recreated; course must be Serializable for putSerializable to accept it.
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COURSEID, courseId);
        args.putString(ARG_JOIN,isJoin);
        args.putSerializable(ARG_COURSE,mCourse);
        fragment.setArguments(args);
        return fragment;
    }
    public PlaceholderFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the three fields stay null and are handed to the tab fragments as
        // null.
        if (getArguments() != null) {
            courseId = getArguments().getString(ARG_COURSEID);
            isJoin=getArguments().getString(ARG_JOIN);
            mCourse=(course)getArguments().getSerializable(ARG_COURSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_fragment_main, container, false);

        // The adapter works with the activity's fragment manager, so the tab pages are added to
        // the activity rather than to this fragment.
        FragmentStatePagerAdapter adapter = new TabPageIndicatorAdapter(getActivity().getSupportFragmentManager());

        ViewPager pager = (ViewPager)rootView.findViewById(R.id.bottomviewpager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)rootView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Opens on the chapter tab (index 1), not the introduction.
        pager.setCurrentItem(CHAPTER);
        // Each tab change is passed to the host activity's changePage with the new position.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                 ((ShowNeedActivity)getActivity()).changePage(arg0);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        return rootView;
    }

    /**
     * Builds each tab fragment on first request and then reuses the instance kept in the outer
     * fragment's field.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new bundle is made on every call: only the introduction tab gets the course id,
            // the other tabs get an empty bundle.
            Bundle args = new Bundle();
            Fragment pfragment=null;
            if(position==COURSE_INTRODUCITON)//课程介绍
            {
                // The instance is kept so the getters and prePlay reach the same fragment the
                // pager shows.
                if(mCouresIntrFrament==null)
                {
                    mCouresIntrFrament=new CourseIntroductionFragment(courseId);
                }
                args.putString(ARG_COURSEID,courseId);
                mCouresIntrFrament.setArguments(args);
                return  mCouresIntrFrament;
            }
            else  if(CHAPTER==position)
            {
                if(mChapterFragment==null)
                {
                    mChapterFragment=new LessonChapterFragmaent(courseId,isJoin,PlaceholderFragment.this);
                    // The listener is set only when the chapter fragment is first built; a null
                    // lesson is ignored, otherwise its id is stored and given to the activity
                    // before prePlay runs.
                    mChapterFragment.setListener(new LessonChapterFragmaent.IfirstLessonNotify() {
                        @Override
                        public void onFirstLeeson(lesson section) {
                           if(section!=null) {
                               lessonId=section.getId();
                               ((ShowNeedActivity) getActivity()).changeLessonId(lessonId);
                               prePlay(section);
                           }

                        }
                    });
                }

                return mChapterFragment;
            }
            else  if(DISCUSSION==position)
            {
                if(mDiscussionFragment==null)
                {
                    mDiscussionFragment=DiscussionFragment.newInstance();
                }
                mDiscussionFragment.setArguments(args);
                return  mDiscussionFragment;
            }
            else  if(NOTE==position)
            {
                if(mNoteFrament==null)
                {
                    mNoteFrament=NoteFragment.newInstance();
                }
                mNoteFrament.setArguments(args);
               return  mNoteFrament;
            }
            else  if(EVALUATION==position)
            {
                if(mEvaluationFragment==null)
                {
                    mEvaluationFragment=EvaluationFragment.newInstance();
                }
                mEvaluationFragment.setArguments(args);
               return  mEvaluationFragment;
            }

            return pfragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo maps any position into the four titles; for example, position 5 gives
            // index 1, the chapter title.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    /**
     * Plays or opens a lesson if its quota allows, then tells the chapter, evaluation and note
     * tabs, if they exist yet, that the current lesson changed; a null lesson only clears
     * sectionNow.
     */
    public void prePlay(lesson section)
    {
        sectionNow=section;
        if(sectionNow!=null)
        {
            // The three counters come as strings and must hold integers, or Integer.parseInt
            // throws NumberFormatException.
            int CourseQ= Integer.parseInt( sectionNow.getCourseQ());
            int lessonQ=Integer.parseInt( sectionNow.getLessonQ());
            int free=Integer.parseInt( sectionNow.getFree());
            // Playable if the course has no limit, the lesson is free, or both counters are
            // positive; for example CourseQ=3, lessonQ=0, free=0 fails and shows the toast, while
            // CourseQ=0 passes whatever lessonQ is.
            if(CourseQ==0||free==1||(CourseQ>0&&lessonQ>0))
            {
                ((ShowNeedActivity)getActivity()).changeLessonId(sectionNow.getId());
                if("video".equals(sectionNow.getType())) {
                    // On a mobile data network a dialog asks first: continue plays the lesson and
                    // dismisses, cancel only dismisses. On Wi-Fi it plays at once, and on any
                    // other network status the video is not started.
                    if (NetworkDefine.NetworkStatus.NETWORK_STATUS_WWAN == NDNetwork.currentNetwork(getActivity())) {
                        final  NetworkDailogView netView=new NetworkDailogView(getActivity());
                        final Dialog dialog = NDDialog.show(netView, R.style.NetworkDialogStyle,getActivity());
                        dialog.setCanceledOnTouchOutside(true);

                        netView.setNetworkListener(new NetworkDailogView.INetworkListener() {
                            @Override
                            public void continuepaly() {
                                ((ShowNeedActivity) getActivity()).playCourse(sectionNow);

                                dialog.dismiss();
                            }

                            @Override
                            public void cancel() {

                                dialog.dismiss();
                            }
                        });


                    } else if (NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI == NDNetwork.currentNetwork(getActivity())) {

                        ((ShowNeedActivity) getActivity()).playCourse(sectionNow);

                    }
                }
                else if("ppt".equals(sectionNow.getType()))//进入ppt页面
                {
                    // Slide lessons open UrlPage with the slide URI list under "url" and the
                    // lesson title, sliding in from the right.
                    Intent intent=new Intent(getActivity(), UrlPage.class);
                    intent.putStringArrayListExtra("url",(ArrayList<String>)sectionNow.getPptMediaUri());
                    intent.putExtra("title",sectionNow.getTitle());
                    this.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }


                 // Runs for both video and slide lessons, so the tabs follow the new lesson even
                 // when no video starts.
                 if(mChapterFragment!=null) {
                     mChapterFragment.changeLessonId(sectionNow.getId());
                    }
                if(mEvaluationFragment!=null)
                {
                    mEvaluationFragment.changeLessonId();
                }
                if(mNoteFrament!=null)
                {
                    mNoteFrament.changeLessonId();
                }

            }
            else {
                // Shown when the quota check fails; nothing else changes.
                UIHelper.ToastMessage(getActivity(), "抱歉,本节播放次数已用完!");

            }


         }

    }


    /**
     * Returns the lesson's 1-based place among lessons of its chapter in the chapter fragment's
     * flat list; for [chapter A, a1, a2, chapter B, b1], a2 gives 2. A null lesson, id or chapter
     * id, or no chapter fragment, gives 0.
     */
    public int GetLessonSeqById(lesson lessitem)//获取本节在所在章里的序号
    {
        int postionreturn=0;
        if(lessitem==null) return  postionreturn;
        String lessonId=lessitem.getId();
        if(lessonId==null) return postionreturn;
        String charperId=lessitem.getChapterId();
        if(charperId==null) return postionreturn;
        if(mChapterFragment!=null)
        {
            List<Object> lessonlist=mChapterFragment.getmChapters();
            if( lessonlist!=null&&lessonlist.size()>0)
            {
                // Only lesson items with the same chapter id raise the counter, so chapter headers
                // and other chapters' lessons don't shift the count.
                for(int i=0;i<lessonlist.size();i++)
                {
                    Object item=lessonlist.get(i);
                    if(item instanceof lesson)
                    {
                        if(((lesson)item).getChapterId().equals(charperId))
                        {
                            postionreturn++;
                            if(lessitem.getId().equals(((lesson)item).getId()))
                            {
                                return postionreturn;

                            }
                        }
                    }

                }
            }
        }

        // If the lesson is not found, this is the count of lessons in its chapter (0 if none).
        return postionreturn;
    }

    public int GetCharperSeqById(String charperId)//获取章的序号
    {
        int postionreturn=0;
        if(charperId==null) return postionreturn;
        // The id must be numeric, or Integer.valueOf throws NumberFormatException.
        int icharperId=Integer.valueOf(charperId);

        if(mChapterFragment!=null)
        {
            List<Object> lessonlist=mChapterFragment.getmChapters();
            chapter curretchapter=null;
            if( lessonlist!=null&&lessonlist.size()>0)
            {
                // The loop does not stop at a match, so if several chapters match, the last one's
                // number is used; with none it returns 0.
                for(int i=0;i<lessonlist.size();i++)
                {
                    Object item=lessonlist.get(i);
                    if(item instanceof chapter)
                    {
                        if(((chapter)item).getId().equals(icharperId))
                        {
                            curretchapter=((chapter)item);

                        }
                    }

                }
            }
            if(curretchapter!=null)
            {
                postionreturn=curretchapter.getNumber();
            }
        }
        return postionreturn;
    }

    /**
     * Reloads the discussion tab's data only if that fragment has been created.
     */
    public void reFlashTalk()
    {
        if(mDiscussionFragment!=null) {
            mDiscussionFragment.getNewData();
        }
    }

}
