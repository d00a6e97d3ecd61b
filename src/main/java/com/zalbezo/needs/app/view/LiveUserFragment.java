/*
 * Lists the users in the live room, read straight from the meeting manager's room component. Each
 * row shows the user name at once, then asks NDUserImpl for that user's IM info; on success the
 * avatar is loaded into that row as a round image. A LiveMemberChangeEvent, delivered on the main
 * thread while the fragment is resumed, only calls notifyDataSetChanged, since the adapter reads
 * the shared user list.
 */
package com.zalbezo.needs.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDBitmapScaledAndHandled;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.LiveUserInfo;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.evvaNix.MeetingEvent.LiveMemberChangeEvent;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.zzzedu.app.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.st.User;

public class LiveUserFragment extends Fragment {

	/**
	 * Both fields are reassigned on every getView call, so they only ever point at the last row
	 * built.
	 */
	private TextView user_name;
	private NDImageView user_head;
	private ListView user_list;
	private UserAdapter adapter;
	private View view;

	/**
	 * One NDUserImpl instance makes the avatar requests for every row.
	 */
	private NDUserImpl nui = new NDUserImpl();

	private Context mContext;

	public LiveUserFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.user_list_contant, container, false);
		user_list = (ListView) view.findViewById(R.id.user_list);

		return view;
	}

	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		adapter = new UserAdapter();
		user_list.setAdapter(adapter);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	public void onEventMainThread(LiveMemberChangeEvent event) {
		// The adapter is null until onActivityCreated, so events that arrive earlier are dropped.
		if (adapter != null) {
			Log.e("LiveMemberChangeEvent", "user Count" + adapter.getCount());
			adapter.notifyDataSetChanged();
		}
	}

	class UserAdapter extends BaseAdapter {
		/**
		 * The user list reference is taken once, when the adapter is created; getCount and getView
		 * read that same list on each refresh.
		 */
		List<User> users =  MeetingManager.getInstance().getRoomCommon().getUsers() ;


		private RelativeLayout layout;

		@Override
		public int getCount() {
			return (users!=null) ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (users!=null) ? users.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Nothing is recycled: each call inflates a new row and starts a new info request, so
			// scrolling back to a row repeats its request.
			layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.talk_member_item, null);

			user_name = (TextView) layout.findViewById(R.id.user_name);
			user_name.setText(users.get(position).getUserName());
			user_head = (NDImageView) layout.findViewById(R.id.user_head);
			// The same drawable is used as the default and the error image, so it stays in place
			// when no avatar arrives.
			user_head.setDefaultImageResId(R.drawable.icon_tx);
			user_head.setErrorImageResId(R.drawable.icon_tx);
			// keep this row's avatar view for the asynchronous callback
			final NDImageView rowHead = user_head;
			// The user's node id is turned into a string by concatenation and sent together with
			// the id from the meeting manager's lInfo.
			nui.user_im_info("" + users.get(position).getNodeId(),MeetingManager.getInstance().lInfo.getId(),
			new NDAnalyzeBackBlock<LiveUserInfo>() {
				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult,
						LiveUserInfo data) {
					// A non-success code or null data leaves the row with its default image.
					if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
							.getResultCode()) {
						if (data != null) {
							rowHead.setImageUrl(
								data.getIm_avatarUrl(),
								NDCacheManager.getInstance().getImageLoader(), 0,
								0, true,
								NDAsyncImageDefine.ImageType.CICLE_IMAGE,
								new NDImageHandleInterface() {
	
										@Override
										public Bitmap scaleBitmap(
											Bitmap bitmap, int iWidth,
												int iHeight) {
												// This handler does no scaling and returns null.
												return null;
										}
	
										@Override
										public Bitmap handleBitmapShape(
											Bitmap bitmap,
											NDAsyncImageDefine.ImageType imageType) {
												// Only the CICLE_IMAGE type, which is the type
												// requested above, is rounded through
												// NDBitmapScaledAndHandled.toRoundBitmap; any other
												// type gives null.
												return (NDAsyncImageDefine.ImageType.CICLE_IMAGE == imageType) ? NDBitmapScaledAndHandled.toRoundBitmap(bitmap): null;
										}
								});
						}
					}
				}
			},mContext);
			return layout;
		}
	}

}
