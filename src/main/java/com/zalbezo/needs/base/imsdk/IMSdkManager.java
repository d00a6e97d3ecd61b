/*
 * Wraps the static IMMyself and IMMyselfGroup SDK calls in an eagerly created singleton and turns
 * SDK callbacks into EventBus events. initIMSdk has to run first: it initialises the SDK with the
 * app key, sets the user ID and password, and registers listeners that show a Toast and post an
 * event for each direct, system and group text. loginIM, sendIMText and sendGroupText report their
 * outcome as events carrying code 0 with an empty string on success, or code 1 with the SDK error
 * text, so callers subscribe on EventBus rather than passing callbacks.
 */
package com.zalbezo.needs.base.imsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.zalbezo.needs.base.imsdk.event.GroupTextMessageEvent;
import com.zalbezo.needs.base.imsdk.event.LoginEvent;
import com.zalbezo.needs.base.imsdk.event.ReceiveTextEvent;
import com.zalbezo.needs.base.imsdk.event.SendGroupActionEvent;
import com.zalbezo.needs.base.imsdk.event.SendIMActionEvent;
import com.zalbezo.needs.base.imsdk.event.SystemTextEvent;

import de.greenrobot.event.EventBus;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;

import java.util.ArrayList;

public class IMSdkManager {
	private IMSdkManager(){};
	private static final IMSdkManager manager = new IMSdkManager();
	public static IMSdkManager getInstance(){
		return manager;
	}
	
	/**
	 * Stored by initIMSdk for the Toasts in the receive listeners; null until initIMSdk runs.
	 */
	private Context mContext;
	
	/**
	 * Sets the custom user ID and password before any login, so it must precede loginIM.
	 */
	public void initIMSdk(final Context context, String appKey, String userID, String password){
		mContext = context;
		
		IMMyself.init(context, appKey, null);
		
		IMMyself.setCustomUserID(userID);
		IMMyself.setPassword(password);
		
		IMMyself.setOnReceiveTextListener(new IMMyself.OnReceiveTextListener() {
	        public void onReceiveText(String text, String fromCustomUserID, long serverActionTime) {
	        	Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	        	EventBus.getDefault().post(new ReceiveTextEvent(text, fromCustomUserID, serverActionTime));
	        }
	        
	        public void onReceiveSystemText(String text, long serverActionTime) {
	            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	            EventBus.getDefault().post(new SystemTextEvent(text, serverActionTime));
	        }
		});
		
		// Only group text is forwarded; custom, bitmap-progress, bitmap-message and bitmap
		// callbacks have empty bodies, so those messages are dropped.
		IMMyselfGroup.setOnGroupMessageListener(new IMMyselfGroup.OnGroupMessageListener() {
			public void onReceiveText(String text, String groupID, String fromCustomUserID, long actionServerTime) {
				Toast.makeText(mContext, text+"  id:"+groupID+"  fromCustomUserID:"+fromCustomUserID+"  actionServerTime"+actionServerTime, Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new GroupTextMessageEvent(text, groupID, fromCustomUserID, actionServerTime));
			}
			public void onReceiveCustomMessage(String customMessage, String groupID, String fromCustomUserID, long actionServerTime) {}
			public void onReceiveBitmapProgress(double progress, String groupID, String fromCustomUserID, long actionServerTime) {}
			public void onReceiveBitmapMessage(String message, String groupID, String fromCustomUserID, long actionServerTime) {}
			public void onReceiveBitmap(Bitmap bitmap, String groupID, String fromCustomUserID, long actionServerTime) {	}
		});
	}
	
	
	public void loginIM(){
		// Posts LoginEvent(0, "") on success and LoginEvent(1, error) on every failure, whatever
		// the error text.
		IMMyself.login(false, 5L, new IMMyself.OnActionListener() {
		    public void onSuccess() {
		    	EventBus.getDefault().post(new LoginEvent(0, ""));
		    }
		    public void onFailure(String error) {
		        // Any other failure, such as a network error, is reported the same way.
		        if (error.equals("Timeout")) EventBus.getDefault().post(new LoginEvent(1, error));
		        else if (error.equals("Wrong Password")) EventBus.getDefault().post(new LoginEvent(1, error));
		        else EventBus.getDefault().post(new LoginEvent(1, error));
		    }
		});
	}
	
	/**
	 * Returns the SDK's list directly; if getGroupInfo returns null for an unknown groupID, the
	 * next line throws NullPointerException.
	 */
	public ArrayList<String> getMemberList(String groupID ){
		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
		return groupInfo.getMemberList();
	}
	
	public void sendGroupText(String text, String toGroupID){
		IMMyselfGroup.sendText(text, toGroupID, new SendGroupAction());
	}
	
	public void sendIMText(String text, String toCustomUserID){
		// Allows 5 seconds per started block of 400 characters: 0–399 characters give 5, 400 give
		// 10, and 1000 give (2 + 1) * 5 = 15. A null text throws NullPointerException.
		int timeoutSeconds = (text.length()/400 + 1)*5;
		IMMyself.sendText(text, toCustomUserID, timeoutSeconds, new SendIMAction());
	}

	/**
	 * Posts no event and leaves the listeners registered by initIMSdk in place.
	 */
	public void logOut() {
		IMMyself.logout();
	}
	
	
	/**
	 * Each sendIMText passes a new instance, posting SendIMActionEvent with 0 and "" or 1 and the
	 * error.
	 */
	class SendIMAction implements IMMyself.OnActionListener {
	    public void onSuccess() {
	    	 EventBus.getDefault().post(new SendIMActionEvent(0, ""));
	    }
	    public void onFailure(String error) {
	    	EventBus.getDefault().post(new SendIMActionEvent(1, error));
	    }
	}
	
	/**
	 * Same pattern for group sends, using SendGroupActionEvent.
	 */
	class SendGroupAction implements IMMyself.OnActionListener {
	    public void onSuccess() {
	        EventBus.getDefault().post(new SendGroupActionEvent(0, ""));
	    }
	    public void onFailure(String error) {
	        EventBus.getDefault().post(new SendGroupActionEvent(1, error));
	    }
	}
}
