/*
 * Drives the course detail screen: a video player fragment above a tabbed placeholder fragment
 * that holds chapters, discussion, notes and evaluations. On resume, and on each new intent, it
 * asks the course service for the last lesson position. The answer arrives in OnAnalyzeBackBlock,
 * which hands a playable lesson to the placeholder fragment. Gravity and accelerometer readings,
 * together with the parity of clickCount, decide portrait or landscape. Leaving the screen saves
 * the playback position, moves the course's last chapter and lesson forward, and returns the
 * course with a hasChange flag. A course that has not been joined shows a price and join panel
 * instead of the user tools.
 */
package com.zalbezo.needs.app.ui;

import static com.zalbezo.needs.base.NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE;
import static com.zalbezo.needs.base.NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager.OnActivityDestroyListener;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.ui.playvideo.DiscussionFragment;
import com.zalbezo.needs.app.ui.playvideo.LessonChapterFragmaent;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.AddEvaluationPopWindow;
import com.zalbezo.needs.app.view.AddNotePopWindow;
import com.zalbezo.needs.app.view.AddTalkPopWindow;
import com.zalbezo.needs.app.view.ChapterDownloadView;
import com.zalbezo.needs.app.view.FullplaySectionsView;
import com.zalbezo.needs.app.view.FullplaySectionsView.OnSectionListClickListener;
import com.zalbezo.needs.app.view.GuideUserSignCouseView;
import com.zalbezo.needs.app.view.GuideUserSignCouseView.INotifyClickListener;
import com.zalbezo.needs.app.view.PlaceholderFragment;
import com.zalbezo.needs.app.view.ShareViewPopWindow;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.LessonQ;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDResolution;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.db.DBCommon;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;
import com.needs.uikit.NDDialog;
import com.zzzedu.app.R;

import java.util.List;

/**
 * Acts as its own click handler for the bottom buttons, as the callback for the last-position
 * query, and as the listener for both registered sensors.
 */
