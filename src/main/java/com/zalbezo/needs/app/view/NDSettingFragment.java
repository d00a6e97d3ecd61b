/*
 * Drives the settings screen: it wires every row of its layout to one click handler, shows either
 * a profile header or a login prompt depending on the stored user id, and keeps that state current
 * through a receiver for login and logout broadcasts. onCreate captures the host activity as
 * context before onActivityCreated looks up views and registers the receiver, and onDestroy
 * unregisters it. The uid field is reloaded from NDSaveData when the view is built and when a
 * broadcast arrives, and onClick reads it to decide whether notes, downloads and the last row need
 * a login first.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.needs.app.common.UpdateManager;
import com.zalbezo.needs.app.ui.AboutActivity;
import com.zalbezo.needs.app.ui.FeedBackActivity;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDDownloadActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.NDMyNoteActivity;
import com.zalbezo.needs.app.ui.UserInfo;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDBitmapScaledAndHandled;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.im.NDMessageManager;
import com.zzzedu.app.R;

public class NDSettingFragment extends Fragment implements View.OnClickListener {
	// 主线程全局的上下文
	private Context context;
	private NDMessageManager mMsgManager;

	private RelativeLayout usermessage, usernote, userdownload, goodjob_layout,
			feedback_layout, update_layout, about_layout;
	private RelativeLayout college_layout;
	private RelativeLayout logout_layout;

	private String localCollegeId;

	private TextView nickname, tv_logout;
	private NDImageView mHeadImageView;

	/**
	 * onClick treats DEFAULT_UID as not logged in, so this value alone decides whether a gated row
	 * opens its screen or LoginActivity.
	 */
	private int uid = Contants.DEFAULT_UID;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they only
	 * need to differ from each other.
	 */
	private int FEEDBACK = 1, changeCollegeId = 2, MY_DOWN = 3;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The views belong to this fragment's layout but are looked up through the activity, which
		// works because by onActivityCreated the view returned from onCreateView is attached to
		// the activity's hierarchy.
		mHeadImageView = (NDImageView) getActivity().findViewById(
				R.id.headimage);
		nickname = (TextView) getActivity().findViewById(R.id.nickname_tv);
		usermessage = (RelativeLayout) getActivity().findViewById(
				R.id.usermessage);
		usernote = (RelativeLayout) getActivity().findViewById(
				R.id.my_note_layout);
		userdownload = (RelativeLayout) getActivity().findViewById(
				R.id.my_down_load_layout);
		goodjob_layout = (RelativeLayout) getActivity().findViewById(
				R.id.goodjob_layout);
		feedback_layout = (RelativeLayout) getActivity().findViewById(
				R.id.feedback_layout);
		update_layout = (RelativeLayout) getActivity().findViewById(
				R.id.update_layout);
		about_layout = (RelativeLayout) getActivity().findViewById(
				R.id.about_layout);
		college_layout = (RelativeLayout) getActivity().findViewById(
				R.id.college_layout);
		logout_layout = (RelativeLayout) getActivity().findViewById(
				R.id.logout_layout);

		logout_layout.setOnClickListener(this);
		usermessage.setOnClickListener(this);
		usernote.setOnClickListener(this);
		userdownload.setOnClickListener(this);
		goodjob_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		update_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		college_layout.setOnClickListener(this);

		tv_logout = (TextView) getActivity().findViewById(R.id.logout_label);

		mHeadImageView.setDefaultImageResId(R.drawable.user_default_pictuer);
		mHeadImageView.setErrorImageResId(R.drawable.user_default_pictuer);

		// A missing or non-numeric stored id makes the parse throw; any exception falls back to
		// DEFAULT_UID, which the check below renders as the logged-out state.
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					context).toString());
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
		if (uid == Contants.DEFAULT_UID) {
			refreshAfterLogout();
		} else {
			refreshAfterLogin();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.USER_LOGIN_ACTION);
		intentFilter.addAction(Contants.USER_LOGOUT_ACTION);
		// Registered on the host activity; onDestroy must unregister this same receiver through
		// getActivity(), or the activity leaks it.
		context.registerReceiver(receiver, intentFilter);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout_ attributes on the root element of
		// setting_layout are not turned into layout params.
		return inflater.inflate(R.layout.setting_layout, null);
	}

	@Override
	public void onDestroy() {

		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Reloads uid, nickname and avatar URL from NDSaveData and shows the profile row; it runs at
	 * startup and on every login broadcast, so it must stay safe to repeat.
	 */
	private void refreshAfterLogin() {
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					getActivity()).toString());
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
		String text = NDSaveData.getUserInfo(Contants.NICKNAME, getActivity())
				.toString();
		nickname.setText(text);
		usermessage.setVisibility(View.VISIBLE);
		String imagepath = NDSaveData.getUserInfo(Contants.PIC, getActivity())
				.toString();
		mHeadImageView.setImageUrl(imagepath,
				NDCacheManager.getInstance().getImageLoader(), 0, 0, true,
				NDAsyncImageDefine.ImageType.CICLE_IMAGE,
				new NDImageHandleInterface() {

					@Override
					public Bitmap scaleBitmap(Bitmap bitmap, int width,
							int height) {
						return null;
					}

					// Only CICLE_IMAGE gets a round copy from NDBitmapScaledAndHandled; any other
					// type returns null.
					@Override
					public Bitmap handleBitmapShape(Bitmap bitmap,
							NDAsyncImageDefine.ImageType imageType) {
						Bitmap bm = null;
						if (NDAsyncImageDefine.ImageType.CICLE_IMAGE == imageType) {

							bm = NDBitmapScaledAndHandled.toRoundBitmap(bitmap);
						}

						return bm;
					}

				});

		tv_logout.setText("退出当前账号");
	}

	/**
	 * Hides the profile row and relabels the last row as a login entry; uid always ends as
	 * DEFAULT_UID, whatever was stored.
	 */
	private void refreshAfterLogout() {
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					getActivity()).toString());
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
		usermessage.setVisibility(View.GONE);

		tv_logout.setText(R.string.login_Title);
		uid = Contants.DEFAULT_UID;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FEEDBACK && resultCode == Activity.RESULT_OK) {
			UIHelper.ToastMessage(getActivity(), "反馈提交成功，感谢参与！");
		}
		// The cast assumes the host is NDMainActivity; the null check covers a result delivered
		// after the fragment has been detached.
		if (requestCode == MY_DOWN && resultCode == Activity.RESULT_OK
				&& getActivity() != null) {
			((NDMainActivity) getActivity()).UpdateLoaclQuota();
		}
		if (requestCode == changeCollegeId && resultCode == Activity.RESULT_OK) {
			data.getStringExtra("collegeName");
		}
	}

	/**
	 * Receives both actions registered in onActivityCreated, including the logout broadcast this
	 * fragment sends itself from onClick, so a logout refreshes the rows through here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
				refreshAfterLogin();
			} else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
				refreshAfterLogout();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usermessage:// 个人信息
			Intent intent1 = new Intent(getActivity(), UserInfo.class);
			startActivity(intent1);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.my_note_layout:// 我的笔记
			// Notes, downloads and the last row share one gate: with uid at DEFAULT_UID they open
			// LoginActivity instead of their own screen.
			if (uid == Contants.DEFAULT_UID) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			} else {
				Intent intent2 = new Intent(getActivity(), NDMyNoteActivity.class);
				startActivity(intent2);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.my_down_load_layout:// 我的下载
			if (uid == Contants.DEFAULT_UID) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			} else {
				Intent intent3 = new Intent(getActivity(),
						NDDownloadActivity.class);
				// Started for a result so that a RESULT_OK return lets onActivityResult update the
				// quota in the main activity.
				startActivityForResult(intent3, MY_DOWN);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.feedback_layout:// 反馈
			Intent feedBackIt = new Intent(getActivity(), FeedBackActivity.class);
			startActivityForResult(feedBackIt, FEEDBACK);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.update_layout:// 检查更新
			UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), true);
			break;
		case R.id.about_layout:// 关于
			Intent aboutIt = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIt);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.logout_layout:
			if (uid == Contants.DEFAULT_UID) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			} else {
				// User data is cleared before the broadcast goes out, so refreshAfterLogout, when
				// the receiver runs it, reads the cleared values.
				NDSaveData.clearUser(getActivity());
				getActivity().sendBroadcast(
						new Intent(Contants.USER_LOGOUT_ACTION));
				if (mMsgManager == null) {
					mMsgManager = NDMessageManager.newInstance(getActivity());
					mMsgManager.disconnect();
				}
				// With tourist mode off, a logged-out user may not stay on this screen: the host
				// activity is finished and the login screen opened.
				if (!Contants.isSupportTourist) {
					getActivity().finish();
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
			break;
		default:
			break;
		}
	}
}
