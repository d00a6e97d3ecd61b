/*
 * Hosts the four-tab main screen and, in the background, fetches a profile from the server that
 * configures the video SDK client, IM login and meeting server. onCreate builds the tabs, listens
 * for the app's network-changed broadcast, and starts a timer that posts NEED_SYNVIDEOPROFILE to
 * mHandler every five minutes until bSynVideoProfile is set. The handler then calls
 * getVideoProfile on the main thread. Once credentials are set, NetworkThread finds a free local
 * port and starts the SDK service. Tab clicks change mContent and post the tab's id to the same
 * handler, which attaches or shows that fragment. The back key opens an exit dialog that tears
 * everything down and ends the process.
 */
package com.zalbezo.needs.app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.api.NotificationAdmain;
import com.zalbezo.needs.app.common.UpdateManager;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.view.ExitDailogView;
import com.zalbezo.needs.app.view.NDSettingFragment;
import com.zalbezo.needs.app.view.NdHomeFragment;
import com.zalbezo.needs.app.view.TagFragment;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.base.im.IMessageBackListener;
import com.zalbezo.needs.base.im.NDMessageManager;
import com.zalbezo.needs.base.imsdk.IMSdkManager;
import com.zalbezo.needs.logic.Model.videoProfile;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.RefeshQuatoTask;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.google.gson.Gson;
import com.needs.tools.Base64;
import com.needs.tools.WeakHandler;
import com.needs.uikit.NDDialog;
import com.needs.widget.NaviTabButton;
import com.tencent.bugly.crashreport.CrashReport;
import com.zzzedu.app.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NDMainActivity extends FragmentActivity implements View.OnClickListener,IMessageBackListener{
	private Context mContext;
	/**
	 * Message what value the timer posts to request a profile sync; it shares the what space with
	 * the tab button ids handled in the same switch.
	 */
	private static final int NEED_SYNVIDEOPROFILE = 1;
	
	/**
	 * First local port that NetworkThread tries; it is raised while something already accepts
	 * connections on it, and being static it keeps its last value across activity instances.
	 */
	static int port = 8033;
	/**
	 * Set to true in onCreate so other code can tell the main screen has been created.
	 */
	public static Boolean isExist = false;
	static int NOTIFICATION_ID = 13565400;
	PolyvSDKClient client;
	private NotificationAdmain admain;
	private Intent intent;
	
	private Timer timer;	
	int smallIcon = R.drawable.ic_launcher;;
	String ticker = "来了条新的通知";
	
	/**
	 * Runs tab switches and profile-sync requests on the main thread; the timer thread only posts
	 * to it.
	 */
	private Handler mHandler = new NDMainActivityHandler(this);
	
	/**
	 * Set once a profile response has been handled, either a parsed profile or a failed request;
	 * from then on the timer stops posting sync messages. A successful response with no "data"
	 * field or an unparsable profile leaves it false, so the sync is retried on the next tick.
	 */
	private boolean bSynVideoProfile = false;

    /**
     * Maps a tab button view id to its fragment so each tab's fragment is built once and then
     * reused.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	/**
	 * Fragment meant to be visible: clickTab hides the old one before replacing it, and the
	 * handler attaches or shows the new one.
	 */
	private Fragment mContent;
	/**
	 * Filled in initView in the order home, message, discover, setting, which matches the
	 * TabBtnType ordinals used to index it.
	 */
	private List<NaviTabButton> mTabIndicators = new ArrayList<NaviTabButton>();
	
	/**
	 * Reacts to Contants.NETWORK_CHANGED_ACTION; only a change to Wi-Fi does work (a local quota
	 * refresh), while mobile data or no network is ignored.
	 */
	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 网络状态发生改变后
			NetworkDefine.NetworkStatus cur_network = NDNetwork.currentNetwork(context);
			if (cur_network != NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE) {
				if (cur_network == NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI) {
					Log.d("", "net change to WIFI");
					UpdateLoaclQuota();
				} else if (cur_network == NetworkDefine.NetworkStatus.NETWORK_STATUS_WWAN) {
				}
			}
		}
	};
	
	/**
	 * Called from NetworkThread only after the port probe, so the service is bound to the port
	 * that was found free.
	 */
	private void startPort() {
		client = PolyvSDKClient.getInstance();
		client.setPort(port);
		client.startService(getApplicationContext(), PolyvVideoService.class);
	}

	/**
	 * Loop condition of NetworkThread; the do-while runs the probe at least once even though this
	 * starts true.
	 */
	static boolean portInUse = true;

	class NetworkThread extends Thread {
		public void run() {
			do {
				try {
					Socket mSocket = new Socket(
							InetAddress.getByName("127.0.0.1"), port);					
					mSocket.close();
					// 被占用了
					portInUse = true;
					port++;
				} catch (UnknownHostException e) {
					//Socket未被占用
					portInUse = false;
				} catch (IOException e) {
					//Socket未被占用
					portInUse = false;
				}
			} while (portInUse);
			startPort();
		}
	}
	
	/**
	 * Asks NDDownloadService for download records that need updating, and on a successful,
	 * non-null list starts a RefeshQuatoTask on it; synchronized on the activity, so two callers
	 * cannot enter at once.
	 */
	public synchronized void UpdateLoaclQuota(){
		NDDownloadService service = new NDDownloadService();
		service.getNeedUpdateRecord(new NDAnalyzeBackListBlock<NDDonwloadVideoNode>(){

				@Override
				public void OnAnalyzeBackBlock(NDCommonResult cResult,
						List<NDDonwloadVideoNode> data) {
					if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == cResult.getResultCode()){
						if(data != null){
							RefeshQuatoTask task = new RefeshQuatoTask(data,mContext);
							task.start();
						}
					}				
				}

			}				
			, mContext);			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Drops the saved support-fragment state before super.onCreate so old fragments are not
		// restored behind the ones initView creates fresh; the map is cleared for the same reason.
		if(savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
            fragments.clear();
        }
		super.onCreate(savedInstanceState);
		isExist = true;
		mContext = this;
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nd_activity_main);
		initView();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		startService(new Intent(this, NetworkListenerSevice.class));
		
		UpdateManager.getUpdateManager().checkAppUpdate(mContext, false);
		
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction(Contants.NETWORK_CHANGED_ACTION);
		registerReceiver(mNetworkListener, inFilter);
		
		TimerTask timerTask = new ScheduleTimerTask();
		timer = new Timer();
		// First run after 100 ms, then every 300000 ms, which is five minutes.
		timer.scheduleAtFixedRate(timerTask,100, 300000L);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Pairs with the registration in onCreate; cancelling the timer stops further profile-sync
		// posts after the activity is gone.
		unregisterReceiver(mNetworkListener);
		if( timer != null){
			timer.cancel();
			timer.purge();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Runs on the timer thread, so it only posts a message; the network request itself starts on
	 * the main thread in the handler.
	 */
	private class ScheduleTimerTask extends TimerTask {
		@Override
		public void run() {
			if (!bSynVideoProfile) {
				mHandler.sendEmptyMessage(NEED_SYNVIDEOPROFILE);
			}
		}		
	}
	/**
	 * Holds the activity through WeakHandler, so queued messages do not keep a finished activity
	 * alive; messages arriving after the owner is gone are dropped.
	 */
	private static class NDMainActivityHandler extends WeakHandler<NDMainActivity>{

        public NDMainActivityHandler(NDMainActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            NDMainActivity ndMainActivity = getOwner();
            if (ndMainActivity != null) {
                switch (msg.what) {
                    // For any tab id, makes sure mContent is attached to content_frame and
                    // visible; commitAllowingStateLoss lets this commit even after state has been
                    // saved.
                    case R.id.tabbutton_home:
                    case R.id.tabbutton_im:
                    case R.id.tabbutton_innernet:
                    case R.id.tabbutton_my:
                        if (!ndMainActivity.mContent.isAdded()) {
                            ndMainActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ndMainActivity.mContent).commitAllowingStateLoss();
                        }
                        if (ndMainActivity.mContent.isHidden()) {
                            ndMainActivity.getSupportFragmentManager().beginTransaction().show(ndMainActivity.mContent).commitAllowingStateLoss();

                        }
                        break;
                    case NEED_SYNVIDEOPROFILE:
                        ndMainActivity.getVideoProfile(ndMainActivity);
                        break;
                }
            }
        }
	}

	/**
	 * Requests the profile through NDUserImpl.video_profile. On success it takes the "data" string
	 * from the JSON in the result description, Base64-decodes it and parses it with Gson into
	 * videoProfile. It then sets the SDK client credentials and download directory, starts the
	 * port probe, and sets up IM and the meeting server when their fields are present. On a failed
	 * request it marks the sync done and configures the client with fixed values instead.
	 */
	private void getVideoProfile(Context context){
		NDUserImpl impl = new NDUserImpl();
		impl.video_profile(new NDAnalyzeBackBlock<Object>(){

				@Override
				public void OnAnalyzeBackBlock(NDCommonResult cResult,
						Object data) {
					if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == cResult.getResultCode()){		

						// The JSON body arrives in the result description, not in the data
						// parameter.
						String jsondata = cResult.getResultDesc();
						
						try{
							JSONObject jsonobj = new JSONObject(jsondata);
							if(jsonobj.has("data")){
								String strData = jsonobj.getString("data");
								String profileJson = new String(Base64.decode(strData));					
								Gson gson = new Gson();
								videoProfile profile = null;
								try{
									// A parse failure leaves profile null, so nothing is
									// configured and the timer retries later.
									profile = gson.fromJson(profileJson, videoProfile.class);
								}catch(Exception e)
								{
									e.printStackTrace();
								}
								if(profile != null ){
									// Set first, so later timer ticks stop requesting the profile.
									bSynVideoProfile = true;
									PolyvSDKClient client = PolyvSDKClient.getInstance();
									client.setDownloadId(profile.getDownloadId());
									client.setDownloadSecretKey(profile.getDownloadSecretkey());
									client.setReadtoken(profile.getReadtoken());
									client.setWritetoken(profile.getWritetoken());
									client.setPrivatekey(profile.getPrivatekey());						
									client.setUserId(profile.getUserId());	
									client.setDownloadDir(new File(Contants.VIDEO_PATH));
									// Started only after the credentials and directory are set, so
									// the service starts with them.
									new NetworkThread().start();
									
									//im
									if(!StringUtils.isEmpty(profile.getIm_appKey())&&
											!StringUtils.isEmpty(profile.getIm_userId())&&
											!StringUtils.isEmpty(profile.getIm_password())){									
										IMSdkManager.getInstance().initIMSdk(getApplicationContext(), profile.getIm_appKey(), profile.getIm_userId(), profile.getIm_password());
										IMSdkManager.getInstance().loginIM();
										Log.e("viProfile", "Im_userId:"+profile.getIm_userId());
										
										// Persists the IM user id under Contants.IMUID.
										NDSaveData.EditUserInfo(Contants.IMUID, profile.getIm_userId(), getApplicationContext());
									}
									
									//meeting
									if(!StringUtils.isEmpty(profile.getMs_serverIp())&&!StringUtils.isEmpty(profile.getMs_accessToken())){									
										MeetingManager.getInstance().setServerUrl(profile.getMs_serverIp());
										MeetingManager.getInstance().setAccessToken(profile.getMs_accessToken());
										Log.e("viProfile", "Ms_serverIp:"+profile.getMs_serverIp());
									}								
									Log.i("", "bSynVideoProfile  OK");
								}
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}			
					}else{
						// Failure path: still marks the sync as done, so there is no retry, and
						// the client gets fixed credentials before its service starts.
						bSynVideoProfile = true;
						client = PolyvSDKClient.getInstance();
						client.setUserId("YOUR_POLYV_USER_ID");
						client.setReadtoken("YOUR_POLYV_READ_TOKEN");
						client.setWritetoken("YOUR_POLYV_WRITE_TOKEN");
						client.setDownloadDir(new File(Contants.VIDEO_PATH));
						new NetworkThread().start();
					}
				}
			}, 
			context);
						
	}
	/**
	 * Makes the home fragment current and posts its id, so the handler attaches it once the
	 * message loop runs after onCreate returns.
	 */
	private void initView() {
		((TextView) findViewById(R.id.app_title))
		.setText(getResources().getString(R.string.app_name));
		NaviTabButton navHome = (NaviTabButton) findViewById(R.id.tabbutton_home);
		NaviTabButton navMsg = (NaviTabButton) findViewById(R.id.tabbutton_im);
		NaviTabButton navIner = (NaviTabButton) findViewById(R.id.tabbutton_innernet);
		NaviTabButton navMy = (NaviTabButton) findViewById(R.id.tabbutton_my);
		
		if (fragments.get(R.id.tabbutton_home) == null) {
			mContent = new NdHomeFragment();

			fragments.put(R.id.tabbutton_home, mContent);
		} else {
			mContent = fragments.get(R.id.tabbutton_home);
		}
		mHandler.sendEmptyMessage(R.id.tabbutton_home);

		mTabIndicators.add(navHome);
		mTabIndicators.add(navMsg);
		mTabIndicators.add(navIner);
		mTabIndicators.add(navMy);
		
		navHome.setOnClickListener(this);
		navMsg.setOnClickListener(this);
		navIner.setOnClickListener(this);
		navMy.setOnClickListener(this);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		NDMessageManager.newInstance(this).setMessageBackListener(this); // again after a login
	}

	@Override
	public void onClick(View v) {
		// Only home and setting actually switch tabs; the message and discover buttons just show
		// the coming-soon toast.
		switch (v.getId()) {
		case R.id.tabbutton_home:
			clickTab(v);
			break;
		case R.id.tabbutton_im:
			showTip();
			break;
		case R.id.tabbutton_innernet:
			showTip();
			break;
		case R.id.tabbutton_my:
			clickTab(v);
			break;
		}
	}

	public void showTip() {
		Toast toast = Toast.makeText(mContext, "即将开放，敬请期待", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Ordinals index mTabIndicators (HOME_PAGE 0, MY_MESSAGE 1, DISCOVER 2, MY_SETTING 3), so this
	 * order must match the add order in initView.
	 */
	enum TabBtnType {
	    HOME_PAGE,
	    MY_MESSAGE,
	    DISCOVER,
	    MY_SETTING;
	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setSelectedButton(false);
		}
	}

	/**
	 * Does nothing when the tapped tab's fragment is already current. Otherwise it clears every
	 * highlight, highlights the tapped tab, hides the current fragment, picks the cached fragment
	 * or creates and caches a new one, and posts the tab id for the handler. For example, with
	 * home current and setting tapped, fragments has no setting entry, so the two differ and an
	 * NDSettingFragment is created and shown.
	 */
	private void clickTab(View v) {
		if (!mContent.equals(fragments.get(v.getId()))) {
			resetOtherTabs();
			switch (v.getId()) {
			case R.id.tabbutton_home:
				mTabIndicators.get(TabBtnType.HOME_PAGE.ordinal()).setSelectedButton(true);
			    getSupportFragmentManager().beginTransaction().hide(mContent).commitAllowingStateLoss();
				if (fragments.get(R.id.tabbutton_home) == null) {
					mContent = new NdHomeFragment();

					fragments.put(R.id.tabbutton_home, mContent);
				} else {
					mContent = fragments.get(R.id.tabbutton_home);
				}
				mHandler.sendEmptyMessage(R.id.tabbutton_home);
				
				break;
			case R.id.tabbutton_im:
				mTabIndicators.get(TabBtnType.MY_MESSAGE.ordinal()).setSelectedButton(true);
			    getSupportFragmentManager().beginTransaction().hide(mContent).commitAllowingStateLoss();
				if (fragments.get(R.id.tabbutton_im) != null) {
					mContent = fragments.get(R.id.tabbutton_im);
				}
				mHandler.sendEmptyMessage(R.id.tabbutton_im);
				break;
			case R.id.tabbutton_innernet:
				mTabIndicators.get(TabBtnType.DISCOVER.ordinal()).setSelectedButton(true);
			    getSupportFragmentManager().beginTransaction().hide(mContent).commitAllowingStateLoss();
				if (fragments.get(R.id.tabbutton_innernet) == null) {
					mContent = new TagFragment();
					Bundle b = new Bundle();
					b.putString("title", "暂未开通敬请期待");
					mContent.setArguments(b);
					fragments.put(R.id.tabbutton_innernet, mContent);
				} else {
					mContent = fragments.get(R.id.tabbutton_innernet);
				}
				mHandler.sendEmptyMessage(R.id.tabbutton_innernet);
				break;
			case R.id.tabbutton_my:
				mTabIndicators.get(TabBtnType.MY_SETTING.ordinal()).setSelectedButton(true);
				getSupportFragmentManager().beginTransaction().hide(mContent).commitAllowingStateLoss();
				if (fragments.get(R.id.tabbutton_my) == null) {
					mContent = new NDSettingFragment();
					fragments.put(R.id.tabbutton_my, mContent);
				} else {
					mContent = fragments.get(R.id.tabbutton_my);
				}
				mHandler.sendEmptyMessage(R.id.tabbutton_my);
				break;
			}
		}
	}
	
	@Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean returnValue = false;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	      returnValue = true;
	      showExitDialog(R.layout.normal_exit_dialog);
	      break;
	    default:
	      returnValue = super.onKeyUp(keyCode, event);
	      break;
	    }
	    return returnValue;
	  }
	
	/**
	 * Exit stops the SDK service, logs out of IM, shuts down the meeting manager and NDManger,
	 * then finishes and calls System.exit(0) to end the process; cancel or a touch outside only
	 * dismisses the dialog.
	 */
	private void showExitDialog(int layoutId) {
	    final ExitDailogView layout = new ExitDailogView(this, layoutId);
	    final Dialog dialog = NDDialog.show(layout, R.style.NetworkDialogStyle,this);
	    dialog.setCanceledOnTouchOutside(true);
	    layout.setIExitListener(new ExitDailogView.IExitListener() {
	 
	    @Override
	      public void exit() {
	        dialog.dismiss();
	        // client is set only once startPort or the profile failure path has run.
	        if(client != null){
	        	client.stopService(getApplicationContext());
	        }
	        IMSdkManager.getInstance().logOut();
	        MeetingManager.getInstance().UnInit();
	        NDManger.destroy();
	        finish();
	        System.exit(0);
	      }
	 
	      @Override
	      public void cancel() {
	        dialog.dismiss();
	      }
	 
	      public void runback() {
	      }
	    });
	}
	

	@Override
	public void onMessageBackListener(String imMsg) {
		
	}

	/**
	 * Reads "num" from the push JSON and stores it only when positive; {"num":"3"} saves "3". A
	 * missing key throws JSONException, which is caught and saves nothing.
	 */
	@Override
	public void onPushMessageBackListener(String pushMsg) {
		try {
			JSONObject jobj = new JSONObject(pushMsg);
			int nNum = 0;
			if(!StringUtils.isEmpty(jobj.getString("num"))){
				nNum = Integer.parseInt(jobj.getString("num"));
			}		
			if(nNum > 0){
				NDSaveData.saveMessageNum(nNum+"",mContext);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
