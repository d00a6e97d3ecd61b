/*
 * Hosts a WebFragment that renders a page chosen by the "router" and "json" extras. Back presses,
 * meeting-join results and child activity results are passed on to it. Between onStart and onStop
 * the activity is registered on the default EventBus, which delivers JoinResultEvent to onEvent: a
 * zero result opens InteractiveLiveActivity with MeetingManager's lesson, and any other result
 * shows the error code.
 */
package com.zalbezo.needs.app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.WebFragment;
import com.zalbezo.needs.logic.Model.lesson;
import com.evvaNix.MeetingEvent.JoinResultEvent;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.zzzedu.app.R;

import de.greenrobot.event.EventBus;

public class NDShowHtmlActivity extends FragmentActivity{

	private WebFragment indexFragment;
	private FragmentManager fm;
	private String router ;
	private String json;
	private String Tag = NDShowHtmlActivity.class.getSimpleName();
	/**
	 * Request code checked in onActivityResult; a child started with it that returns RESULT_OK
	 * with hasChange true makes the page refresh.
	 */
	public static final int videocourse_showneeds = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_activity_show_html);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("router")){
				router = bundle.getString("router");
			}
			if(bundle.containsKey("json")){
				json = bundle.getString("json");
			}	
		}
		fm = getSupportFragmentManager();
		// Looks up the fragment by the "index" tag, so a recreated activity reuses the restored
		// one instead of adding a second.
		indexFragment = (WebFragment) fm.findFragmentByTag("index");
		if (indexFragment == null) {
			indexFragment = WebFragment.newInstance(router,json);
			fm.beginTransaction().add(R.id.container, indexFragment, "index").commit();
		}
        
	}
	
	public void showPop(PopupWindow addPopWindow){
		addPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered only while started, paired with the unregister in onStop, so join results
		// arrive only while the activity is visible.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();	    
	}

	 @Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean returnValue = false;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	      returnValue = true;
	      if(indexFragment.isHand){
	    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏显示
			  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
			  indexFragment.getmWebView().loadUrl("javascript:window.postMessage('Refreshflip','*')");
	    	  indexFragment.isHand = false;
	      }else{
	    	  indexFragment.back();
	      }
	      break;
	    default:
	      returnValue = super.onKeyUp(keyCode, event);
	      break;
	    }
	    return returnValue;
	  }
	 
	 /**
	  * Subscriber method that EventBus finds by its onEvent name and JoinResultEvent parameter.
	  */
	 public void onEvent(JoinResultEvent joinresult)
	{
		if(joinresult.iResult == 0)
		{
			lesson linfo = MeetingManager.getInstance().lInfo;
			Intent intent = new Intent();
			intent.setClass(NDShowHtmlActivity.this, InteractiveLiveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("lesson", linfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}else
		{
			UIHelper.ToastMessage(NDShowHtmlActivity.this, "加入会议失败  errorcode: "+joinresult.iResult);
		}
		
	} 
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ //横屏
		 }
	 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		
        // Any other request code or result is ignored; the fragment null check guards the refresh.
        if (requestCode == videocourse_showneeds && resultCode == RESULT_OK) { 	 	
        	boolean isflush = data.getBooleanExtra("hasChange", false);
        	if(isflush && indexFragment != null){      		
        		indexFragment.reFlash();
        	}          
        }
	 }
}
