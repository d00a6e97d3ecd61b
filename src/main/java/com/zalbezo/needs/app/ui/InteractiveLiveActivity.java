/*
 * Runs the full-screen live-class screen. It hosts three video fragments (local camera, remote
 * video and shared screen) and two side panels (user list and talk list), and it drives them from
 * meeting events that EventBus delivers between onStart and onStop. A Timer ticks every second off
 * the main thread, decrements the toolbar and message-banner counters, and posts them to handler,
 * which shows or hides those areas on the main thread; taps and buttons reset the counters.
 * Delayed view switches go through mHandler, which reaches the activity only through a weak owner.
 * Vertical swipes on the background change voice-call volume while the toolbar is hidden, and a
 * headset broadcast receiver moves audio between speaker and earpiece.
 */
package com.zalbezo.needs.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.needs.app.utils.CommonUtil;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.LiveTalkFragment;
import com.zalbezo.needs.app.view.LiveUserFragment;
import com.zalbezo.needs.app.view.LiveVideoShowFragment;
import com.zalbezo.needs.app.view.ShareSreenShowFragment;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.TalkListData;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.evvaNix.MeetingEvent.ChargeOpenRightEvent;
import com.evvaNix.MeetingEvent.LiveServerStateEvent;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.evvaNix.MeetingEvent.MicrophoneCloseEvent;
import com.evvaNix.MeetingEvent.MicrophoneOpenEvent;
import com.evvaNix.MeetingEvent.ReceivePublicMessageEvent;
import com.evvaNix.MeetingEvent.ScreenCloseEvent;
import com.evvaNix.MeetingEvent.ScreenShareEvent;
import com.evvaNix.MeetingEvent.VideoCloseEvent;
import com.evvaNix.MeetingEvent.VideoOpenEvent;
import com.needs.tools.WeakHandler;
import com.threebody.common.AudioCommon;
import com.threebody.common.VideoCommon;
import com.threebody.domain.DeviceBean;
import com.zzzedu.app.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.st.User;

