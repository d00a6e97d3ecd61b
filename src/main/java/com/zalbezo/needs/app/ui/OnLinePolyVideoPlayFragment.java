/*
 * Plays one lesson's video in an IjkVideoView and drives the overlay controller around it: seek
 * bar, play/pause, full-screen toggle, section and quality popups, and drag gestures for seeking
 * and volume. setCourseMedia stores the lesson and posts VIDEO_PREPARE to a weak-reference
 * handler, whose videoStart picks the source: a fully downloaded local file, a vid, or the
 * lesson's media URI. onPrepared records the duration, resets the quota flag and posts
 * TIMER_START, which schedules a one-second timer task that sends a single "start" position
 * update. mDuration, mShowing, mDragging and isPause are shared by the handler loop, the listeners
 * and the gestures. Traffic records go out through onLogUpLoadStart and onLogUpLoadEnd, and the
 * host activity must be a ShowNeedActivity because many calls cast to it.
 */
package com.zalbezo.needs.app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbezo.needs.app.utils.CommonUtil;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.FullplayRadiosView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.LessonQ;
import com.zalbezo.needs.logic.Model.LogItem;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.Model.logBack;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDMobileApiClient;
import com.zalbezo.needs.logic.db.DBCommon;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.needs.tools.TrafficTools;
import com.needs.tools.WeakHandler;
import com.zzzedu.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The fragment is its own click, touch, completion, prepared, error and buffering listener, so
 * onCreateView can register this on the video view and on the controller widgets.
 */
