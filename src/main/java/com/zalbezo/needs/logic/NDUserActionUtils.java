/*
 * Reports user media events to the server. Each public method fills a map with the module, the
 * action and the event fields, then passes it through CommonUtil.PreprocessParams with the
 * context. It hands the result to sendToSever, which sends it as query parameters of the
 * user_event_log_record request without waiting for the reply.
 */
package com.zalbezo.needs.logic;

import android.content.Context;
import android.util.Log;

import com.zalbezo.needs.app.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 * 需要类，里面都是上传用户操作到服务器的接口
 *
 */
public class NDUserActionUtils {

	/**
	 * 统计视频流量统计
	 * @param context context
	 * @param trafficNum 流量值
     */
	public static void logUserMediadowload(Context context, String trafficNum){

		Map<String, String> param = new HashMap<String, String>();
		param.put("module","media");
		param.put("action","download");
		param.put("message","size");
		param.put("data", trafficNum);

		sendToSever(CommonUtil.PreprocessParams(param, context));
	}

	public static void logUserMediaStart(Context context,String cId,String lId){
		Map<String, String> param = new HashMap<String, String>();
		param.put("module","media");
		param.put("action","start");
		param.put("cId",cId);
		param.put("lId", lId);

		sendToSever(CommonUtil.PreprocessParams(param, context));

	}

	public static void logUserMediaEnd(Context context,String cId,String lId,long len){
		Map<String, String> param = new HashMap<String, String>();
		param.put("module","media");
		param.put("action","end");
		param.put("cId",cId);
		param.put("lId", lId);
		// The map holds only strings, so the length is concatenated onto an empty string; for
		// example, 5000 becomes "5000".
		param.put("endlen", "" + len);

		sendToSever(CommonUtil.PreprocessParams(param, context));

	}


	/**
	 * 上传服务器
	 * @param param  请求参数
	 */
	static private synchronized void sendToSever(Map<String, String> param){
		// The asynchronous call returns once the request is handed off, so the lock is held only
		// that long. The outcome arrives later through the callback and is only logged.
		NDMobileApiClient.getEvvaNixApiClient().logUserEvent(param, new Callback<String>() {
			@Override
			public void success(String result, Response response) {
				Log.d("", result);

			}

			@Override
			public void failure(RetrofitError error) {
				Log.i("", "上传视频流量日志失败");
			}
		});
	}

}