public class InteractiveLiveActivity extends FragmentActivity 
								implements View.OnTouchListener, View.OnClickListener{

	/**
	 * Panel fragment currently shown in the contant container; each panel button hides it before
	 * showing the next one, so at most one panel is visible.
	 */
	private Fragment mContent;
	
	/**
	 * Mirrors the last showOrHideToolBar call; onTouch reads it to decide whether a tap dismisses
	 * the toolbar and whether swipes change volume.
	 */
	private boolean isShowToolBar = false;                      /** 是否显示工具栏 */
	
	/**
	 * Started once in notifyShow and cancelled in onDestroy; its task runs on the Timer's own
	 * thread, not the main thread.
	 */
	private Timer timer = new Timer(); 							/** 定時器 */
	private LinearLayout toolbar; 								/** 下边工具栏  */
	private RelativeLayout input; 								/** 输入框 */
	private RelativeLayout recentMsg_LayOut;					/** 最新消息显示 */
	private FrameLayout main_bg; 								/** 最终的Fragment 部分layout */
	private RelativeLayout contant; 							/** 设置容器 */
	private RelativeLayout top_Layout;							/** 上面标题 */
	private TextView live_title;
	private TextView message_text;
	
	private FrameLayout liveBody_LayOut;            			/** 视频显示层 */
	private Fragment liveTalkFragment;							/** 问答列表 */
	private Fragment liveUserFragment;							/** 用户列表 */
	
	private LiveVideoShowFragment liveVideoGl;                  /** 本地视频显示 */
	private LiveVideoShowFragment liveRemoteGl;                 /** 远程视频显示 */
	private ShareSreenShowFragment screenGl;					/** 共享桌面 */
	
	//************控制元素 begin*************************/
	private ImageView back;
	private NDImageView backImage;
	private ImageView clear;
	private TextView ivHandsUpBtnTips;
	private ImageView ivHandsUpBtn;
	private TextView ivVideoTips;
	private ImageView ivVideoBtn;
	private TextView ivOptTips;
	private ImageView ivOpt;
	private TextView ivUserListTips;
	private ImageView ivUserListBtn;
	private TextView talk_BtnTips;
	private ImageView talk_list;
	private TextView ivMicTips;
	private ImageView ivMicctlBtn;
	private ImageView ivRefresh;
	//*************控制元素end****************************/	
	
	public List<TalkListData> lists;
	
	/**
	 * Copied from MeetingManager in onCreate only when non-null; onStart and optPraise skip their
	 * server requests while it is null.
	 */
	lesson linfo;
	DeviceBean deviceLocal;
	/**
	 * Cached remote camera device, set by VideoOpenEvent or looked up lazily in openRemoteView,
	 * and reused for later opens.
	 */
	DeviceBean deviceRemote;
	/**
	 * Side length in dp of the small screen-share window, converted to pixels with
	 * CommonUtil.dip2px.
	 */
	private int idefalutWidth = 150;
	
	/**
	 * Touch positions in raw screen pixels: the down point, the tap-zone reference, and the last
	 * point a volume step was measured from; all are zeroed on ACTION_UP.
	 */
	int mFirstMotionX = 0;
	int mFirstMotionY = 0;
	int mLastMotionX = 0;
	int mLastMotionY = 0;
	int mDownMotionX = 0;
	int mDownMotionY = 0;
	
	/**
	 * Click counters whose parity is the panel state: an odd count means that panel is open. The
	 * toolbar auto-hide and the message banner both check this parity.
	 */
	int talk_list_click = 0;  				/** 问答列表 点击情况 */
	int user_list_click = 0;
	/**
	 * Each tick decrements these counters; a positive result keeps the area visible, and zero or
	 * below hides it. They keep falling below zero until the next reset, so the hide is repeated
	 * every second.
	 */
	int toolBarShowTime = 0;   				/** 工具栏显示时间 */
	int msgShowTime = 0;       				/** 最新消息框 显示时间 */
	boolean ispraised = false; 				/** 是否已点赞 */
	boolean isMuteMic = false; 				/** 是否已静音 */
	
    /**
     * Values for Message.arg1 that tell the two per-tick messages apart; Message.what carries the
     * counter value.
     */
    private static final int TOOLBARSHOW = 1;
    private static final int MESSAGESHOW = 2;
    private static final int SHOWNEWMESSAGETIME = 3;
    private static final int SHOWTOOLBARtIME = 5;
    
	/**
	 * Message.what codes handled by InterLiveActivityHandler through mHandler.
	 */
	private static final int OPENREMOVIEW 	= 0x0014;
	private static final int CLOSELOCALVIEW = 0x0015;
	private static final int SHOWSHARESCREEN = 0x0016;
	private static final int SHOWREMOTEVIEW = 0x0017;
	
    private AudioManager audioManager;
    
    /**
     * Caches panel fragments by the id of the button that opens them, so each panel is created
     * once and then re-shown.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("InteractiveLiveActivity", "onCreate");
		// The window feature must be requested before setContentView, because Android rejects
		// feature requests after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_interactive);
		
	    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    
	    // All three video fragments are added at once so later code can call show, hide and render
	    // methods on them; the CLOSELOCALVIEW message sent below hides them 200 ms later.
	    liveVideoGl = LiveVideoShowFragment.newInstance();
	    getSupportFragmentManager().beginTransaction().add(R.id.id_localShow, liveVideoGl).commit();
	    
	    liveRemoteGl = LiveVideoShowFragment.newInstance();
	    liveRemoteGl.isRemoteView = true;
	    getSupportFragmentManager().beginTransaction().add(R.id.id_RemoteVideShow, liveRemoteGl).commit();
	    
	    screenGl = ShareSreenShowFragment.newInstance();
	    getSupportFragmentManager().beginTransaction().add(R.id.id_ScreenShow, screenGl).commit();
	    
	    backImage = (NDImageView) findViewById(R.id.backimage);
	    ivRefresh = (ImageView) findViewById(R.id.refreshBtn);
	    ivRefresh.setOnClickListener(this);
		ivHandsUpBtn = (ImageView) findViewById(R.id.handUpBtn);
		ivHandsUpBtn.setOnClickListener(this);
		ivHandsUpBtnTips = (TextView) findViewById(R.id.handUpBtnTips);
		
		ivVideoBtn   = (ImageView)findViewById(R.id.videoBtn);
		ivVideoBtn.setOnClickListener(this);
		ivVideoTips = (TextView) findViewById(R.id.videoBtnTips);
		
		ivOpt = (ImageView)findViewById(R.id.optBtn);
		ivOpt.setOnClickListener(this);
		ivOptTips = (TextView) findViewById(R.id.optBtnTips);
		
		ivUserListBtn = (ImageView)findViewById(R.id.userListBtn);
		ivUserListBtn.setOnClickListener(this);
		ivUserListTips = (TextView) findViewById(R.id.userListBtnTips);
		
		talk_list = (ImageView)findViewById(R.id.talk_list);
		talk_list.setOnClickListener(this);
		talk_BtnTips = (TextView) findViewById(R.id.talk_listTips);
		
		ivMicctlBtn     = (ImageView)findViewById(R.id.micCtlBtn);
		ivMicctlBtn.setOnClickListener(this);
		ivMicTips = (TextView) findViewById(R.id.micCtlBtnTips);
		
        ivMicctlBtn.setVisibility(View.GONE);
		
		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		
		main_bg = (FrameLayout) findViewById(R.id.main_bg);
		main_bg.setOnTouchListener(this);

		liveBody_LayOut = (FrameLayout) findViewById(R.id.live_bodyLayout);
		contant = (RelativeLayout) findViewById(R.id.contant);
		top_Layout = (RelativeLayout) findViewById(R.id.top_title);
		
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		live_title = (TextView) findViewById(R.id.live_title);
		message_text = (TextView) findViewById(R.id.message_text);
		
		toolbar = (LinearLayout)findViewById(R.id.toolbar);		
		input = (RelativeLayout)findViewById(R.id.input);
		recentMsg_LayOut = (RelativeLayout) findViewById(R.id.new_message);
		
		liveTalkFragment =  new LiveTalkFragment();
		liveUserFragment =  new LiveUserFragment();
		
		// Title and linfo are filled only when the meeting already holds lesson info; otherwise
		// the title keeps its layout text.
		if (MeetingManager.getInstance().lInfo != null){
			linfo = MeetingManager.getInstance().lInfo;
			live_title.setText(MeetingManager.getInstance().lInfo.getTitle());
		}
		
		// The counter is set before the timer starts, so the first tick at 200 ms posts 4 and the
		// toolbar appears immediately.
		resetTime();
		notifyShow();

	    registerHeadsetPlugReceiver();
		// Picks the initial audio route from the current headset state, because the HEADSET_PLUG
		// receiver reports only later changes.
		if (audioManager.isWiredHeadsetOn()){
            setPlayoutSpeaker(false);
		}else{
            setPlayoutSpeaker(true);
		}
		// Two delayed messages run in a fixed order: CLOSELOCALVIEW at 200 ms hides the local,
		// screen and remote fragments, and SHOWREMOTEVIEW at 1000 ms reopens remote video or the
		// shared screen when MeetingManager flags say they are available.
		Message message =Message.obtain();
		message.what = SHOWREMOTEVIEW;
		mHandler.sendMessageDelayed(message, 1000);
		
		message =Message.obtain();
		message.what = CLOSELOCALVIEW;
		mHandler.sendMessageDelayed(message, 200);
	}
	
	 /**
	  * Registered here from onCreate and unregistered in onDestroy; the two calls must stay
	  * paired, or unregisterReceiver throws for a receiver that was never registered.
	  */
	 private void registerHeadsetPlugReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(mheadsetPlugReceiver, filter);
    }

    private BroadcastReceiver mheadsetPlugReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) { 
           // The "state" extra 0 (unplugged) routes to the speaker and 1 (plugged) to the
           // earpiece; a missing extra or any other value leaves routing unchanged.
           if (intent.hasExtra("state")){
               if (intent.getIntExtra("state", 0) == 0){
                   setPlayoutSpeaker(true);
               }
               else if (intent.getIntExtra("state", 0) == 1){
                   setPlayoutSpeaker(false);
               }
           }
       }
   };
   
   /**
    * Chooses one of three routing methods by API level and device brand, and returns true in every
    * case. It uses a local AudioManager rather than the field.
    */
   private boolean setPlayoutSpeaker(boolean loudspeakerOn){
       int apiLevel = Build.VERSION.SDK_INT;
       AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
       // On API 3 and 4 only the audio mode is switched, with MODE_NORMAL for the speaker and
       // MODE_IN_CALL for the earpiece.
       if((3 == apiLevel) || (4 == apiLevel)){ 
           if (loudspeakerOn){
               audioManager.setMode(AudioManager.MODE_NORMAL);
            }else{
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
       } 
       else if((android.os.Build.BRAND.equals("Samsung") || android.os.Build.BRAND.equals("samsung")) &&
               ((5 == apiLevel) || (6 == apiLevel) || (7 == apiLevel))){
           if (loudspeakerOn){
               audioManager.setMode(AudioManager.MODE_IN_CALL);
               audioManager.setSpeakerphoneOn(loudspeakerOn);
           }
           else{
               audioManager.setSpeakerphoneOn(loudspeakerOn);
               audioManager.setMode(AudioManager.MODE_NORMAL);
           }
       }
       else {
           // On every other device only the speakerphone flag changes, and the current audio mode
           // is kept.
           audioManager.setSpeakerphoneOn(loudspeakerOn);
       }
       
       return true;
   }
	
   
   /**
    * Shows or hides top_Layout and liveBody_LayOut together; the toolbar field itself is not
    * changed here.
    */
   private void showOrHideToolBar(boolean show){
   	if (show){
   		top_Layout.setVisibility(View.VISIBLE);
   		liveBody_LayOut.setVisibility(View.VISIBLE);
   		isShowToolBar = true;
   	}else{
   		top_Layout.setVisibility(View.GONE);
   		liveBody_LayOut.setVisibility(View.GONE);
   		isShowToolBar = false;
   	}
   }
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("", "onStart");
		// Registering in onStart and unregistering in onStop limits event delivery to the visible
		// period; EventBus runs the onEventMainThread methods on the main thread, so they can
		// touch views.
		EventBus.getDefault().register(this);

		//获取封面图
		if (linfo != null){
			NDCourseImpl coureseapi = new NDCourseImpl();
			// The callback sets the backdrop image only when the result code is success and the
			// data is non-null; on any failure the backdrop stays as it is.
			coureseapi.course_summary(MeetingManager.getInstance().lInfo.getCourseId(), new NDAnalyzeBackBlock<coursesummary>(){
	
				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult,
						coursesummary data) {
					if ((NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode())
						 && (data != null)){
						String url = data.getLargePicture();
						backImage.setImageUrl(url, NDCacheManager.getInstance().getImageLoader(), 0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
					}
				
				}
			}, this);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown stops all three sources of later work: the headset receiver, the timer ticks,
		// and every pending mHandler message and MyHideRunnable, so none of them runs against a
		// destroyed activity.
		unregisterReceiver(mheadsetPlugReceiver);
		timer.cancel();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onEventMainThread(ChargeOpenRightEvent event) { 
		// Only message id 2000 with data "ok" makes MeetingManager open audio; every other charge
		// message is only ignored.
		if ((event.msg != null) && (event.msg.getMsgId() == 2000)){
			if (event.msg.getMsgData().equals("ok")){
				Log.e( "ChargeOpenRightEvent", "ok");
				MeetingManager.getInstance().openAudio();
			}
		}
	}
	
	public void onEventMainThread(LiveServerStateEvent event) { 
		Log.e( "LiveServerStateEvent", "ServerState :" + event.status);
	}
	
	/**
	 * Shows a toast and returns when MeetingManager reports no shared screen.
	 * commitAllowingStateLoss lets this run from delayed messages and events after state is saved
	 * without throwing.
	 */
	private void showShareScreenView(){
		if(!MeetingManager.getInstance().bIsShowShareScreen){
			UIHelper.ToastMessage(this, "远端桌面尚未共享..");
			return;
		}
		// The fragment is added when it is not yet attached and only shown otherwise, because
		// adding an attached fragment again throws.
		if (!screenGl.isAdded()){
			getSupportFragmentManager().beginTransaction().add(R.id.id_ScreenShow, screenGl).commitAllowingStateLoss();
		}else{
			getSupportFragmentManager().beginTransaction().show(screenGl).commitAllowingStateLoss();
		}
		screenGl.Show();
	}
	
	private void closeShareScreenView(){
		// Hides the fragment in the manager, then lets it stop its own display with Hide.
		getSupportFragmentManager().beginTransaction().hide(screenGl).commitAllowingStateLoss();
		screenGl.Hide();
	}
	
	/**
	 * Same add-or-show pattern for the local camera, with no availability check; it is called only
	 * from the video button.
	 */
	private void openLocalView(){
		if (!liveVideoGl.isAdded()){
			getSupportFragmentManager().beginTransaction().add(R.id.id_localShow, liveVideoGl).commit();
		}else{
			getSupportFragmentManager().beginTransaction().show(liveVideoGl).commit();
		}
		liveVideoGl.Show();
	}
	
	private void resetViewSize(int resId,boolean isFullScreen){
		int iRealsize = CommonUtil.dip2px(this, idefalutWidth);
		int width =  CommonUtil.getScreenWidth(this);
		int Height =  CommonUtil.getSreenHeight(this);
		
		RelativeLayout view = (RelativeLayout)findViewById(resId);
		RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)view.getLayoutParams();

		if (isFullScreen){
			params.topMargin = 0;
			params.leftMargin = 0;
			params.bottomMargin = 0;
			params.rightMargin = 0;
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}else {
			params.width  = iRealsize;
			params.height = iRealsize;
			params.topMargin = Height -  iRealsize;
			params.leftMargin = 0;
			params.rightMargin = iRealsize;
			params.bottomMargin = Height;
		}

	    view.setLayoutParams(params);
	}
	
	/**
	 * Switches the screen-share view between two sizes. When its width is MATCH_PARENT it becomes
	 * a square of iRealsize at the bottom left: with iRealsize 300 px and a screen height of 1920,
	 * topMargin is 1620 and bottomMargin is 1920. Otherwise it is sized to twice the screen, for
	 * example width 2160 on a 1080 px wide screen.
	 */
	private void ResetShowSize(){
		RelativeLayout view = (RelativeLayout)findViewById(R.id.id_ScreenShow);
		int iRealsize = CommonUtil.dip2px(this, idefalutWidth);
		int width =  CommonUtil.getScreenWidth(this);
		int Height =  CommonUtil.getSreenHeight(this);
		RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)view.getLayoutParams();
		if (params.width == RelativeLayout.LayoutParams.MATCH_PARENT){
			params.width  = iRealsize;
			params.height = iRealsize;
			params.topMargin = Height -  iRealsize;
			params.leftMargin = 0;
			params.rightMargin = iRealsize;
			params.bottomMargin = Height;
		}else {
			params.topMargin = 0;
			params.leftMargin = 0;
			params.bottomMargin = Height*2;
			params.rightMargin = width*2;
			params.width = width*2;
			params.height = Height*2;
		}

	    view.setLayoutParams(params);
	}
	
	/**
	 * Shows the toast only when both flags are false; when both are true, the shared screen and
	 * the remote video are both shown.
	 */
	private void showRemoteView(){
		if((!MeetingManager.getInstance().bIsShowShareScreen)
		   && (!MeetingManager.getInstance().bIsShowRemote)){
			UIHelper.ToastMessage(this, "远端桌面或视频尚未共享..");
		}
		
		if (MeetingManager.getInstance().bIsShowShareScreen){
			showShareScreenView();
		}
		
		if (MeetingManager.getInstance().bIsShowRemote){
			openRemoteView();
		}
	}
	
	private void closeLocalView(){
		getSupportFragmentManager().beginTransaction().hide(liveVideoGl).commitAllowingStateLoss();
		liveVideoGl.Hide();
	}
	
	/**
	 * Returns early with a toast when no remote video is pushed. The device is looked up only if
	 * none is cached, and the renderer is attached only when a device is known, but Show runs in
	 * either case.
	 */
	private void openRemoteView(){
		if(!MeetingManager.getInstance().bIsShowRemote){
			UIHelper.ToastMessage(this, "远端视频尚未推送");
			return;
		}
		
		if (!liveRemoteGl.isAdded()){
			getSupportFragmentManager().beginTransaction().add(R.id.id_RemoteVideShow, liveRemoteGl).commitAllowingStateLoss();
		}else{
			getSupportFragmentManager().beginTransaction().show(liveRemoteGl).commitAllowingStateLoss();
		}
		if (deviceRemote == null){
			deviceRemote = MeetingManager.getInstance().getRemoteDevice();
		}
		if (deviceRemote != null){
			liveRemoteGl.setDevice(deviceRemote);
			liveRemoteGl.setVideoRender(MeetingManager.getInstance().getVideoCommon());
		}
		liveRemoteGl.Show();
	}
	
	private void closeRemoteView(){
		getSupportFragmentManager().beginTransaction().hide(liveRemoteGl).commitAllowingStateLoss();
		liveRemoteGl.Hide();
	}
	
	public void onEventMainThread(MicrophoneOpenEvent event) { 
		// Acts only on a successful grant (result 0) for this client's own node: it marks the mic
		// as on (1) and reveals the mic control and its label.
		if ((event .result == 0)
		&& (event.nodeId == MeetingManager.getInstance().getMe().getNodeId())){
			AudioCommon.IS_MIC_ON = 1;
			ivHandsUpBtn.setBackground(getResources().getDrawable(R.drawable.icon_js_fy));
			ivMicctlBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.micCtlBtnWord).setVisibility(View.VISIBLE);
		}
	}
	
	public void onEventMainThread(MicrophoneCloseEvent event) { 
		// On a successful close for this node, it also clears isMuteMic and restores the unmuted
		// icon, so the next grant starts unmuted.
		if ((event .result == 0)
		&& (event.nodeId == MeetingManager.getInstance().getMe().getNodeId())){
			ivHandsUpBtn.setBackground(getResources().getDrawable(R.drawable.icon_js));
			isMuteMic = false;
			ivMicctlBtn.setVisibility(View.GONE);
			findViewById(R.id.micCtlBtnWord).setVisibility(View.GONE);
			ivMicctlBtn.setBackground(getResources().getDrawable(R.drawable.icon_mic_on));
		}
	}

	
	public void onEventMainThread(VideoOpenEvent event) {
		Log.e("","onEventMainThread VideoOpenEvent");
		// Own device goes to the local fragment. Other devices count as remote only when the user
		// id starts with "room"; those are cached and opened 1000 ms later through OPENREMOVIEW.
		if (event.deviceBean.getNodeId() == MeetingManager.getInstance().getMe().getNodeId()){
			deviceLocal = event.deviceBean;
			liveVideoGl.setDevice(deviceLocal);
			liveVideoGl.setVideoRender(MeetingManager.getInstance().getVideoCommon());
			liveVideoGl.Show();
		}else{
			String remoteId = event.deviceBean.getUser().getUserId();
			Log.e("", " RoomId is " + remoteId);
			if (remoteId.startsWith("room")){
				Log.e("", "Retmote Video OpenEvnet " + remoteId);
				deviceRemote = event.deviceBean;
				Message msg = Message.obtain();
				msg.what = OPENREMOVIEW;
				mHandler.sendMessageDelayed(msg,1000);
			}
		}
	}
	
	public void onEventMainThread(VideoCloseEvent event) {
		Log.e( "","onEventMainThread VideoCloseEvent");
		// Closes mirror opens: own node detaches the local renderer, "room" users detach the
		// remote one, and any other device is ignored.
		if (event.deviceBean.getNodeId() == MeetingManager.getInstance().getMe().getNodeId()){
			liveVideoGl.removeVideoRender(MeetingManager.getInstance().getVideoCommon());
			liveVideoGl.Hide();
		}else if(event.deviceBean.getUser().getUserId().startsWith("room")){
			liveRemoteGl.removeVideoRender(MeetingManager.getInstance().getVideoCommon());
			liveRemoteGl.Hide();
		}
	}
	
	public void onEventMainThread(ScreenShareEvent event) {
		// The fragment is shown before the device and renderer are attached; when sharing is
		// flagged off, showShareScreenView returns with a toast, and the device and renderer are
		// still set.
		showShareScreenView();
		screenGl.SetScreenParam(event.deviceBean);
		screenGl.setVideoRender(MeetingManager.getInstance().getScreenCommon());
	}
	
	public void onEventMainThread(ScreenCloseEvent event) {
		closeShareScreenView();
		screenGl.removeVideoRender(MeetingManager.getInstance().getScreenCommon());
	}
	
    private void leaveConference(){	
		// The remote renderer is detached before the meeting streams are closed and left, and
		// finish runs last.
		liveRemoteGl.removeVideoRender(MeetingManager.getInstance().getVideoCommon());
		MeetingManager.getInstance().closeVideo();
		MeetingManager.getInstance().closeAudio();
		MeetingManager.getInstance().leave();
		finish();
	}
    
    private void back(){
		// Confirmation dialog: cancel only dismisses it, and OK leaves the conference and closes
		// the activity.
		new AlertDialog.Builder(InteractiveLiveActivity.this)
        .setTitle(R.string.tip)
        .setIcon(R.drawable.ic_launcher)
        .setMessage(R.string.exitTip)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	leaveConference();
            }
        }).create().show();
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to the confirmation dialog; other keys fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
	
		/**
		 * Restores both panel icons and zeroes the other panel's counter. Example: with the user
		 * list open (count 1), tapping the talk list resets user_list_click to 0 and raises
		 * talk_list_click to 1, so only the talk list is treated as open.
		 */
		private void resetAllIcon(int id){
			talk_list.setBackground(getResources().getDrawable(R.drawable.icon_tllb));
			ivUserListBtn.setBackground(getResources().getDrawable(R.drawable.icon_cylb));		
			if (id != R.id.userListBtn){
				user_list_click = 0;
			}
			if (id != R.id.talk_list){
				talk_list_click = 0;
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownMotionY = (int) event.getRawY();
				mDownMotionX = (int) event.getRawX();
				mFirstMotionX = (int) event.getRawX();
				mFirstMotionY = (int) event.getRawY();
				mLastMotionY = (int) event.getRawY();
				break;

			// Movement within 20 px vertically and 30 px horizontally of the down point counts as
			// a tap. Only the last position is tracked and the volume is left alone, so the first
			// volume step after leaving that zone is measured from the last in-zone point (the
			// down point when no move stayed in the zone).
			case MotionEvent.ACTION_MOVE:
				if ((Math.abs(event.getRawY() - mFirstMotionY) <= 20)
				  &&(Math.abs(event.getRawX() - mFirstMotionX) <= 30)){
					mLastMotionX = (int) event.getRawX();
					mLastMotionY = (int) event.getRawY();
					break;
				}
				// The sign of y is taken against the down point: negative means the finger is
				// above it (volume up), and positive means below it (volume down).
				int y = (int) event.getRawY() - mDownMotionY;
				if (!isShowToolBar){
					if (y < 0){
						// Steps are the distance moved since the last applied step divided by 30
						// px, using integer division.
						if (Math.abs((int) event.getRawY() - mLastMotionY) / 30 <= 0) {
							// Under one step, the current volume is set again with FLAG_SHOW_UI,
							// so the volume panel shows without a change. The flags are distinct
							// bits, so adding them equals OR-ing them.
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
									AudioManager.FLAG_SHOW_UI  + AudioManager.FLAG_PLAY_SOUND);
						}else{
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
									+ Math.abs((int) event.getRawY() - mLastMotionY) / 30,
									AudioManager.FLAG_SHOW_UI + AudioManager.FLAG_PLAY_SOUND);
							// The reference point moves only after a step is applied. For example,
							// 75 px gives 75 / 30 = 2 steps, and the remaining 15 px is not
							// carried over.
							mLastMotionY = (int) event.getRawY();
						}
					}else{
						// Downward mirror of the branch above, subtracting the steps from the
						// current volume.
						if (Math.abs((int) event.getRawY() - mLastMotionY) / 30 <= 0) {
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
									AudioManager.FLAG_SHOW_UI + AudioManager.FLAG_PLAY_SOUND);
						} else {
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 	audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
									- Math.abs((int) event.getRawY() - mLastMotionY) / 30,
									AudioManager.FLAG_SHOW_UI  + AudioManager.FLAG_PLAY_SOUND);
							mLastMotionY = (int) event.getRawY();
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Clearing the positions means the next gesture starts fresh from its own
				// ACTION_DOWN.
				mLastMotionY = 0;
				mDownMotionY = 0;
				mLastMotionX = 0;
				mDownMotionX = 0;
				mFirstMotionX = 0;
				mFirstMotionY = 0;

				// A tap toggles the toolbar. If it is shown, the counter goes to 0, the next tick
				// posts -1, and the toolbar hides unless a panel is open. If it is hidden,
				// resetTime makes the next tick post 4 and show it.
				if (isShowToolBar){
					toolBarShowTime = 0;
				}else{
					resetTime();
				}

				break;

			default:
				break;
			}
			return true;
		}
		
		
		private void moveViewWithFinger(View view, float rawX, float rawY) {
			Log.e("moveViewWithFinger", "MotionEvent.ACTION_MOVE" + rawX);
			int topTitleHeight = 0 ;
			// 调整位置，居中
			int left = (int) rawX - view.getWidth() / 2;
			int top =  (int) rawY - topTitleHeight - view.getHeight() / 2;
			int width = left + view.getWidth();
			int height = top + view.getHeight();
			view.layout(left, top, width, height);
			Log.e("moveViewWithFinger", "MotionEvent.ACTION_MOVE" + left + "  " + top
					+ "  " + width + "  " + height);
		}

		
		/**
		 * After a reset to SHOWTOOLBARtIME (5), the ticks post 4, 3, 2, 1 (shown) and then 0
		 * (hidden), so the toolbar stays about four to five seconds.
		 */
		private void resetTime(){
			toolBarShowTime = SHOWTOOLBARtIME;
		}
		
		/**
		 * From SHOWNEWMESSAGETIME (3), the ticks post 2 and 1 before 0 hides the banner.
		 */
		private void resetNewMessageTime(){
			msgShowTime = SHOWNEWMESSAGETIME;
		}
		
		/**
		 * Schedules one repeating task with a first run after 200 ms and then every 1000 ms. The
		 * counters it decrements are also written on the main thread by clicks, touches and
		 * events.
		 */
		private void notifyShow(){
			if(timer!=null){

				timer.scheduleAtFixedRate(new TimerTask(){
	
					@Override
					public void run() {
						// A fresh Message is built each tick, with arg1 as the tag and what as the
						// counter after decrement.
						Message toolBar = new Message();
						toolBar.arg1 = TOOLBARSHOW;
						toolBar.what = --toolBarShowTime;
						handler.sendMessage(toolBar);
						
						Message msg = new Message(); 
						msg.arg1 = MESSAGESHOW;
						msg.what = --msgShowTime;
						handler.sendMessage(msg);
	
					}
					
				}, 200, 1000);
			}
		}
		
			
		/**
		 * Created during construction on the main thread, so its handleMessage runs on the main
		 * thread and may change views posted from the timer thread.
		 */
		private Handler handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.arg1) {
				case TOOLBARSHOW:
					if(msg.what>0){
						showOrHideToolBar(true);
					}else{
						// The toolbar stays up while either panel is open (odd count), even after
						// its counter runs out.
						if((talk_list_click%2)==0 && (user_list_click%2)==0)
							showOrHideToolBar(false);
					}
					
					break;
				case MESSAGESHOW:
					if(msg.what>0){
						recentMsg_LayOut.setVisibility(View.VISIBLE);
					}else{
						recentMsg_LayOut.setVisibility(View.GONE);
					}
					
					break;
					
				default:
					break;
				}
			}
		};
		
		//消息內容區域
		public void onEventMainThread(ReceivePublicMessageEvent event) { 
			
			// The banner is refreshed only while the talk list is closed. While it is open,
			// msgShowTime is set to 0, so the next tick hides the banner.
			if((talk_list_click%2)==0){
				resetNewMessageTime();
				// The sender's name is looked up by the event's node id in the room's user list.
				User user = MeetingManager.getInstance().getRoomCommon().findUserById(event.nodeId); 
				message_text.setText((user.getUserName()+":"+event.message));
			}else{
				msgShowTime = 0;
			}
		}
		
		
		class showNewMessageThread extends Thread{
			@Override
			public void run() {
				super.run();
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				back();
				break;
			case R.id.refreshBtn:
				showRemoteView();
				break;
			case R.id.clear:
				// Zeroing the counter makes the next tick post -1 and hide the message banner.
				msgShowTime = 0;
				break;
			case R.id.handUpBtn:
				resetTime();
				// Hand-up cycle: from 0, a HandsUp call that returns true sets the state to 2;
				// from 2 the request is withdrawn back to 0; at 1 (mic granted) only the tip is
				// shown again. The tip is hidden 2 s later.
				if(AudioCommon.IS_MIC_ON == 0){
					ivHandsUpBtnTips.setText("申请发言");
					if(MeetingManager.getInstance().HandsUp()){
						AudioCommon.IS_MIC_ON = 2;
						ivHandsUpBtn.setBackground(getResources().getDrawable(R.drawable.icon_js_on));
					}else{
						UIHelper.ToastMessage(this, "举手发言失败，请稍后再试 ！");
					}
					
				}else{
					if( 2 == AudioCommon. IS_MIC_ON ){
						ivHandsUpBtnTips.setText("取消发言");
						AudioCommon.IS_MIC_ON = 0;
						ivHandsUpBtn.setBackground(getResources().getDrawable(R.drawable.icon_js));
					}
				}
				ivHandsUpBtnTips.setVisibility(View.VISIBLE);
				
				mHandler.postDelayed(new MyHideRunnable(ivHandsUpBtnTips), 2000);
				break;
			case  R.id.videoBtn:
				resetTime();
				// The camera flag is read here but never written in this class; 0 opens the
				// camera, 1 closes it, and any other value does nothing.
				if(VideoCommon.IS_CAMERA_OPEN == 0){
					ivVideoBtn.setBackground(getResources().getDrawable(R.drawable.icon_cam_on));
					MeetingManager.getInstance().openLocalVideo();
					openLocalView();
				}else{
					if( 1 == VideoCommon. IS_CAMERA_OPEN ){
						ivVideoBtn.setBackground(getResources().getDrawable(R.drawable.icon_cam));
						MeetingManager.getInstance().closeVideo();
						closeLocalView();
					}
				}
				break;
			case R.id.optBtn:
				resetTime();
				// The same button both toggles the screen-share size and flips the praise state.
				toggleShareScreenSize();
				ispraised = ispraised?false:true;
				if (ispraised){
					ivOptTips.setText("赞+1");
					ivOptTips.setVisibility(View.VISIBLE);
					mHandler.postDelayed(new MyHideRunnable(ivOptTips), 2000);
					ivOpt.setBackground(getResources().getDrawable( R.drawable.icon_dz_on));
				}else{
					ivOpt.setBackground(getResources().getDrawable( R.drawable.icon_dz));
				}
				// The new praise state is sent to the server whether it was just set or just
				// cleared.
				optPraise(ispraised);
				break;
			case R.id.userListBtn:
				resetTime();
				resetAllIcon(R.id.userListBtn);
				user_list_click ++;
				
				// The container is made visible before the open or close decision and set back to
				// GONE when the panel closes.
				contant.setVisibility(View.VISIBLE);
				//先把当前显示的fragment隐藏起来
				if(mContent!=null){
					getSupportFragmentManager().beginTransaction().hide(mContent).commitAllowingStateLoss();
				}
				
				// An odd count opens the panel. The fragment is stored in the cache on first use,
				// added if it was never attached, and shown if it was hidden earlier.
				if(user_list_click%2 == 1){
					ivUserListBtn.setBackground(getResources().getDrawable(R.drawable.icon_cylb_on));
					if(fragments.get(R.id.userListBtn) == null){
						fragments.put(R.id.userListBtn, liveUserFragment);
					}
					mContent = (fragments.get(R.id.userListBtn));
					//判断该Fragment是否被Add过
					if(!mContent.isAdded()){   
						getSupportFragmentManager().beginTransaction().add(R.id.contant,mContent).commitAllowingStateLoss();
					}
					//判断该Fragment是否被Hide过
					if(mContent.isHidden()){
						getSupportFragmentManager().beginTransaction().show(mContent).commitAllowingStateLoss();
						
					}
				}else{
					ivUserListBtn.setBackground(getResources().getDrawable(R.drawable.icon_cylb));
					contant.setVisibility(View.GONE);
				}
				break;
			case R.id.talk_list:
				resetTime();
				resetAllIcon(R.id.talk_list);
				
				talk_list_click ++;
				
				contant.setVisibility(View.VISIBLE);
				if(mContent!=null){
					getSupportFragmentManager().beginTransaction().hide(mContent).commitAllowingStateLoss();
				}
				if(talk_list_click%2 ==1){  //打开talk_list
					talk_list.setBackground(getResources().getDrawable(R.drawable.icon_tllb_on));
					if(fragments.get(R.id.talk_list) == null){
						fragments.put(R.id.talk_list, liveTalkFragment);
					}
					mContent = (fragments.get(R.id.talk_list));
					//判断该Fragment是否被Add过
					if(!mContent.isAdded()){   
						getSupportFragmentManager().beginTransaction().add(R.id.contant,mContent).commitAllowingStateLoss();
					}
					//判断该Fragment是否被Hide过
					if(mContent.isHidden()){
						getSupportFragmentManager().beginTransaction().show(mContent).commitAllowingStateLoss();
						
					}
				}else{
					talk_list.setBackground(getResources().getDrawable(R.drawable.icon_tllb));
					contant.setVisibility(View.GONE);
				}
				break;
			case R.id.micCtlBtn:
				resetTime();
				// Muting toggles only while the mic is granted (state 1); in any other state the
				// button does nothing.
				if( 1 == AudioCommon.IS_MIC_ON ){
					//处于发言状态时，切换本地静音
					if(!isMuteMic){
						MeetingManager.getInstance().muteAudio(true);
						ivMicctlBtn.setBackground(getResources().getDrawable(R.drawable.icon_mic_jy));
						isMuteMic = isMuteMic?false:true;
					}else{
						MeetingManager.getInstance().muteAudio(false);
						ivMicctlBtn.setBackground(getResources().getDrawable(R.drawable.icon_mic_on));
						isMuteMic = isMuteMic?false:true;
					}
				}
				break;
			default:
				break;
			}			
		}
		
		
		/**
		 * Hides a tip view when run; it is posted on mHandler with a 2000 ms delay, so onDestroy's
		 * queue clear also cancels it.
		 */
		class MyHideRunnable implements Runnable{
			
			private View view;
			
			public MyHideRunnable(View view){
				this.view = view;
			}
			
			@Override
			public void run() {
				if(view != null){
					view.setVisibility(View.GONE);
				}	
			}
		}
		
		private void toggleShareScreenSize(){
			ResetShowSize();
		}
		
		private void SetScreenFull(){
			FrameLayout view = (FrameLayout) findViewById(R.id.id_ScreenShow);
			FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams)view.getLayoutParams();
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		    view.setLayoutParams(params);
		}
		
		/**
		 * Skips the request when linfo is null; the course and lesson ids are read from
		 * MeetingManager's lesson info, and the callback ignores the result.
		 */
		private void optPraise(Boolean praise){
			NDUserImpl userImpl = new NDUserImpl();
			if (linfo != null){
				userImpl.user_praise(MeetingManager.getInstance().lInfo.getCourseId(),  
						MeetingManager.getInstance().lInfo.getId(), 
						praise,  new NDAnalyzeBackBlock<Object>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							Object data) {
						}
				}, this);
			}
		}
		
		/**
		 * Static nested handler that reaches the activity only through the WeakHandler owner, so a
		 * delayed message does not keep a direct outer-class reference.
		 */
		private static class InterLiveActivityHandler extends WeakHandler<InteractiveLiveActivity> {

			public InterLiveActivityHandler(InteractiveLiveActivity owner) {
				super(owner);
			}

			@Override
			public void handleMessage(Message msg) {
				InteractiveLiveActivity liveAcy = getOwner();
				// When the owner is gone, the message is dropped after a warning log.
				if (liveAcy == null) {
					Log.w("", "some event to fast");
					return;
				}
				
				// Dispatches the what codes sent with delays from onCreate and from
				// VideoOpenEvent.
				switch (msg.what) {
				case OPENREMOVIEW:
					liveAcy.openRemoteView();
					break;
				case CLOSELOCALVIEW:
					liveAcy.closeLocalView();
					liveAcy.closeShareScreenView();
					liveAcy.closeRemoteView();
					break;
				case SHOWSHARESCREEN:
					liveAcy.showShareScreenView();
					break;
				case SHOWREMOTEVIEW:
					liveAcy.showRemoteView();
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Set during construction, before onCreate posts its delayed messages to it.
		 */
		private Handler mHandler = new InterLiveActivityHandler(InteractiveLiveActivity.this);
		
		
}
