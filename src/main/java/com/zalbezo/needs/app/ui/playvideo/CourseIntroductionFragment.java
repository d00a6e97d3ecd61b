/*
 * Shows a course's summary: a title passed in the fragment arguments, the first teacher's name,
 * job title, bio and avatar, and the course description as HTML with inline images. onCreateView
 * inflates the layout and reads the arguments, then initView requests the summary and fills the
 * views in the success callback. Images in the description go through NetworkImageGetter, which
 * reads a disk cache under Contants.VIDEO_PATH, keyed by the MD5 of the image URL, and downloads
 * any missing ones through the shared ImageLoader. The getter's download listener reads
 * contextView's classDetail and coursesummarydata, so both must be set before the description is
 * first rendered.
 */
package com.zalbezo.needs.app.ui.playvideo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalbezo.needs.app.utils.MD5;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 课程简介、老师简介
 */
@SuppressLint("ValidFragment")
public class CourseIntroductionFragment extends Fragment{

	/**
	 * Holds the last successful summary; the image download listener renders its about text again,
	 * so it must stay set after the first render.
	 */
	private coursesummary coursesummarydata;
	private NDCourseImpl coureseapi = new NDCourseImpl();
	private String courseId;
	/**
	 * Inflated root, assigned in onCreateView before initView runs, because the request callback
	 * looks up every view through it.
	 */
	private View contextView;
	/**
	 * Assigned only in the success callback; NetworkImageGetter's listener reuses it to render the
	 * description again.
	 */
	private TextView classDetail;
	/**
	 * The course id is passed through this constructor and the "courseId" argument, which also
	 * reaches the no-argument one when the system recreates the fragment. The title is read from
	 * the "arg" argument, so the creator must also call setArguments with that key.
	 */
	public CourseIntroductionFragment() {
	}
	public CourseIntroductionFragment(String courseId) {
		this.courseId = courseId;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contextView = inflater.inflate(R.layout.teacher_info_fragment, container,
				false);
		TextView mTextView = (TextView) contextView.findViewById(R.id.textview);
		TextView view = (TextView) contextView.findViewById(R.id.teacher_info);
		String title = getArguments().getString("arg");
		// The constructor value is the default, so it survives when the arguments have no
		// "courseId" key; an instance recreated with only its arguments takes the id from them.
		courseId = getArguments().getString("courseId", courseId);
		mTextView.setText(title);
		// Runs after contextView is assigned, since the callback passed to course_summary reads
		// it.
		initView();
		return contextView;
	}
	private void initView() {
		coureseapi.course_summary(courseId, new NDAnalyzeBackBlock<coursesummary>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult baseresult,coursesummary model) {
				// Any result other than success leaves every view at its layout defaults and shows
				// nothing.
				if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == baseresult.getResultCode()) {
					coursesummarydata = model;
					TextView teacherName = (TextView) contextView.findViewById(R.id.teacher_name);
					TextView teacherJob = (TextView) contextView.findViewById(R.id.teacher_job);
					TextView teacherInfo = (TextView) contextView.findViewById(R.id.teacher_info);
					NDImageView imgv = (NDImageView) contextView.findViewById(R.id.teacher_head);
					// Only the first teacher is shown; a null or empty list leaves the four
					// teacher views untouched.
					if(coursesummarydata.getTeachers() != null && coursesummarydata.getTeachers().size() > 0){
					teacherName.setText(coursesummarydata.getTeachers().get(0).getTruename());
					teacherJob.setText(coursesummarydata.getTeachers().get(0).getTitle());
					teacherInfo.setText(Html.fromHtml(coursesummarydata.getTeachers().get(0).getAbout()));
					// The avatar loads through the same shared ImageLoader that NetworkImageGetter
					// uses for description images.
					imgv.setImageUrl(coursesummarydata.getTeachers().get(0).getAvatar(), NDCacheManager.getInstance().getImageLoader());
					}
					classDetail = (TextView) contextView.findViewById(R.id.class_detail);
					// Images not yet cached on disk render as nothing at first. NetworkImageGetter
					// fetches them and, once they are on disk, renders this text again.
					classDetail.setText(Html.fromHtml(coursesummarydata.getAbout(), new NetworkImageGetter(), null));
					
				}
			}
		}, getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	//添加图片网络加载
	private final class NetworkImageGetter implements Html.ImageGetter {  
        /**
         * Returns a drawable only for http sources whose cached file exists and decodes; in every
         * other case it returns null.
         */
        @Override
        public Drawable getDrawable(String source){  
        	Drawable drawable = null; 
        	// The file name is the MD5 of the URL, and onResponse derives the same name from the
        	// request URL, so a written file is found on the next render.
        	String picName = MD5.getMD5(source);
        	File file = new File(Contants.VIDEO_PATH,picName);
        	// Sources that do not start with "http" skip both the disk cache and the network.
        	if(source.startsWith("http")){
        		if(file.exists()){
        			// createFromPath returns null when the file cannot be decoded; otherwise the
        			// bounds are the image's intrinsic size, so it displays at its natural pixel
        			// size.
        			drawable = Drawable.createFromPath(file.getAbsolutePath());  
        			if(drawable != null)
        				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        		}else{
        			// 下载图片缓存到本地后重新渲染
        			NDCacheManager.getInstance().getImageLoader().get(source, new ImageLoader.ImageListener() {
						// A failed download is ignored, so that image stays missing until
						// something renders the text again.
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Volley's ImageLoader may call onResponse first with a null bitmap
							// while the request is in flight, so only a call carrying a bitmap
							// writes the file.
							if(response.getBitmap() != null){
								String picName = MD5.getMD5(response.getRequestUrl());
								File f = new File(Contants.VIDEO_PATH,picName);
								// Any existing file at this name is removed before a new one is
								// written.
								if(f.exists()){
									f.delete();
								}
								try {
									FileOutputStream out = new FileOutputStream(f);
									// PNG is lossless, so Android ignores the quality value of 90
									// for this format.
									response.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
									out.flush();
									out.close();
								} 
								catch (FileNotFoundException e) {
									e.printStackTrace();
									// When writing fails, the method returns before rendering
									// again, so the text keeps its current state.
									return;
								} 
								catch (IOException e) {
									e.printStackTrace();
									return;
								}
								// Rendering again calls getDrawable for every image, so each
								// download written to the cache triggers a full re-render of the
								// course text.
								classDetail.setText(Html.fromHtml(coursesummarydata.getAbout(), new NetworkImageGetter(), null));
								
							}
							
						}
        			});
        			
        		}
        		
        	}
        	
            return drawable;  
        }  
    }
}