public class OnLinePolyVideoPlayFragment extends Fragment implements View.OnClickListener,
        IMediaPlayer.OnCompletionListener, View.OnTouchListener, OnPreparedListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnBufferingUpdateListener {

    private RelativeLayout bottom_layout;
    private RelativeLayout player_title_layout;
    private IjkVideoView mVideoView;
    private TextView sectionName;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private RelativeLayout video_layout;
    private RelativeLayout player_next_back;
    private LinearLayout player_back;//全屏模式下的返回按钮
    private LinearLayout player_replay;
    private LinearLayout player_next;
    private RelativeLayout videoRl;
    /**
     * Set by setCourseMedia when the media source equals Contants.POLYVLIVE and the media URI is
     * non-empty; while true, seek-bar touches and horizontal seek drags are refused with a toast,
     * and the quality popup is not offered.
     */
    private boolean isPolyLive = false;
    private NDImageView videothumb;
    private TextView sectionList;
    private View rootview;
    /**
     * Duration in milliseconds, refreshed by onPrepared, setProgress and onTouch; the seek
     * listener and the drag gesture use it to map between the seek bar's 0..1000 scale and a
     * position.
     */
    private long mDuration;
    /**
     * Position saved by onPause and videoPause and sought back to by onResume.
     */
    private long currentPosition;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while it is set, setProgress returns
     * 0 without touching the widgets and the SHOW_PROGRESS loop does not reschedule itself.
     */
    private boolean mDragging;
    private SeekBar mSeekBar;
    /**
     * Whether the controller bars are visible; show() acts only while this is false, and hide()
     * sets it back to false.
     */
    private boolean mShowing;
    private ImageView mPauseButton;
    private View mLoadingView;
    private ImageView mReplay;
    /**
     * Set by each pause path and cleared by each start path; together with isPlaying it lets
     * getIsPlayed tell a paused video apart from one that has not started.
     */
    private boolean isPause = false;
    private NDCourseImpl nds = new NDCourseImpl();
    private Context mContext;
    /**
     * Mirrors the last setUserVisibleHint value; a buffering start pauses playback and shows the
     * loading view only while this is true.
     */
    private boolean appisVisible = true;
    private int screenWidth;
    private int screenHeight;
    private LogItem logItem;
    /**
     * The traffic logs report getUidRxBytes minus this value as the total cost.
     */
    long startUidRxBytes = 0;
    long tempUidRxBytes = 0;
    /**
     * Countdown length in seconds for the quota report, set in onPrepared to the duration in ms
     * divided by 10000, which is one tenth of the length in seconds; 600000 ms gives 60.
     */
    private int canSeeTime = 0;
    /**
     * Target position of a horizontal drag; it starts at the position captured on ACTION_DOWN and
     * moves in one-second steps.
     */
    long changeDuration;
    /**
     * Position at ACTION_DOWN; ACTION_UP seeks only when changeDuration differs from it, so a
     * plain tap does not seek.
     */
    long downDuration;
    Uri data = null;
    /**
     * Portrait player height for a 16:9 frame; a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607
     * after integer division.
     */
    private int defaultVideoHeight;
    /**
     * ACTION_DOWN point used for the dead zone: moves within 30 px horizontally and 20 px
     * vertically of it change nothing.
     */
    int mFirstMotionX = 0;
    int mFirstMotionY = 0;
    /**
     * Highest quality level reported by the player for vid sources; videoStart resets it to 1
     * until onPrepared reads the real level, and showRatioLists passes it to the quality list.
     */
    int maxLevel = 1;
    /**
     * Point where the last seek or volume step was applied; each step is measured from here, so
     * any remainder below a full step is carried into the next move event.
     */
    int mLastMotionX = 0;
    int mLastMotionY = 0;
    int mDownMotionX = 0;
    int mDownMotionY = 0;
    /**
     * Classify a drag once it leaves the dead zone: after a seek starts, volume changes are
     * skipped, and after a volume change starts, seeking is skipped, until ACTION_UP clears both.
     */
    boolean isShowDuration = false;
    boolean isShowVolume = false;
    private ImageView fullscreen_bt;
    private TextView ratioList;
    private WindowManager wm;
    /**
     * 0 until the timer task sends its position update and 1 afterwards; onPrepared resets it for
     * each new source.
     */
    private int quotaNotified = 0;
    /**
     * One Timer thread shared by every quota task; onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Most recently scheduled quota task, kept so notifySeverQuota can cancel it before scheduling
     * the next one.
     */
    private TimerTask quotaTask;
    private AudioManager audioManager;// 音量调节
    private RelativeLayout duration_bg;
    /**
     * Default quality label, set from ratio_480 in onCreateView; setCourseMedia restores it for
     * lessons that are not live.
     */
    private String QualityString;

    /**
     * True once a media player exists and it is playing or was paused through this class; the
     * touch gestures and the controller toggles use it so nothing reacts before playback has
     * started.
     */
    private boolean getIsPlayed() {
        if (mVideoView != null && mVideoView.getMediaPlayer() != null) {
            if (isPlaying() || isPause) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requested display mode; setVideoFullOrWindow writes it before videoHandler applies the
     * matching layout, and show() reads it to decide whether the title bar is shown.
     */
    private boolean isFullScreenStatue = false;
    private RelativeLayout duration_layout;
    private TextView change_tv;
    private TextView duration_tv;
    private ImageView duration_icon;
    /**
     * Message codes for mHandler; videoHandler ignores msg.what.
     */
    private static final int VIDEO_PREPARE = 0;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int TIMER_START = 3;
    private static final int IN_SCRECT = 4;
    private static final int OUT_SCRECT = 5;
    /**
     * Lesson now loaded, set by setCourseMedia and cleared by releasePlayer; videoStart,
     * checkHasLocalFile, the replay button and both log methods read it directly, so a lesson must
     * be set before they run.
     */
    private lesson mCurrentLessonItem;
    /**
     * The section and quality popups are kept so hide() and the switch back to window mode can
     * dismiss them.
     */
    private PopupWindow mSectionListPop;
    private PopupWindow mRadioListPop;
    /**
     * Filled from the matching download row by checkHasLocalFile; videoStart uses filename, or
     * sectionid plus ext, to build the local path.
     */
    String filename = "";
    String ext = "";
    String sectionid = "";
    String fileSize = "";
    String downloadSize = "";
    /**
     * True only when a download row exists for the lesson and its fileSize and downloadSize are
     * both non-null and equal after trimming.
     */
    private boolean isHasLocalfile = false;
    /**
     * Starts as the lesson's vid and is replaced by the download row's vid when a row exists; a
     * non-empty value selects the vid-based paths for playback and quality switching.
     */
    private String vid;

    /**
     * Looks up the download record for the current lesson through the content provider, using the
     * lesson id as sectionId, and copies the first matching row into the file fields.
     */
    private void checkHasLocalFile() {
        // Cleared first so a lesson without a complete download falls back to streaming in
        // videoStart.
        isHasLocalfile = false;
        ContentResolver cr = getActivity().getContentResolver();
        vid = mCurrentLessonItem.getVid();
        Cursor cursor = cr.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                new String[]{
                        "filename",
                        "fileSize",
                        "downloadSize",
                        "ext", "sectionid", "vid"
                }, "sectionId=?",
                new String[]{
                        mCurrentLessonItem.getId()
                }, null);
        // moveToFirst returns false when no row matches; only the first row is read even if
        // several match.
        if (cursor != null && cursor.moveToFirst()) {
            filename = cursor
                    .getString(cursor.getColumnIndexOrThrow("filename"));
            ext = cursor
                    .getString(cursor.getColumnIndexOrThrow("ext"));
            sectionid = cursor.getString(cursor.getColumnIndexOrThrow("sectionId"));
            fileSize = cursor
                    .getString(cursor.getColumnIndexOrThrow("fileSize"));
            downloadSize = cursor
                    .getString(cursor.getColumnIndexOrThrow("downloadSize"));
            vid = cursor.getString(cursor.getColumnIndexOrThrow("vid"));
            // A download counts as complete only when both sizes are present and equal after
            // trimming; "1024" and "1024 " match, while "512" and "1024" or a missing size leave
            // isHasLocalfile false.
            if (!(fileSize == null || downloadSize == null || !fileSize.trim().equals(downloadSize.trim()))) {
                isHasLocalfile = true;
            }
        }

        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Posts through a handler that holds the fragment through WeakHandler, so messages still
     * queued after the fragment is gone find no owner and are dropped.
     */
    private final Handler mHandler = new OnLinePolyVideoPlayFragmentHandler(
            this);

    private static class OnLinePolyVideoPlayFragmentHandler extends WeakHandler<OnLinePolyVideoPlayFragment> {
        public OnLinePolyVideoPlayFragmentHandler(OnLinePolyVideoPlayFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // getOwner() yields null once the fragment is no longer referenced, and the message is
            // then ignored.
            OnLinePolyVideoPlayFragment fragment = getOwner();
            if(fragment == null){
                return;
            }
            long pos;
            switch (msg.what) {
                case VIDEO_PREPARE:
                    fragment.videoStart();
                    break;
                case FADE_OUT:
                    fragment.hide();
                    break;
                case SHOW_PROGRESS:
                    // Progress loop: each tick updates the widgets and, while the controller is
                    // showing and nothing is being dragged, posts itself again at the next whole
                    // second; position 12340 ms gives a delay of 1000 - 340 = 660 ms.
                    pos = fragment.setProgress();
                    if (!fragment.mDragging && fragment.mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        fragment.updatePausePlay();
                    }
                    break;
                // Starts the once-per-source quota countdown; this is the last case, so it needs
                // no break.
                case TIMER_START:
                    fragment.notifySeverQuota();

            }
        }
    }

    /**
     * Loads the current lesson's media and starts it: it checks for a local download, shows the
     * thumbnail and loading view, picks the source, seeks to 0 and calls startPlayer. Only lessons
     * of type "video" reach the player; any other type leaves the loading view and thumbnail
     * showing.
     */
    private void videoStart() {
        checkHasLocalFile();
        sectionName.setText(mCurrentLessonItem.getTitle());
        if (videothumb != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            videothumb.setVisibility(View.VISIBLE);
            // Removes any click handler on the thumbnail while the new source loads.
            videothumb.setOnClickListener(null);
        }
        String type = mCurrentLessonItem.getType();
        if ("video".equals(type)) {
            String path = mCurrentLessonItem.getMediaUri();
            if (isHasLocalfile) {
                //默认设为720P
                ratioList.setText(mContext.getResources()
                        .getString(R.string.ratio_720));
                // A vid stored as the literal text "null" is treated as absent, so the file path
                // below is used instead.
                if (!StringUtils.isEmpty(vid) && !"null".equals(vid)) {
                    //本地有保利威视的vid，有需要设置对应的清晰度FLUENT默认为流畅模式 HIGH 正常模式 SUPER 超清模式
                    mVideoView.setVid(vid, 2);
                } else {
                    // Without a stored filename the path is built from the section id and
                    // extension; sectionid "42" and ext "mp4" give VIDEO_PATH + "/42.mp4".
                    if (!StringUtils.isEmpty(filename))
                        data = Uri.parse(Contants.VIDEO_PATH + "/" + filename);
                    else
                        data = Uri.parse(Contants.VIDEO_PATH + "/" + sectionid + "." + ext);
                    mVideoView.setVideoURI(data);
                }
            } else {
                if (!StringUtils.isEmpty(vid)) {
                    // maxLevel stays 1 until onPrepared reads the real level for this vid.
                    maxLevel = 1;
                    mVideoView.setVideoId(vid);
                } else {
                    mVideoView.setVideoURI(Uri.parse(path));
                }
            }
            // A new source always starts from the beginning, whatever position the previous lesson
            // reached.
            mVideoView.seekTo(0);
            mVideoView.setEnabled(true);
            // Drag gestures on the video (seek and volume) are handled by onTouch below.
            mVideoView.setOnTouchListener(this);
            startPlayer();
        }
    }

    /**
     * Schedules a task that runs every 1000 ms after a 200 ms delay on the Timer thread, counts
     * canSeeTime down, and, when it reaches zero with quotaNotified still 0, sends a "start"
     * position update for the current lesson. A successful reply carrying both quotas is passed to
     * the activity.
     */
    private void notifySeverQuota() {
        if (timer != null) {
            // A new task is added on every onPrepared; the previous one is cancelled, or its
            // count, already at zero, would report the next source at once. quotaNotified, reset
            // in onPrepared, limits the report to one. Once onDestroy has cancelled the timer,
            // java.util.Timer throws IllegalStateException on any further schedule call.
            if (quotaTask != null) {
                quotaTask.cancel();
            }
            timer.scheduleAtFixedRate(quotaTask = new TimerTask() {
                // Copies canSeeTime when the task is created; a video under 10 seconds gives 0, so
                // the first tick takes it to -1 and the update is sent about 200 ms after
                // scheduling.
                int remainingSeconds = canSeeTime;

                @Override
                public void run() {
                    remainingSeconds -= 1;
                    if (remainingSeconds <= 0 && quotaNotified == 0) {
                        // The flag is set before the request is sent, so later ticks skip it even
                        // while the reply is pending.
                        quotaNotified = 1;//防止多条数据返回
                        if (mCurrentLessonItem != null) {
                            nds.my_course_lesson_position_update(
                                    mCurrentLessonItem.getCourseId(),
                                    mCurrentLessonItem.getId(), "", "start",
                                    new NDAnalyzeBackBlock<LessonQ>() {
                                        @Override
                                        public void OnAnalyzeBackBlock(
                                                final NDCommonResult commonResult, LessonQ data) {
                                            // Quotas are applied only on a successful result whose
                                            // body reports "success".
                                            if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
                                                    .getResultCode()) {
                                                if (data != null
                                                        && "success".equals(data
                                                        .getSuccess())) {
                                                    // The activity stores the new quotas only when the
                                                    // server returns both the course and the lesson quota.
                                                    if (!StringUtils.isEmpty(data
                                                            .getCourseQ()) &&
                                                            !StringUtils.isEmpty(data
                                                                    .getLessonQ())) {
                                                        ((ShowNeedActivity) getActivity()).changeLessonQ(mCurrentLessonItem, data);
                                                    }
                                                }
                                            }
                                            if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
                                                    .getResultCode()) {
                                            }
                                        }
                                    }, getActivity());
                        }
                    }
                }
            }, 200, 1000);
        }
    }

    /**
     * Loads the course's middle picture into the thumbnail; videothumb is assigned in
     * onCreateView, which runs before this, and the host activity must be a ShowNeedActivity.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        String url = ((ShowNeedActivity) getActivity()).getmCourse().getMiddlePicture();
        if (!StringUtils.isEmpty(url)) {
            videothumb.setImageUrl(url, NDCacheManager.getInstance().getImageLoader(), 0, 0, true,
                    NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout only once and keeps it in rootview; on later calls the cached view
        // is detached from its old parent below, because a view can have only one parent.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.poly_video_play_layout, null);
            // Keeps the screen on while this window shows the player.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            wm = getActivity().getWindowManager();
            // Width and height are read once here; full-screen mode later swaps them for the
            // landscape size.
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
            defaultVideoHeight = screenWidth * 9 / 16;
            video_layout = (RelativeLayout) rootview
                    .findViewById(R.id.video_layout);
            player_next_back = (RelativeLayout) rootview
                    .findViewById(R.id.next_or_replay_or_back);
            player_back = (LinearLayout) rootview.findViewById(R.id.play_back);
            // Back button shown in the overlay only in full-screen mode; it asks the activity to
            // leave full-screen.
            player_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShowNeedActivity) getActivity()).fullScreenBack();
                }
            });

            player_replay = (LinearLayout) rootview
                    .findViewById(R.id.play_replay);
            // Replay reloads the current lesson through setCourseMedia, so it goes through the
            // same delayed VIDEO_PREPARE path as a new lesson.
            player_replay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCourseMedia(mCurrentLessonItem);
                }
            });
            player_next = (LinearLayout) rootview.findViewById(R.id.play_next);
            // On the last section the player resets to position 0 with the thumbnail shown, the
            // overlay hidden and the progress loop stopped; otherwise the activity moves on to the
            // next lesson.
            player_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((ShowNeedActivity) getActivity()).theSectionIsLastest(mCurrentLessonItem)) {
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        if (videothumb != null) {
                            videothumb.setVisibility(View.VISIBLE);
                        }
                        mVideoView.seekTo(0);
                        if (mCurrentTime != null) {
                            mCurrentTime.setText(StringUtils.generateTime(0));
                        }
                        if (mSeekBar != null) {
                            mSeekBar.setProgress(0);
                        }
                        if (player_next_back != null) {
                            player_next_back.setVisibility(View.GONE);
                        }
                        mHandler.removeMessages(SHOW_PROGRESS);

                    } else {
                        ((ShowNeedActivity) getActivity())
                                .playNext(mCurrentLessonItem);
                    }
                }
            });
            mVideoView = (IjkVideoView) rootview.findViewById(R.id.videoview);
            // The prepared listener is set first, so onPrepared runs for every source later passed
            // to the view.
            mVideoView.setOnPreparedListener(this);
            videothumb = (NDImageView) rootview.findViewById(R.id.videothumb);
            videothumb.setDefaultImageResId(R.drawable.default_video);
            videothumb.setErrorImageResId(R.drawable.default_video);
            sectionName = (TextView) rootview.findViewById(R.id.section_name);
            sectionList = (TextView) rootview.findViewById(R.id.section_list);
            mReplay = (ImageView) rootview.findViewById(R.id.replay);
            videoRl = (RelativeLayout) rootview.findViewById(R.id.rl);
            ratioList = (TextView) rootview.findViewById(R.id.ratio_list);
            //默认设为流畅
            QualityString = getActivity().getResources()
                    .getString(R.string.ratio_480);
            ratioList.setText(QualityString);
            ratioList.setOnClickListener(this);
            sectionList.setOnClickListener(this);
            mReplay.setOnClickListener(this);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnInfoListener(new MyOnInfoListener());
            mVideoView.setOnBufferingUpdateListener(this);
            mVideoView.setOnErrorListener(this);
            video_layout.setOnClickListener(this);
            mLoadingView = rootview.findViewById(R.id.video_loading);
            // Touches on the loading view show the controller for 5 s once playback has started;
            // returning false lets the touch continue to other handlers.
            mLoadingView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (getIsPlayed()) {
                        show(5000);
                    }
                    return false;
                }
            });
            player_title_layout = (RelativeLayout) rootview.findViewById(R.id.player_title_layout);
            duration_layout = (RelativeLayout) rootview.findViewById(R.id.duration_layout);
            change_tv = (TextView) rootview.findViewById(R.id.change_tv);
            duration_tv = (TextView) rootview.findViewById(R.id.duration_tv);
            duration_icon = (ImageView) rootview.findViewById(R.id.duration_icon);
            duration_bg = (RelativeLayout) rootview.findViewById(R.id.duration_bg);
            // initControllerView binds the controller widgets first; setVideoFullOrWindow(false)
            // then posts the portrait layout through videoHandler.
            initControllerView(rootview);
            setVideoFullOrWindow(false);
        } else {
            // Detaches the cached view from its previous container so the caller can attach it
            // again.
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }

        return rootview;
    }

    /**
     * Toggles between playing and paused, then refreshes the play/pause icon to match.
     */
    private void doPauseResume() {
        if (isPlaying()) {
            stopPlayer();
        } else {
            startPlayer();
        }
        updatePausePlay();
    }


    /**
     * Applies the full-screen or window layout. Full-screen forces landscape, hides the status bar
     * and sizes the player and every overlay to screenHeight x screenWidth, for example 1920 x
     * 1080 on a 1080 x 1920 portrait screen. Window mode forces portrait and uses screenWidth x
     * defaultVideoHeight, for example 1080 x 607. It does nothing once the fragment has no
     * activity.
     */
    private void doVideoFullOrWindow(boolean isFull) {
        if (getActivity() != null) {
            mVideoView.getLayoutParams();
            ViewGroup.LayoutParams videoViewParam;
            if (isFull) {
                /* 隐藏掉系统状态栏 */
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoViewParam = videoRl.getLayoutParams();
                videoViewParam.width = screenHeight;
                videoViewParam.height = screenWidth;
                if (videoRl != null) {
                    videoRl.setLayoutParams(videoViewParam);
                }
                if (mVideoView != null) {
                    mVideoView.setVideoLayout(1);
                }
                if (mReplay != null) {
                    ViewGroup.LayoutParams replayParam = mReplay.getLayoutParams();
                    replayParam.width = videoViewParam.width;
                    replayParam.height = videoViewParam.height;
                    mReplay.setLayoutParams(replayParam);
                }

                if (videothumb != null) {
                    ViewGroup.LayoutParams thumbParam = videothumb.getLayoutParams();
                    thumbParam.width = videoViewParam.width;
                    thumbParam.height = videoViewParam.height;
                    videothumb.setLayoutParams(thumbParam);
                }

                if (mLoadingView != null) {
                    ViewGroup.LayoutParams loadingParam = mLoadingView.getLayoutParams();
                    loadingParam.width = videoViewParam.width;
                    loadingParam.height = videoViewParam.height;
                    mLoadingView.setLayoutParams(loadingParam);
                }
                if (player_next_back != null) {
                    ViewGroup.LayoutParams nextBackParam = player_next_back.getLayoutParams();
                    nextBackParam.width = videoViewParam.width;
                    nextBackParam.height = videoViewParam.height;
                    // The back button inside the end-of-video overlay is shown only in full-screen
                    // mode.
                    player_next_back.findViewById(R.id.play_back).setVisibility(View.VISIBLE);
                    player_next_back.setLayoutParams(nextBackParam);
                }
                if (duration_layout != null) {
                    ViewGroup.LayoutParams durationParam = duration_layout.getLayoutParams();
                    durationParam.width = videoViewParam.width;
                    durationParam.height = videoViewParam.height;
                    duration_layout.setLayoutParams(durationParam);
                    // The seek-gesture bubble uses larger dimensions and text styles in
                    // full-screen than in window mode.
                    ViewGroup.LayoutParams duration_bgParam = duration_bg.getLayoutParams();
                    duration_bgParam.width = getActivity().getResources().getDimensionPixelSize(R.dimen.need_180_dp);
                    duration_bgParam.height = getActivity().getResources().getDimensionPixelSize(R.dimen.need_100_dp);
                    duration_bg.setLayoutParams(duration_bgParam);
                    duration_tv.setTextAppearance(getActivity(), R.style.GuidanceTextStyle);
                    change_tv.setTextAppearance(getActivity(), R.style.DurationTextStyle);
                }
                if (isPlaying()) {
                    if (mPauseButton != null) {
                        mPauseButton.setImageResource(R.drawable.video_pause);
                    }
                } else if (mPauseButton != null) {
                    mPauseButton.setImageResource(R.drawable.video_play);
                }
                if (fullscreen_bt != null) {
                    fullscreen_bt.setImageResource(R.drawable.video_fullscreen_bg);
                }
                if (player_title_layout != null) {
                    player_title_layout.setVisibility(View.VISIBLE);
                }
                // Entering full-screen shows the controller, which fades after 5 s.
                show(5000);
            } else {
                /* 显示系统状态栏 */
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                videoViewParam = videoRl.getLayoutParams();
                videoViewParam.width = screenWidth;
                videoViewParam.height = defaultVideoHeight;
                if (videoRl != null) {
                    videoRl.setLayoutParams(videoViewParam);
                }
                if (mVideoView != null) {
                    mVideoView.setVideoLayout(1);
                }
                if (mReplay != null) {
                    ViewGroup.LayoutParams replayParam = mReplay.getLayoutParams();
                    replayParam.width = videoViewParam.width;
                    replayParam.height = videoViewParam.height;
                    mReplay.setLayoutParams(replayParam);
                }

                if (videothumb != null) {
                    ViewGroup.LayoutParams thumbParam = videothumb.getLayoutParams();
                    thumbParam.width = videoViewParam.width;
                    thumbParam.height = videoViewParam.height;
                    videothumb.setLayoutParams(thumbParam);
                }

                if (mLoadingView != null) {
                    ViewGroup.LayoutParams loadingParam = mLoadingView.getLayoutParams();
                    loadingParam.width = videoViewParam.width;
                    loadingParam.height = videoViewParam.height;
                    mLoadingView.setLayoutParams(loadingParam);
                }
                if (player_next_back != null) {
                    ViewGroup.LayoutParams nextBackParam = player_next_back.getLayoutParams();
                    nextBackParam.width = videoViewParam.width;
                    nextBackParam.height = videoViewParam.height;
                    player_next_back.findViewById(R.id.play_back).setVisibility(View.GONE);
                    player_next_back.setLayoutParams(nextBackParam);
                }
                if (player_title_layout != null) {
                    player_title_layout.setVisibility(View.GONE);
                }
                if (duration_layout != null) {
                    ViewGroup.LayoutParams duration_layoutParams = duration_layout.getLayoutParams();
                    duration_layoutParams.width = videoViewParam.width;
                    duration_layoutParams.height = videoViewParam.height;
                    duration_layout.setLayoutParams(duration_layoutParams);
                    ViewGroup.LayoutParams duration_bgParams = duration_bg.getLayoutParams();
                    duration_bgParams.width = getActivity().getResources().getDimensionPixelSize(R.dimen.need_120_dp);
                    duration_bgParams.height = getActivity().getResources().getDimensionPixelSize(R.dimen.need_83_dp);
                    duration_bg.setLayoutParams(duration_bgParams);
                    duration_tv.setTextAppearance(getActivity(), R.style.VideoTimeTextStyle);
                    change_tv.setTextAppearance(getActivity(), R.style.ChangeDurationTextStyle);
                }
                if (isPlaying()) {
                    if (mPauseButton != null) {
                        mPauseButton.setImageResource(R.drawable.pause);
                    }
                } else if (mPauseButton != null) {
                    mPauseButton.setImageResource(R.drawable.play);
                }
                if (fullscreen_bt != null) {
                    fullscreen_bt.setImageResource(R.drawable.video_fullscreen_bg);
                }

                // Open popups are dismissed when leaving full-screen, since both are anchored to
                // the title bar, which is hidden in window mode.
                if (mSectionListPop != null && mSectionListPop.isShowing()) {
                    mSectionListPop.setFocusable(false);
                    mSectionListPop.dismiss();
                }
                if (mRadioListPop != null && mRadioListPop.isShowing()) {
                    mRadioListPop.setFocusable(false);
                    mRadioListPop.dismiss();
                }

            }
        }

    }

    /**
     * Binds the bottom controller widgets and their listeners; it expects the view passed in to
     * contain the full_screen button, which is used without a null check.
     */
    private void initControllerView(View v) {
        bottom_layout = (RelativeLayout) v.findViewById(R.id.bottom_layout);
        mPauseButton = (ImageView) v
                .findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }
        fullscreen_bt = (ImageView) v.findViewById(R.id.full_screen);

        fullscreen_bt.setOnClickListener(this);
        mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            mSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for a live lesson consumes the touch, so the thumb cannot
                    // move and the seek listener never fires.
                    if (isPolyLive) {
                        UIHelper.ToastMessage(getActivity(), "直播课程不支持进度调节!");
                        return true;
                    }
                    return false;
                }
            });
            mSeekBar.setThumbOffset(1);
        }
        mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) v
                .findViewById(R.id.mediacontroller_time_current);
    }

    public boolean getIsFullScreen() {
        return isFullScreenStatue;
    }

    /**
     * False when the video view is missing, so callers need no separate null check.
     */
    public boolean isPlaying() {
        return (mVideoView != null && mVideoView.isPlaying());
    }

    /**
     * Updates the seek bar and both time labels from the player and returns the current position
     * in ms. Progress is scaled to 0..1000: position 90000 of 600000 gives 150. With no media
     * player yet, the duration stays 0, the bar is left unchanged and mDuration becomes 0.
     */
    private long setProgress() {
        if (mVideoView == null || mDragging) {
            return 0;
        }
        long position = mVideoView.getCurrentPosition();
        long duration = 0;
        if (null != mVideoView.getMediaPlayer()) {
            duration = mVideoView.getMediaPlayer().getDuration();
        }
        if (mSeekBar != null) {
            if (duration > 0) {
                // Computed in long arithmetic, so 1000 * position cannot overflow for long videos.
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
        }
        mDuration = duration;

        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));
        return position;
    }

    /**
     * Maps seek-bar drags to player seeks and keeps the controller visible while the user drags.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Converts the bar's 0..1000 value back to ms: progress 150 with a 600000 ms duration
            // seeks to 90000.
            mVideoView.seekTo(mDuration * bar.getProgress() / 1000L);
            // show() does nothing while the controller is showing, so the fade-out removed when
            // the drag started is posted again here.
            mHandler.sendEmptyMessageDelayed(FADE_OUT, 5000);
            show(5000);
            // Removes any pending tick and clears the drag flag before posting a new tick, so the
            // loop restarts at once with a single pending message.
            mHandler.removeMessages(SHOW_PROGRESS);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
            // Closes the traffic record opened by onStartTrackingTouch.
            onLogUpLoadEnd("", "", "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Set first, so setProgress and the progress loop stop moving the thumb under the
            // user's finger.
            mDragging = true;
            // Remove all pending messages
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
            // A one-hour timeout (3600000 ms) keeps the controller visible for the whole drag if
            // it was hidden; with FADE_OUT removed above, an already visible controller also stays
            // up.
            show(3600000);
            onLogUpLoadStart("", "{\"action\":\"onTrackingTouch\"}");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Programmatic setProgress calls from setProgress and onTouch reach here with fromUser
            // false and are ignored, so they never trigger a seek.
            if (!fromUser) {
                return;
            }
            // Seeks continuously while the thumb moves; progress 500 of a 600000 ms video seeks to
            // 300000.
            long time = mDuration * progress / 1000L;
            mVideoView.seekTo(time);
        }

    };

    /**
     * Current position in whole seconds, truncated by integer division; 12999 ms gives 12.
     */
    public int getCurrentDuratoin() {
        return mVideoView.getCurrentPosition() / 1000;
    }

    /**
     * True only when the position equals the last stored duration exactly, to the millisecond.
     */
    public boolean isPlayedEndTime() {
        if (mVideoView.getCurrentPosition() == mDuration) {
            return true;
        } else {
            return false;
        }
    }

    public lesson getmCurrentSection() {
        return mCurrentLessonItem;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Saves the position before pausing so onResume can seek back to it.
            currentPosition = mVideoView.getCurrentPosition();
        }
        videoPause();

    }

    /**
     * Restores the saved position but does not start playback; setUserVisibleHint or the user
     * starts it again.
     */
    @Override
    public void onResume() {
        if (mVideoView != null) {
            mVideoView.seekTo(currentPosition);
        }
        super.onResume();
    }

    /**
     * Pauses only when playing, so isPause is set only after playback has actually begun.
     */
    public void videoPause() {
        if (isPlaying()) {
            currentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            isPause = true;

        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        // Stops the player, cancels the timer so no quota task runs after this, and clears
        // mHandler's queue so no progress or prepare message reaches the destroyed views.
        releasePlayer();
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called when the fragment's visibility to the user changes: becoming visible resumes a video
     * that had started and restarts the progress loop; becoming hidden pauses and stops the loop.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        appisVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (getIsPlayed()) {
                mVideoView.start();
                isPause = false;
            }
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        } else {
            mVideoView.pause();
            isPause = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Stores the requested mode and posts the layout change to videoHandler; the handler reads the
     * field when it runs, so two quick calls both apply the last value stored.
     */
    public void setVideoFullOrWindow(boolean isfull) {
        try {
            isFullScreenStatue = isfull;
            videoHandler.sendEmptyMessageDelayed(0, 0);

        } catch (Exception e) {
        }
    }

    /**
     * Handler bound to the thread that creates the fragment; every message, whatever its code,
     * applies the layout for the current isFullScreenStatue.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doVideoFullOrWindow(getIsFullScreen());
            super.handleMessage(msg);
        }

    };

    /**
     * Quality levels 1 to 3, passed to switchLevel for vid sources; valueOf(int) returns null for
     * any other number.
     */
    enum QualityType {
        FLUENT(1), HIGH(2), SUPER(3);
        private int value = 0;

        private QualityType(int value) {
            this.value = value;
        }

        public static QualityType valueOf(int value) { // 手写的从int到enum的转换函数
            switch (value) {
                case 1:
                    return FLUENT;
                case 2:
                    return HIGH;
                case 3:
                    return SUPER;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }

    }

    /**
     * Switches quality while keeping the position: it captures the current position, then calls
     * switchLevel(type.value()) for a vid source or reloads the lesson URI with "&dtype=hd" for
     * HIGH and "&dtype=sd" for FLUENT and SUPER, then seeks back.
     */
    private void SwitchVideoRatioByType(QualityType type) {
        int msec = mVideoView.getCurrentPosition();
        if (!StringUtils.isEmpty(vid)) {
            if (mVideoView != null) {
                mVideoView.switchLevel(type.value());
            }
        } else {
            String meidiauri = "";
            if (mCurrentLessonItem != null) {
                meidiauri = mCurrentLessonItem.getMediaUri();
            }
            if (QualityType.HIGH.equals(type)) {
                meidiauri += "&dtype=hd";
            } else {
                meidiauri += "&dtype=sd";
            }
            if (mVideoView != null) {
                mVideoView.setVideoURI(Uri.parse(meidiauri));
            }
        }
        mVideoView.seekTo(msec);
    }

    /**
     * Boolean form of the quality switch. For a vid source, HD picks level 2 when maxLevel is at
     * least 1, otherwise maxLevel, and standard picks level 1. For a URI source it appends
     * dtype=hd or dtype=sd. Both paths restore the captured position.
     */
    private void SwitchVideoRatio(boolean bHd) {
        if (!StringUtils.isEmpty(vid)) {
            int level;
            if (bHd) {
                if (maxLevel >= 1) {
                    level = 2;
                } else {
                    level = maxLevel;
                }
            } else {
                level = 1;
            }
            if (mVideoView != null) {
                int msec = mVideoView.getCurrentPosition();
                mVideoView.switchLevel(level);
                mVideoView.seekTo(msec);
            }
        } else {
            String meidiauri = "";
            if (mCurrentLessonItem != null) {
                meidiauri = mCurrentLessonItem.getMediaUri();
            }
            if (bHd) {
                meidiauri += "&dtype=hd";
            } else {
                meidiauri += "&dtype=sd";
            }
            if (mVideoView != null) {
                int msec = mVideoView.getCurrentPosition();
                mVideoView.setVideoURI(Uri.parse(meidiauri));
                mVideoView.seekTo(msec);
            }
        }

    }

    /**
     * Builds a popup list of quality labels one third of the display wide. A pick different from
     * the current label updates the label, maps it to a QualityType, switches quality and logs the
     * chosen level. A label matching none of the three strings is logged as level 1 with no
     * switch, and every pick dismisses the popup.
     */
    public PopupWindow showRatioLists(View anchor) {
        Display display = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay();
        // The list receives the current label and maxLevel so it can mark the active choice.
        FullplayRadiosView radioView = new FullplayRadiosView(
                mContext, ratioList.getText().toString(), maxLevel);
        // 创建PopupWindow对象，指定宽度和高度
        final PopupWindow popWindow = new PopupWindow(radioView,
                display.getWidth() / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setContentView(radioView);
        popWindow.setOutsideTouchable(true);

        popWindow
                .setAnimationStyle(R.style.SectionPopwindowStyle);
        radioView
                .setOnRatioListClickListener(new FullplayRadiosView.OnRatioListClickListener() {
                    @Override
                    public void onRatioListClick(String ratiotype) {
                        if (!ratioList.getText().toString().equals(ratiotype)) {
                            ratioList.setText(ratiotype);
                            int videoLevel =1;
                            if (mContext.getResources()
                                    .getString(R.string.ratio_1080)
                                    .equals(ratiotype)) {
                                QualityType type = QualityType.SUPER;
                                SwitchVideoRatioByType(type);
                                videoLevel = type.value();
                            } else if (mContext.getResources()
                                    .getString(R.string.ratio_720)
                                    .equals(ratiotype)) {
                                QualityType type = QualityType.HIGH;
                                SwitchVideoRatioByType(type);
                                videoLevel = type.value();
                            } else if (mContext.getResources()
                                    .getString(R.string.ratio_480)
                                    .equals(ratiotype)) {
                                QualityType type = QualityType.FLUENT;
                                SwitchVideoRatioByType(type);
                                videoLevel = type.value();
                            }
                            onLogUpLoadStart(videoLevel + "", "{\"action\":\"onRatioListClick\"}");
                        }
                popWindow.dismiss();
            }
        });

        try {
            popWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.color.fullplay_bg));
            anchor.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            // Focusable so the popup receives input; outside touches dismiss it because of
            // setOutsideTouchable above.
            popWindow.setFocusable(true);
            popWindow.showAsDropDown(anchor, display.getWidth(), 0);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return popWindow;
    }

    /**
     * Routes controller clicks. full_screen flips the mode and tells the activity which top bar to
     * show. section_list asks the activity for the section popup anchored to the title bar.
     * ratio_list opens the quality popup only for streamed, non-live lessons. Any other view,
     * including the video layout, toggles the controller once playback has started.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediacontroller_play_pause:
                doPauseResume();
                break;
            case R.id.full_screen:
                ((ShowNeedActivity) getActivity()).clickPlus();
                if (getIsFullScreen()) {
                    setVideoFullOrWindow(false);
                    ((ShowNeedActivity) getActivity()).changeTopShow(false);
                } else {
                    setVideoFullOrWindow(true);
                    ((ShowNeedActivity) getActivity()).changeTopShow(true);
                }
                break;
            // replay has no break: after pausing or resuming it falls into default and also
            // toggles the controller.
            case R.id.replay:
                doPauseResume();
            default:
                if (getIsPlayed()) {
                    if (mShowing) {
                        hide();
                    } else {
                        show(5000);
                    }
                }
                break;
            case R.id.section_list:

                mSectionListPop = ((ShowNeedActivity) getActivity())
                        .showSectionLists(player_title_layout);

                break;
            case R.id.ratio_list:
                if (!isHasLocalfile && !isPolyLive) {//本地有文件 或 保利威视不允许选择切换清晰度
                    mRadioListPop = showRatioLists(player_title_layout);
                }

                break;
        }
    }

    /**
     * Turns drags on the video into seeking or volume changes. Before playback starts it returns
     * false so other handlers get the touch; afterwards every event is consumed. ACTION_DOWN
     * records the start point and position. ACTION_UP toggles the controller, resets the gesture
     * state, restarts the progress loop and seeks only when the target moved.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The duration is refreshed on every event, so the clamping and scaling below use the
        // current source.
        if (null != mVideoView.getMediaPlayer()) {
            mDuration = mVideoView.getMediaPlayer().getDuration();
        }
        if (!getIsPlayed()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下，记录起始位置
                mDownMotionY = (int) event.getRawY();
                mDownMotionX = (int) event.getRawX();
                mFirstMotionX = (int) event.getRawX();
                mFirstMotionY = (int) event.getRawY();
                changeDuration = mVideoView.getCurrentPosition();
                downDuration = changeDuration;
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起
                if (mShowing) {
                    hide();
                } else {
                    show(5000);
                }
                mLastMotionY = 0;
                mDownMotionY = 0;
                mLastMotionX = 0;
                mDownMotionX = 0;
                mFirstMotionX = 0;
                mFirstMotionY = 0;

                isShowVolume = false;
                isShowDuration = false;

                duration_layout.setVisibility(View.GONE);
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
                if (changeDuration - downDuration != 0) {
                    mVideoView.seekTo(changeDuration);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // 手指移动
                if (Math.abs(event.getRawY() - mFirstMotionY) <= 20
                        && Math.abs(event.getRawX() - mFirstMotionX) <= 30) {
                    mLastMotionX = (int) event.getRawX();
                    mLastMotionY = (int) event.getRawY();
                    return true;
                }
                int yspacing = (int) event.getRawY() - mDownMotionY;
                int xspacing = (int) event.getRawX() - mDownMotionX;
                // A move that is mostly horizontal seeks unless a volume drag already began; for a
                // live lesson it shows a toast instead.
                if (Math.abs(xspacing) > Math.abs(yspacing)) {
                    if (!isShowVolume) {
                        if (isPolyLive) {
                            UIHelper.ToastMessage(getActivity(), "直播课程不支持进度调节!");
                            return true;
                        }
                        Log.e("onTouch", "左右移动");
                        duration_layout.setVisibility(View.VISIBLE);
                        isShowDuration = true;
                        if (xspacing > 0) {
                            // Each full 10 px since the last applied point moves the target one
                            // second; a 35 px move gives 3 s, and mLastMotionX then jumps to the
                            // current point.
                            int value = Math.abs((int) event.getRawX() - mLastMotionX) / 10;
                            if (value > 0) {
                                mHandler.removeMessages(SHOW_PROGRESS);
                                changeDuration += (long) (Math.abs((int) event.getRawX() - mLastMotionX) / 10) * 1000;
                                // Forward seeking is clamped to the duration.
                                if (changeDuration > mDuration) {
                                    changeDuration = mDuration;
                                }
                                mLastMotionX = (int) event.getRawX();
                                int m = 0;
                                if (mDuration != 0) {
                                    // Mirrors the target on the 0..1000 seek bar; 300000 of 600000
                                    // ms gives 500. The bar change is not from the user, so it
                                    // does not seek.
                                    m = (int) (1000L * changeDuration / mDuration);

                                }
                                mSeekBar.setProgress(m);
                                if (getIsFullScreen()) {
                                    // The icon drawable level selects the arrow: 3 forward and 2
                                    // backward in full-screen, 1 forward and 0 backward in window
                                    // mode.
                                    duration_icon.getDrawable().setLevel(3);
                                } else {
                                    duration_icon.getDrawable().setLevel(1);
                                }
                            } else {
                                // The target and total time labels are refreshed only on moves
                                // shorter than one 10 px step.
                                change_tv.setText(StringUtils.generateTime(changeDuration));
                                duration_tv.setText("/" + StringUtils.generateTime(mDuration));
                            }
                        } else {
                            int value = Math.abs((int) event.getRawX() - mLastMotionX) / 10;
                            if (value > 0) {
                                mHandler.removeMessages(SHOW_PROGRESS);
                                changeDuration -= (long) (Math.abs((int) event.getRawX() - mLastMotionX) / 10) * 1000;
                                mLastMotionX = (int) event.getRawX();
                                int m = 0;
                                if (mDuration != 0) {
                                    // Here the scale value is computed before the clamp below, so
                                    // a target that went negative is mirrored as a negative
                                    // progress.
                                    m = (int) (1000L * changeDuration / mDuration);

                                }
                                if (changeDuration < 0) {
                                    changeDuration = 0;
                                }
                                mSeekBar.setProgress(m);
                                if (getIsFullScreen()) {
                                    duration_icon.getDrawable().setLevel(2);
                                } else {
                                    duration_icon.getDrawable().setLevel(0);
                                }
                            } else {
                                change_tv.setText(StringUtils.generateTime(changeDuration));
                                duration_tv.setText("/" + StringUtils.generateTime(mDuration));
                            }
                        }
                    }
                }
                // Any drag not already classified as a seek adjusts volume, including horizontal
                // drags after a volume drag has begun.
                if (!isShowDuration) {
                    isShowVolume = true;
                    if (yspacing < 0) {
                        // Upward movement (negative yspacing) raises the music stream by one unit
                        // per full 30 px; 65 px up adds 2.
                        int value = Math.abs((int) event.getRawY() - mLastMotionY) / 30;
                        if (value > 0) {
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, audioManager
                                            .getStreamVolume(AudioManager.STREAM_MUSIC)
                                            + Math.abs((int) event.getRawY() - mLastMotionY)
                                            / 30, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                            mLastMotionY = (int) event.getRawY();
                        } else {
                            // Moves shorter than a step set the volume to its current value, which
                            // only brings up the system volume panel.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, audioManager
                                            .getStreamVolume(AudioManager.STREAM_MUSIC),
                                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                        }
                    } else {
                        int value = Math.abs((int) event.getRawY() - mLastMotionY) / 30;
                        if (value > 0) {
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, audioManager
                                            .getStreamVolume(AudioManager.STREAM_MUSIC)
                                            - Math.abs((int) event.getRawY() - mLastMotionY)
                                            / 30, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                            mLastMotionY = (int) event.getRawY();
                        } else {
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, audioManager
                                            .getStreamVolume(AudioManager.STREAM_MUSIC),
                                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                        }
                    }

                }
                break;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Prepares a lesson for playback: it decides whether the lesson is live and sets the quality
     * label, stores the lesson only when the video view exists, posts VIDEO_PREPARE after 100 ms
     * and opens a traffic record.
     */
    public void setCourseMedia(lesson iteminfo) {
        Log.i("online", "点击准备播放！");
        isPolyLive = false;
        if (Contants.POLYVLIVE.equals(iteminfo.getMediaSource()) && !StringUtils.isEmpty(iteminfo.getMediaUri())) {
            isPolyLive = true;
            ratioList.setText(mContext.getResources()
                    .getString(R.string.ratio_live));
        } else {
            ratioList.setText(QualityString);
        }
        if (mVideoView != null) {
            mCurrentLessonItem = iteminfo;
        }
        // VIDEO_PREPARE calls videoStart().
        mHandler.sendEmptyMessageDelayed(VIDEO_PREPARE, 100);
        onLogUpLoadStart("", "{\"action\":\"setCourseMedia\"}");
    }

    /**
     * Stops playback and forgets the lesson; onDestroy calls this.
     */
    public void releasePlayer() {
        if (mVideoView != null)
            mVideoView.stopPlayback();
        mCurrentLessonItem = null;
    }

    /**
     * Shown when a video ends: it hides both bars, reports the lesson as finished to the activity
     * and shows the next/replay/back overlay.
     */
    public void stopVideoPlay() {
        if (bottom_layout != null) {
            bottom_layout.setVisibility(View.GONE);
        }
        if (player_title_layout != null) {
            player_title_layout.setVisibility(View.GONE);
        }
        ((ShowNeedActivity) getActivity()).SendlessonLearnfinished(mCurrentLessonItem);
        player_next_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        stopVideoPlay();
        onLogUpLoadEnd("", "", "");
    }

    /**
     * Hides the controller bars and any open popups and clears mShowing; pending messages stay
     * queued, and the progress loop stops at its next tick because the controller is no longer
     * showing.
     */
    public void hide() {
        if (mSectionListPop != null && mSectionListPop.isShowing()) {
            mSectionListPop.setFocusable(false);
            mSectionListPop.dismiss();
        }
        if (mRadioListPop != null && mRadioListPop.isShowing()) {
            mRadioListPop.setFocusable(false);
            mRadioListPop.dismiss();
        }

        if (bottom_layout != null)
            bottom_layout.setVisibility(View.GONE);
        if (player_title_layout != null)
            player_title_layout.setVisibility(View.GONE);
        if (mSectionListPop != null) {
            mSectionListPop.setFocusable(false);
            mSectionListPop.dismiss();
        }
        if (mRadioListPop != null) {
            mRadioListPop.setFocusable(false);
            mRadioListPop.dismiss();
        }
        mShowing = false;
    }

    /**
     * Sends a media download event carrying the given traffic figure through the API client; both
     * callbacks only write to the log.
     */
    private void logUserMediaInfo(String trafficNum) {
        Map<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("module", "media");
        hashmap.put("action", "download");
        hashmap.put("data", trafficNum);
        hashmap = CommonUtil.PreprocessParams(hashmap, mContext);
        NDMobileApiClient.getEvvaNixApiClient().logUserEvent(hashmap,
                new retrofit.Callback<String>() {

                    @Override
                    public void success(String result, Response arg1) {
                        Log.d("", result);
                    }

                    @Override
                    public void failure(RetrofitError arg0) {
                        Log.i("", "上传视频流量日志失败");
                    }
                });
    }

    /**
     * Sets the play/pause icon from the playing state; both display modes use the same pair of
     * images.
     */
    private void updatePausePlay() {
        if (mPauseButton != null) {
            if (isPlaying()) {
                if (isFullScreenStatue) {
                    mPauseButton.setImageResource(R.drawable.video_pause);
                } else {
                    mPauseButton.setImageResource(R.drawable.video_pause);
                }
            } else {
                if (isFullScreenStatue) {
                    mPauseButton.setImageResource(R.drawable.video_play);
                } else {
                    mPauseButton.setImageResource(R.drawable.video_play);
                }
            }
        }
    }

    /**
     * Shows the controller if it is hidden and starts the progress loop. The title bar appears
     * only in full-screen. A non-zero timeout replaces any pending FADE_OUT, while 0 leaves the
     * controller up until hide(). Calls made while it is already showing do nothing, including
     * resetting the timeout.
     */
    public void show(int timeout) {
        if (!mShowing) {
            mShowing = true;
            updatePausePlay();
            if (bottom_layout != null)
                bottom_layout.setVisibility(View.VISIBLE);
            if (isFullScreenStatue)
                player_title_layout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            if (timeout != 0) {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
                        timeout);
            }
        }
    }

    /**
     * Clears the end-of-video overlay, the loading view, the thumbnail and the replay prompt,
     * shows the pause and full-screen buttons again, then starts the video.
     */
    public void startPlayer() {
        if (player_next_back.getVisibility() == View.VISIBLE)
            player_next_back.setVisibility(View.GONE);
        if (mLoadingView.getVisibility() == View.VISIBLE)
            mLoadingView.setVisibility(View.GONE);
        if (videothumb.getVisibility() == View.VISIBLE) {
            videothumb.setVisibility(View.GONE);
        }
        if (mReplay.getVisibility() == View.VISIBLE) {
            mReplay.setVisibility(View.GONE);
            rootview.findViewById(R.id.replay_word).setVisibility(View.GONE);
        }
        if (mPauseButton != null) {
            mPauseButton.setVisibility(View.VISIBLE);
            mPauseButton.setOnClickListener(this);
        }
        if (fullscreen_bt != null) {
            fullscreen_bt.setVisibility(View.VISIBLE);
            fullscreen_bt.setOnClickListener(this);
        }
        if (mVideoView != null) {
            isPause = false;
            mVideoView.start();
        }
    }

    public void stopPlayer() {
        if (mVideoView != null) {
            mVideoView.pause();
            isPause = true;
        }
    }

    /**
     * Runs for each newly prepared source. It stores the duration, sets the quota countdown
     * (600000 ms gives 60 s), resets the quota flag, reads maxLevel for vid sources and queues the
     * quota timer. It then resets the seek bar to a 0..1000 scale, shows the controller for 5 s
     * and closes the traffic record.
     */
    @Override
    public void onPrepared(IMediaPlayer imp) {
        Log.i("online", "开始播放！");
        mDuration = imp.getDuration();
        canSeeTime = (int) (mDuration / 10000);
        quotaNotified = 0;
        // Only vid sources report quality levels, so URI sources keep maxLevel at 1.
        if (!StringUtils.isEmpty(vid)) {
            maxLevel = mVideoView.getLevel();
        }
        mHandler.sendEmptyMessageDelayed(TIMER_START, 0);
        mVideoView.setVisibility(View.VISIBLE);
        videothumb.setVisibility(View.GONE);
        player_next_back.setVisibility(View.GONE);
        mSeekBar.setMax(1000);
        mSeekBar.setProgress(0);
        if (null != mEndTime)
            mEndTime.setText(StringUtils.generateTime(mDuration));
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        show(5000);
        change_tv.setText(StringUtils.generateTime(changeDuration));
        duration_tv.setText("/" + StringUtils.generateTime(mDuration));
        if (mVideoView != null) {
            mVideoView.setVideoLayout(1);
        }
        onLogUpLoadEnd("", "", "");
    }

    /**
     * Id returned by the server for the latest traffic record; onLogUpLoadEnd sends it with the
     * closing record, and it stays null until a successful reply arrives.
     */
    private String logId;

    /**
     * Sends a "media.play.flowrec" record with the lesson ids, bytes received so far, the current
     * position in ms and a start time of "-1"; empty VideoLevel or Data arguments are left unset.
     * It reads mCurrentLessonItem and mVideoView directly, so both must be set.
     */
    private void onLogUpLoadStart(String VideoLevel, String Data) {
        logItem = new LogItem();
        logItem.setKey("media.play.flowrec");
        logItem.setCourseId(mCurrentLessonItem.getCourseId());
        logItem.setLessonId(mCurrentLessonItem.getId());
        tempUidRxBytes = TrafficTools.getUidRxBytes();
        // Java evaluates the subtraction first, left to right, so the text is the numeric
        // difference and not two numbers joined.
        logItem.setTotalCost(tempUidRxBytes - startUidRxBytes + "");
        logItem.setUnit("byte");
        logItem.setStartPosition(mVideoView.getCurrentPosition() + "");
        logItem.setStartTime("-1");
        if (!StringUtils.isEmpty(VideoLevel)) {
            logItem.setQuality(VideoLevel);
        }
        if (!StringUtils.isEmpty(Data)) {
            logItem.setData(Data);
        }
        nds.user_event_log_record(logItem,
                new NDAnalyzeBackBlock<logBack>() {

                    @Override
                    public void OnAnalyzeBackBlock(
                            NDCommonResult commonResult, logBack data) {
                        if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
                                .getResultCode()) {
                            if (data != null
                                    && !StringUtils.isEmpty(data.getId())) {
                                logId = data.getId();
                            }
                        }

                    }
                }, mContext);
    }

    /**
     * Sends the closing record under logId with bytes received, the last position and a stop time
     * of "-1"; error code, message and data are added only when non-empty.
     */
    private void onLogUpLoadEnd(String ErrorCode, String ErrorMsg, String Data) {
        logItem = new LogItem();
        logItem.setId(logId);
        tempUidRxBytes = TrafficTools.getUidRxBytes();
        logItem.setTotalCost(tempUidRxBytes - startUidRxBytes + "");
        logItem.setUnit("byte");
        logItem.setLastPosition(mVideoView.getCurrentPosition() + "");
        logItem.setStopTime("-1");
        if (!StringUtils.isEmpty(ErrorCode)) {
            logItem.setErrorCode(ErrorCode);
        }
        if (!StringUtils.isEmpty(ErrorMsg)) {
            logItem.setErrorMsg(ErrorMsg);
        }
        if (!StringUtils.isEmpty(Data)) {
            logItem.setData(Data);
        }
        nds.user_event_log_record(logItem,
                new NDAnalyzeBackBlock<logBack>() {
                    @Override
                    public void OnAnalyzeBackBlock(
                            NDCommonResult commonResult, logBack data) {
                        if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
                                .getResultCode()) {
                            if (data != null
                                    && !StringUtils.isEmpty(data.getId())) {
                                logId = data.getId();
                            }
                        }

                    }
                }, mContext);
    }

    /**
     * Records the player's what and extra codes as the error code and message; returning false
     * leaves any further error handling to the video view.
     */
    @Override
    public boolean onError(IMediaPlayer imp, int what, int extra) {
        onLogUpLoadEnd(what + "", extra + "", "");
        return false;
    }

    /**
     * On buffering start it hides the controller and, while visible and playing, pauses and shows
     * the loading view. On buffering end it shows the controller, starts playback and hides the
     * loading view. Each info event is reported as handled.
     */
    class MyOnInfoListener implements IMediaPlayer.OnInfoListener {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    hide();
                    if (appisVisible && isPlaying()) {
                        stopPlayer();
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    show(5000);
                    startPlayer();
                    mLoadingView.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }
}