public class ShowNeedActivity extends FragmentActivity implements
		OnClickListener, NDAnalyzeBackBlock<lesson>,
		OnActivityDestroyListener, SensorEventListener {
	/**
	 * The lesson most recently chosen for playback. The popup dismiss listeners resume the player
	 * only when it is non-null, and sharing prefers its share URL over the course's.
	 */
	private lesson lesson;
	private ImageView btnShowDoc;
	/**
	 * Controls whether the materials, share and edit buttons appear; changeLessonId keeps showEdit
	 * in step with it.
	 */
	public String lessonId;
	private ImageView buttomShare;
	private boolean showEdit = false;
	private ImageView buttomEdit;
	private ImageView buttomDownload;
	private View topView;
	private View classInfo;
	private View userTools;

	private NDCourseImpl courseIml;

	public String courseId;
	private String courseTitle;
	private String imgPath;

	private TextView coursePrice;
	private TextView courseJoin;
	/**
	 * The joined flag copied from the course: "1" allows every lesson to play and "0" shows the
	 * join panel.
	 */
	private String isJoin;
	private String price;

	private OnLinePolyVideoPlayFragment mVideoFragment;
	private course mCourse;
	private PlaceholderFragment plf;
	private NDDownloadService dls = new NDDownloadService();
	/**
	 * dataQ and itemQ carry the quota values and the matched list item into the asynchronous
	 * callback in changeLessonQ; a later match made before that callback runs changes what it
	 * writes.
	 */
	private LessonQ dataQ;
	private Object itemQ;// 临时变量，用来存放需要转换Q的传输数据

	/**
	 * Reported back to the caller when leaving; it is set after a successful join or a submitted
	 * application.
	 */
	private boolean hasChange = false;

	/**
	 * Last tab index passed to changePage; the edit button uses it to pick which popup to open.
	 */
	private int pagePosition = 0;

	private SensorManager mSensorManager;
	/**
	 * Only its parity matters: an odd count inverts the orientation that onSensorChanged would
	 * otherwise choose. clickPlus and fullScreenBack each add one.
	 */
	public int clickCount = 0;
	public boolean isFullByClick = false;

	/**
	 * Used by getCurrentPlayingSection only while there is no video fragment.
	 */
	private lesson mShouldPlaySection;

	public course getmCourse() {
		return mCourse;
	}

	public OnLinePolyVideoPlayFragment getmVideoFragment() {
		return mVideoFragment;
	}

	public String getLessonId() {
		return lessonId;
	}

	public String getCourseId() {
		return courseId;
	}

	/**
	 * Once a lesson has been prepared from the position query, onResume stops re-querying. Nothing
	 * in this class sets it back to false.
	 */
	private boolean needreload = false;

	@Override
	public void OnAnalyzeBackBlock(NDCommonResult commonResult, lesson data) {
		if (ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
			if (data != null) {
				if (!Contants.POLYVLIVE.equals(data.getMediaSource())) {
					if ("1".equals(isJoin) || "1".equals(data.getFree())) {
						plf.prePlay(data);
						needreload = true;

						mShouldPlaySection = data;
						this.lesson = data;
						this.lessonId = this.lesson.getId();
						int nowPosition = Integer.parseInt(data.getSeq());
						// The chapter tab may not exist yet; it then marks this lesson when it loads.
						if (plf.getmChapterFragment() != null)
							plf.getmChapterFragment().goTO(nowPosition);
					}
				}
			}
		} else if (ND_RESULT_CODE_FAILURE == commonResult.getResultCode()) {
		}

	}

	/**
	 * Flips the parity of clickCount, which reverses the orientation choice made in
	 * onSensorChanged.
	 */
	public void clickPlus() {
		clickCount++;
	}

	public void changeTopShow(Boolean isFull) {
		if (isFull) {
			topView.setVisibility(View.GONE);
		} else {
			topView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// ---如果当前播放对象不为空，且是视频类型，则允许切换屏幕
		if (getCurrentPlayingSection() != null && "video".equals(getCurrentPlayingSection().getType())) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mVideoFragment.setVideoFullOrWindow(true);
			} else {
				mVideoFragment.setVideoFullOrWindow(false);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_needs_activity);
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("course")) {
			mCourse = (course) bundle.getSerializable("course");
			courseId = mCourse.getId();
			courseTitle = mCourse.getTitle();
			imgPath = mCourse.getMiddlePicture();
			isJoin = mCourse.getiJoined();
			price = mCourse.getPrice();

		}

		courseIml = new NDCourseImpl();

		// Fragments are only added on a fresh start; after recreation the fragment manager
		// restores the ones it already had, and they are looked up again.
		if (savedInstanceState == null) {
			// The placeholder fragment receives this activity and the course so that it can call
			// back into prePlay, changePage and the other helpers.
			plf = PlaceholderFragment.newInstance(courseId, isJoin, this, mCourse);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.play_bt, plf).commit();
			// 视频播放View
			FragmentTransaction ft1 = getSupportFragmentManager()
					.beginTransaction();
			mVideoFragment = new OnLinePolyVideoPlayFragment();
			ft1.add(R.id.video_play_fragment, mVideoFragment).commit();
		} else {
			plf = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.play_bt);
			mVideoFragment = (OnLinePolyVideoPlayFragment) getSupportFragmentManager()
					.findFragmentById(R.id.video_play_fragment);
		}

		buttomEdit = (ImageView) findViewById(R.id.video_buttom_edit);
		buttomShare = (ImageView) findViewById(R.id.share_icon_normal);

		topView = findViewById(R.id.show_needs_top);

		buttomDownload = (ImageView) findViewById(R.id.down_load);

		coursePrice = (TextView) findViewById(R.id.course_price);
		coursePrice.setOnClickListener(this);
		courseJoin = (TextView) findViewById(R.id.course_join);
		courseJoin.setOnClickListener(this);

		btnShowDoc = (ImageView) findViewById(R.id.show_materials);
		btnShowDoc.setOnClickListener(this);

		userTools = findViewById(R.id.user_tools);

		buttomDownload.setOnClickListener(this);
		buttomShare.setOnClickListener(this);
		buttomEdit.setOnClickListener(this);

		if (!StringUtils.isEmpty(lessonId)) {
			showEdit = true;
			btnShowDoc.setVisibility(View.VISIBLE);
			buttomShare.setVisibility(View.VISIBLE);
		} else {
			showEdit = false;
			btnShowDoc.setVisibility(View.GONE);
			buttomShare.setVisibility(View.GONE);
		}

		// 初始化底部标题栏并增加点击事件
		ImageView backToMain = (ImageView) findViewById(R.id.bottom_bar_back_normal);
		// Same exit path as the back key when not in full screen.
		backToMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveDataAndNotify();
				Intent intent = new Intent();
				intent.putExtra("course", mCourse);
				intent.putExtra("hasChange", hasChange);
				setResult(RESULT_OK, intent);
				ShowNeedActivity.this.finish();
			}
		});

		classInfo = findViewById(R.id.class_info);

		// An empty price counts as free. For example "0" or "0.00" parses to 0.0 and shows "免费",
		// while "19.9" shows "￥19.9". A non-numeric price makes parseDouble throw.
		Double tempPrice = 0.0;
		if (!StringUtils.isEmpty(price)) {
			tempPrice = Double.parseDouble(price);
		}
		boolean courseFree;
		if (0.0 == tempPrice) {
			courseFree = true;
		} else {
			courseFree = false;
		}
		if (courseFree) {
			coursePrice.setText("免费");
		} else {
			coursePrice.setText("￥" + price);
		}
		((TextView) findViewById(R.id.show_needs_title)).setText(courseTitle);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Both the gravity and the accelerometer readings feed onSensorChanged; onDestroy removes
		// both with a single unregister call.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
				SensorManager.SENSOR_DELAY_NORMAL);

		// 添加加速度传感器的监听
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// Not joined: the price and join panel replaces the user tools, and a pending approval
		// relabels the join button.
		if ("0".equals(isJoin)) {
			classInfo.setVisibility(View.VISIBLE);
			userTools.setVisibility(View.GONE);
			if ("approving".equals(mCourse.getApprovalStatus())) {
				courseJoin.setText("正在审批");
			}
		} else {
			classInfo.setVisibility(View.GONE);
			userTools.setVisibility(View.VISIBLE);
		}
	}

	private PopupWindow chapterDownloadPop() {
		// Returns null while the chapter list is not loaded. Otherwise the popup spans the full
		// width and three fifths of the device height, for example 1152 pixels on a 1920-pixel
		// screen.
		PopupWindow popWindow;
		if(plf.getmChapterFragment().getmChapters() == null)
			return null;
		final ChapterDownloadView chapterDownloadView = new ChapterDownloadView(
				this, plf.getmChapterFragment().getmChapters(), mCourse);
		popWindow = new PopupWindow(chapterDownloadView, LayoutParams.MATCH_PARENT,
				NDResolution.getInstance(this).getDevHeight(this) * 3 / 5);
		chapterDownloadView.setPop(popWindow);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				// Playback resumes only if a lesson had been chosen, matching the stopPlayer call
				// made before the popup opened.
				if (lesson != null)
					mVideoFragment.startPlayer();

			}
		});
		return popWindow;
	}

	@Override
	protected void onDestroy() {
		// Unregister the listener
		mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onResume, a new intent always repeats the last-position query, even after
		// needreload has been set.
		courseIml.my_course_lesson_position_last(courseId, this, this);
	}

	@Override
	protected void onResume() {
		if (!needreload) {
			courseIml.my_course_lesson_position_last(courseId, this, this);
		}
		super.onResume();
	}

	//记录上次横竖屏切换的时间
	private long sensor_time = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float sensorX = 0, sensorY = 0;
		//获取是否开启屏幕旋转
		boolean rotate = (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)==1)?true:false;
		if(rotate){
			//当前未处于跟随传感器旋转的状态时，根据传感器数据决定横竖屏
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR){
				long curTime = System.currentTimeMillis();
				// sensorX and sensorY are only filled in when more than 100 ms have passed. An
				// event inside that window keeps both at 0, and 0 satisfies neither threshold test
				// below, so that event does nothing.
				if( (curTime - sensor_time) > 100 ){
					sensor_time = curTime;
					sensorX = Math.abs(event.values[0]);
					sensorY = Math.abs(event.values[1]);
					//如果当前的状态未播放（播放异常或暂停），则屏幕不旋转
					if(!mVideoFragment.isPlaying()){
						return;
					}
				}
				/*
				 * 根据x轴与y轴加速度值检查屏幕甩动方向，
				 * 阈值为3与7，Z轴始终忽略
				 */
				if ((sensorX < 3) && (sensorY > 7)) {
					Log.i("onSensorChanged", "切换为 竖屏");
					if (mVideoFragment.getIsFullScreen()) {

						if (clickCount % 2 == 0) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							topView.setVisibility(View.VISIBLE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							topView.setVisibility(View.GONE);
						}
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						topView.setVisibility(View.VISIBLE);
					}

				}
				// Sideways reading, for example x = 9.5 and y = 1.0. In window mode an even
				// clickCount goes landscape and an odd one stays portrait. In full screen the
				// orientation is handed to the sensor.
				if ((sensorX > 7) && (sensorY < 3)) {
					Log.i("onSensorChanged", "切换为 横屏");
					if (!mVideoFragment.getIsFullScreen()) {
						if (clickCount % 2 == 0) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							topView.setVisibility(View.GONE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							topView.setVisibility(View.VISIBLE);
						}
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						topView.setVisibility(View.GONE);
					}

				}
			}
		}else{
			//如果是禁止旋转的情况下，如果没有全屏，则切换回竖屏
			if(!mVideoFragment.getIsFullScreen()){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				topView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Counts as a click, flipping the parity, then forces portrait with the top bar and
	 * window-mode playback.
	 */
	public void fullScreenBack() {
		clickCount++;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		topView.setVisibility(View.VISIBLE);
		mVideoFragment.setVideoFullOrWindow(false);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mVideoFragment.getIsFullScreen()) {
				fullScreenBack();

				return true;
			} else {
				// The setResult below replaces the one made inside SaveDataAndNotify, so it
				// carries the course extra as well as the hasChange extra.
				SaveDataAndNotify();
				Intent intent = new Intent();
				intent.putExtra("course", mCourse);
				intent.putExtra("hasChange", hasChange);
				setResult(RESULT_OK, intent);
				ShowNeedActivity.this.finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// onPause and onStop mark the player hidden and onRestart marks it visible again; onStop
		// also stops playback.
		mVideoFragment.setUserVisibleHint(false);

		super.onPause();
	}

	@Override
	protected void onRestart() {
		mVideoFragment.setUserVisibleHint(true);

		super.onRestart();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		mVideoFragment.setUserVisibleHint(false);
		
		mVideoFragment.stopPlayer();

		super.onStop();
	}

	public void PauseVideo() {
		if (mVideoFragment != null)
			mVideoFragment.stopPlayer();
	}

	public PopupWindow showSectionLists(View anchor) {
		// Opens a side list of the chapters one third of the display wide, for example 640 pixels
		// on a 1920-pixel display, and as tall as the screen. Picking an entry sets lesson and
		// prepares it but leaves lessonId unchanged. Errors while showing it are printed, and the
		// popup is still returned.
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		FullplaySectionsView sectionView = new FullplaySectionsView(this,
				plf.getmChapterFragment().getmChapters(),
				mVideoFragment.getmCurrentSection());
		sectionView
				.setOnSectionListClickListener(new OnSectionListClickListener() {

					@Override
					public void onSectionListClick(lesson section) {
						ShowNeedActivity.this.lesson = section;
						plf.prePlay(section);

					}
				});
		PopupWindow popWindow = new PopupWindow(sectionView,
				display.getWidth() / 3, LayoutParams.MATCH_PARENT);
		popWindow.setContentView(sectionView);
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.SectionPopwindowStyle);
		try {
			popWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.fullplay_bg));
			anchor.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			popWindow.setFocusable(true);
			popWindow.showAsDropDown(anchor, display.getWidth(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return popWindow;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code REQUSET with a true "hasNew" extra means a new discussion post, so the talk list
		// is reloaded.
		if (requestCode == DiscussionFragment.REQUSET && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.getBoolean("hasNew")) {
				if (plf != null) {
					plf.reFlashTalk();
				}
			}
		}
	}

	/**
	 * Saves the playing position, then moves the course's last chapter and lesson forward only.
	 * Example with a stored 2/5: now at 3/1 stores 3/1; now at 2/7 stores 2/7; now at 1/9 keeps
	 * 2/5.
	 */
	public void SaveDataAndNotify() {
		// Without a current section nothing is saved, but the result intent is still set. A null
		// stored chapter or lesson counts as 0, and any exception during parsing or lookup skips
		// the update silently.
		if (getCurrentPlayingSection() != null) {

			saveCurrentSectionDuration(mVideoFragment.getmCurrentSection());

			int oldchapNum = 0;
			try {
				if (mCourse.getIlastChapter() != null) {
					oldchapNum = Integer.valueOf(mCourse.getIlastChapter());
				}

				int newchapNum = plf.GetCharperSeqById(getCurrentPlayingSection()
						.getChapterId());

				int oldSecNum = 0;
				if (mCourse.getIlastLesson() != null) {
					oldSecNum = Integer.valueOf(mCourse.getIlastLesson());
				}

				int newSecNum = plf
						.GetLessonSeqById(getCurrentPlayingSection());

				if (newchapNum > oldchapNum) {
					mCourse.setIlastChapter("" + newchapNum);
					mCourse.setIlastLesson("" + newSecNum);
				} else if (newchapNum == oldchapNum && newSecNum > oldSecNum) {
					mCourse.setIlastLesson("" + newSecNum);
				}
			} catch (Exception e) {
			}

		}

		// 告知信息变更主页面
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", mCourse);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

	}

	/**
	 * Reports the lesson to the course service with position "0" and status "finished"; the reply
	 * is ignored.
	 */
	public void SendlessonLearnfinished(lesson section) {
		if (section != null) {
			NDCourseImpl courseImpl = new NDCourseImpl();
			courseImpl.my_course_lesson_position_update(
					section.getCourseId(), section.getId(),
					"0", "finished",
					new NDAnalyzeBackBlock<Object>() {

						@Override
						public void OnAnalyzeBackBlock(
								NDCommonResult commonResult, Object data) {
						}
					}, ShowNeedActivity.this);
		}
	}

	/**
	 * Sends the player's current position as a string with an empty status; the reply is ignored.
	 */
	public void saveCurrentSectionDuration(lesson section) {
		if (section != null) {

			NDCourseImpl courseImpl = new NDCourseImpl();
			courseImpl.my_course_lesson_position_update(
					section.getCourseId(), section.getId(),
					getCurrentDuration() + "", "",
					new NDAnalyzeBackBlock<Object>() {

						@Override
						public void OnAnalyzeBackBlock(
								NDCommonResult commonResult, Object data) {
						}
					}, ShowNeedActivity.this);
		}
	}

	public lesson getCurrentPlayingSection() {
		// Prefers the video fragment's current section, falling back to the lesson prepared by the
		// position query only while no fragment exists.
		return mVideoFragment == null ? mShouldPlaySection : mVideoFragment
				.getmCurrentSection();
	}

	public int getCurrentDuration() {
		return mVideoFragment.getCurrentDuratoin();
	}

	public boolean isSectionPlayedOver() {
		return mVideoFragment.isPlayedEndTime();
	}

	/**
	 * 修改课程标识
	 * 
	 * @param mCurrentLessonItem
	 */
	public void changeLessonQ(lesson mCurrentLessonItem, LessonQ data) {
		if (mCurrentLessonItem == null || plf.getmChapterFragment() == null)
			return;
		List<Object> lessonlist = plf.getmChapterFragment().getmChapters();
		if (lessonlist != null && lessonlist.size() > 0) {
			for (Object item : lessonlist) {
				if (item instanceof lesson) {
					if (((lesson) item).getId().equals(
							mCurrentLessonItem.getId())) {
						if (data != null) {
							dataQ = data;
							itemQ = item;
							((lesson) item).setCourseQ(data.getCourseQ());
							((lesson) item).setLessonQ(data.getLessonQ());
							if (hasInSQL((lesson) item)) {
								dls.queryUserQuotaByLId(
										Integer.parseInt(((lesson) item)
												.getId()),
										new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {

											@Override
											public void OnAnalyzeBackBlock(
													NDCommonResult commonResult,
													List<NDDonwloadVideoNode> list) {
												if (ND_RESULT_CODE_SUCCESS == commonResult
														.getResultCode()) {
													if (list != null
															&& list.size() > 0) {
														NDDonwloadVideoNode node = list
																.get(0);
														int cq = node
																.getCourseQ();
														if (dataQ.getCourseQ() != null) {
															cq = Integer
																	.parseInt(dataQ
																			.getCourseQ());
														}
														int lq = node
																.getLessionQ();
														if (dataQ.getLessonQ() != null) {
															lq = Integer
																	.parseInt(dataQ
																			.getLessonQ());
														}
														int pc = node
																.getPlaycount();
														dls.updateUserQuotaByLId(
																Integer.parseInt(((lesson) itemQ)
																		.getId()),
																pc,
																cq,
																lq,
																new NDAnalyzeBackListBlock<Integer>() {

																	@Override
																	public void OnAnalyzeBackBlock(
																			NDCommonResult commonResult,
																			List<Integer> data) {
																	}
																},
																ShowNeedActivity.this);
													}

												}
											}
										}, ShowNeedActivity.this);
							}

						}
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_buttom_edit:
			// Playback is stopped first. Pages 0, 1 and any page other than 2, 3 or 9 open no
			// popup and leave the player stopped; the other pages resume it when their popup
			// closes.
			mVideoFragment.stopPlayer();
			int evaluation = 3;

			if (pagePosition == 0
					|| 1 == pagePosition) {
			} else if (9 == pagePosition) {
				final AddTalkPopWindow addPopWindow = new AddTalkPopWindow(
						courseId, lessonId, plf.getmDiscussionFragment(),
						this);
				addPopWindow.showAtLocation(
						(View) findViewById(R.id.play_detail_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
				showPop(addPopWindow);

			} else if (2 == pagePosition) {
				final AddNotePopWindow addPopWindow = new AddNotePopWindow(
						courseId, lessonId, plf.getmNoteFrament(), this);
				addPopWindow.showAtLocation(
						(View) findViewById(R.id.play_detail_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
				showPop(addPopWindow);

			} else if (evaluation == pagePosition) {
				final AddEvaluationPopWindow addPopWindow = new AddEvaluationPopWindow(
						courseId, lessonId, plf.getmEvaluationFragment(),
						this);
				addPopWindow.showAtLocation(
						(View) findViewById(R.id.play_detail_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
				showPop(addPopWindow);
			}

			break;
		case R.id.show_materials:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("router", "showCourseAnnex");
			// The two ids are inserted into the JSON text as they are. For example course "12" and
			// lesson "34" give {"courseId":"12","lessonId":"34"}.
			bundle.putString("json", "{\"courseId\":\"" + courseId + "\",\"lessonId\":\"" + lessonId + "\"}");
			intent.putExtras(bundle);
			intent.setClass(this, NDShowHtmlActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			break;

		case R.id.down_load:
			mVideoFragment.stopPlayer();
			// While the chapter list is not loaded, no popup appears and the player stays stopped.
			PopupWindow pop = chapterDownloadPop();
			if(pop != null){
				pop.setFocusable(true);
				pop.showAtLocation((View) findViewById(R.id.play_detail_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		case R.id.share_icon_normal:
			mVideoFragment.stopPlayer();
			String url;
			if (lesson == null) {
				url = mCourse.getShareUrl();
			} else {
				url = this.lesson.getShareUrl();
			}
			final ShareViewPopWindow sharePopWindow = new ShareViewPopWindow(
					courseTitle, url, imgPath, this);
			sharePopWindow.showAtLocation((View) findViewById(R.id.play_detail_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			sharePopWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {

					if (lesson != null)
						mVideoFragment.startPlayer();

				}
			});
			break;
		case R.id.course_price:
		case R.id.course_join:

			// Acts only when the course is not joined, and a pending approval just shows a toast.
			// A free course is joined at once. A paid course opens a dialog whose confirmation
			// marks the application as approving.
			if ("0".equals(isJoin)) {
				if ("approving".equals(mCourse.getApprovalStatus())) {
					UIHelper.ToastMessage(ShowNeedActivity.this, "学习申请正在审核中");
				} else {
					NDUserImpl userimpl = new NDUserImpl();
					Double coursePrice = 0.0;
					if (!StringUtils.isEmpty(price)) {
						coursePrice = Double.parseDouble(price);
					}
					boolean courseFree;
					if (0.0 == coursePrice) {
						courseFree = true;
					} else {
						courseFree = false;
					}

					if (courseFree) {
						userimpl.user_course_join(
								courseId,
								new NDAnalyzeBackBlock<Object>() {

									@Override
									public void OnAnalyzeBackBlock(
											NDCommonResult commonResult,
											Object data) {
										if (ND_RESULT_CODE_SUCCESS == commonResult
												.getResultCode()) {

											classInfo
													.setVisibility(View.GONE);
											userTools
													.setVisibility(View.VISIBLE);
											// Assigns "1" to isJoin and passes the same value to
											// the course, so later checks in this activity also
											// see the course as joined.
											mCourse.setiJoined(isJoin = "1");
											if (plf != null) {
												LessonChapterFragmaent lcf = plf
														.getmChapterFragment();
												if (lcf != null) {
													lcf.reFlash();
													// hasChange is set only when the chapter fragment
													// exists to be refreshed.
													hasChange = true;
												}

											}
										} else if (ND_RESULT_CODE_FAILURE == commonResult
												.getResultCode()) {
											String JsonSting = commonResult
													.getResultDesc();
											String des = ErrorMessageUtils
													.GetErrorMsgDes(JsonSting);
											UIHelper.ToastMessage(
													ShowNeedActivity.this, des);
										}

									}
								}, this);
					} else {

						GuideUserSignCouseView guideview = new GuideUserSignCouseView(
								this, mCourse);
						final Dialog dialog = NDDialog.show(guideview,
								R.style.NetworkDialogStyle, this);
						dialog.setCanceledOnTouchOutside(true);
						guideview
								.setNotifyClickListener(new INotifyClickListener() {

									@Override
									public void confirm(Boolean bOk) {
										if (bOk) {
											classInfo
													.setVisibility(View.VISIBLE);
											userTools
													.setVisibility(View.GONE);
											mCourse.setApprovalStatus("approving");
											courseJoin.setText("申请审核中");
											hasChange = true;
										}
										dialog.dismiss();
									}

									@Override
									public void cancel() {
										dialog.dismiss();
									}
								});
					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Resumes playback when the popup closes if a lesson was chosen, and toggles the soft
	 * keyboard.
	 */
	public void showPop(PopupWindow addPopWindow) {
		addPopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (lesson != null)
					mVideoFragment.startPlayer();
			}
		});
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public boolean hasInSQL(lesson iteminfo) {
		// Asks the download content provider for rows of this section and compares the first row's
		// id after trimming. No row, or a null cursor, gives false. The cursor is closed on every
		// path that reaches the end.
		boolean isHas = false;
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, new String[] {
				"filename", "fileSize",
				"downloadSize", "ext",
				"sectionid" }, "sectionId=?",
				new String[] { iteminfo.getId() }, null);
		if (cursor != null && cursor.moveToFirst()) {
			if (cursor.getString(
					cursor.getColumnIndexOrThrow("sectionId"))
					.trim().equals(iteminfo.getId().trim())) {
				isHas = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return isHas;
	}

	public void playCourse(final lesson section) {
		// Does nothing while there is no video fragment.
		if (mVideoFragment != null)
			mVideoFragment.setCourseMedia(section);
	}

	@Override
	public void onActivityDestroy() {
	}

	/**
	 * 滑动或手动选择事件
	 * 
	 * @param position
	 */
	public void changePage(int position) {
		// Pages 0 and 1 hide the edit button. Pages 2, 3 and 9 show it only when a lesson is
		// selected; other pages leave it as it was.
		pagePosition = position;
		if (buttomEdit != null) {
			if (pagePosition == 0) {
				buttomEdit.setVisibility(View.GONE);
			} else if (1 == pagePosition) {
				buttomEdit.setVisibility(View.GONE);
			} else if (2 == pagePosition && showEdit) {
				// 笔记添加按钮
				if (!StringUtils.isEmpty(lessonId)) {
					buttomEdit.setVisibility(View.VISIBLE);
					buttomEdit.setBackgroundResource(R.drawable.bottom_edit_add);
				}
			} else if (3 == pagePosition && showEdit) {
				// 评论添加按钮
				if (!StringUtils.isEmpty(lessonId)) {
					buttomEdit.setVisibility(View.VISIBLE);
					buttomEdit.setBackgroundResource(R.drawable.bottom_edit_add);
				}
			} else if (9 == pagePosition && showEdit) {
				if (!StringUtils.isEmpty(lessonId)) {
					buttomEdit.setVisibility(View.VISIBLE);
					buttomEdit.setBackgroundResource(R.drawable.bottom_edit_add);
				}
			}
			// The caption under the edit button always takes the button's current visibility.
			findViewById(R.id.video_buttom_edit_word).setVisibility(buttomEdit.getVisibility());
		}
	}

	/**
	 * Applies the same visibility rule as onCreate: an empty or null id hides the materials and
	 * share buttons and turns off the edit button on later page changes.
	 */
	public void changeLessonId(String lessonId) {
		this.lessonId = lessonId;
		if (StringUtils.isEmpty(lessonId)) {
			showEdit = false;
			btnShowDoc.setVisibility(View.GONE);
			buttomShare.setVisibility(View.GONE);
		} else {
			showEdit = true;
			btnShowDoc.setVisibility(View.VISIBLE);
			buttomShare.setVisibility(View.VISIBLE);
		}
	}

	public boolean theSectionIsLastest(lesson section) {
		// Walks the list, which also holds non-lesson items, and returns false as soon as a lesson
		// follows the matched one. Example with [header, L1, L2]: L2 gives true and L1 gives
		// false. An id not found at all also gives true. A missing chapter fragment or an empty
		// list gives false.
		if (plf.getmChapterFragment() == null)
			return false;
		List<Object> lessonlist = plf.getmChapterFragment().getmChapters();
		int index = -1;
		boolean blast = true;
		if (lessonlist != null && lessonlist.size() > 0) {
			for (Object item : lessonlist) {
				if (item instanceof lesson) {
					if (index != -1) {
						blast = false;
						break;
					}
					if (((lesson) item).getId().equals(section.getId())) {
						index = lessonlist.indexOf(item);
					}
				}
			}
			if (index == lessonlist.size()) {
				blast = true;
			}
			return blast;
		}
		return false;
	}

	public void playNext(lesson section) {
		// Takes the first lesson item after the given section and skips non-lesson entries. With
		// [header A, L1, L2, header B, L3], L2 leads to L3. For the last lesson, here L3, the same
		// lesson is chosen again. An unknown section chooses nothing.
		if (section == null)
			return;
		if (plf.getmChapterFragment() == null)
			return;
		List<Object> lessonlist = plf.getmChapterFragment().getmChapters();
		int index = -1;
		lesson next = null;
		if (lessonlist != null && lessonlist.size() > 0) {
			for (Object item : lessonlist) {
				if (item instanceof lesson) {
					if (index != -1) {
						next = (lesson) item;
						break;
					}
					if (((lesson) item).getId().equals(section.getId())) {
						index = lessonlist.indexOf(item);
					}
				}
			}
		}
		if (next == null) {
			if (index != -1) {
				next = (lesson) lessonlist.get(index);
			}
		}
		if (next != null) {

			// The chosen lesson becomes current even when it may not play; it is prepared and its
			// chapter row is marked only if the user has joined or the lesson is free.
			this.lesson = next;

			if ("1".equals(isJoin) || "1".equals(next.getFree())) {
				plf.prePlay(next);
				int nowPosition = Integer.parseInt(next.getSeq());
				plf.getmChapterFragment().goTO(nowPosition);
			}

		}
	}

}
