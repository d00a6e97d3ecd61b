/*
 * A one-shot thread. run collects the lesson and course ids from the records and posts them as a
 * JSON array, with the saved token, through the retrofit client. On success it writes each
 * returned quota into the matching download row. A failed request leaves the stored quotas as they
 * were.
 */
package com.zalbezo.needs.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.responeQuotasUpadte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server for the current quotas of the given downloaded lessons
 * (my_course_lesson_quotas_update) and stores the answer in their download rows.
 */
public class RefeshQuatoTask extends Thread {

	private final List<NDDonwloadVideoNode> mRecords;
	private final Context mContext;

	public RefeshQuatoTask(List<NDDonwloadVideoNode> records, Context context) {
		mRecords = records;
		// Only the application context is kept, so the thread holds no activity while the request
		// runs.
		mContext = context.getApplicationContext();
	}

	@Override
	public void run() {
		// A record for lesson 10 of course 3 gives {"lessonId":"10","courseId":"3"}; the key order
		// inside each object may vary, since it comes from a HashMap.
		List<Map<String, String>> quotas = new ArrayList<Map<String, String>>();
		for (NDDonwloadVideoNode node : mRecords) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("lessonId", String.valueOf(node.getSectionId()));
			item.put("courseId", String.valueOf(node.getCourseId()));
			quotas.add(item);
		}
		// The token is read when run starts; after logout the stored token is the empty string.
		String token = NDSaveData.getUserInfo(Contants.TOKEN, mContext).toString();
		NDMobileApiClient.getEvvaNixApiClient().userQuotasupdate(token, new Gson().toJson(quotas),
				new Callback<responeQuotasUpadte>() {

					@Override
					public void success(responeQuotasUpadte data, Response response) {
						if (data == null || data.getQuotas() == null) {
							return;
						}
						NDDownloadService service = new NDDownloadService();
						for (responeQuotasUpadte.Quota q : data.getQuotas()) {
							for (NDDonwloadVideoNode node : mRecords) {
								// Matched on the lesson id as text; every record with that id is
								// updated, and playcount keeps its stored value.
								if (String.valueOf(node.getSectionId()).equals(q.getLessonId())) {
									service.updateUserQuotaByLId(node.getSectionId(),
											node.getPlaycount(),
											toInt(q.getCourseQ(), node.getCourseQ()),
											toInt(q.getLessonQ(), node.getLessionQ()), null,
											mContext);
								}
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	/** The number in s, or the stored value when s holds none. */
	private static int toInt(String s, int stored) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return stored;
		}
	}
}
