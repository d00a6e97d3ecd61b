/*
 * Shows one video stream on a GLSurfaceView, either the local camera or a remote device, chosen by
 * isRemoteView. After the view is created, initVideo builds a VideoRendererView and a
 * VideoRenderer over it. The owner then binds a device with setDevice plus setVideoRender, or with
 * ResetVideoRender; both attach the renderer to that device's node in VideoCommon. On the local
 * view, the switch button detaches the renderer and asks the meeting manager to switch video. The
 * renderer view is resumed and stopped along with the fragment.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvaNix.MeetingEvent.MeetingManager;
import com.threebody.common.VideoCommon;
import com.threebody.domain.DeviceBean;
import com.zzzedu.app.R;

import org.st.VideoRendererView;
import org.webrtc.VideoRenderer;

public class LiveVideoShowFragment extends Fragment {

	Context context;
	DeviceBean deviceBean;
	VideoRendererView mRendererView;
	VideoRenderer mRenderer;
	GLSurfaceView glView;
	ImageView switchBtn;
	public GLSurfaceView getGlView() {
		return glView;
	}

	View view;

	/**
	 * Must be set before onCreateView. A remote view hides the switch button and keeps the default
	 * scaling; a local view gets Scale_Aspect_Fit and a working switch button.
	 */
	public boolean isRemoteView = false;

	public static LiveVideoShowFragment newInstance() {
		Log.e("LiveVideoShowFragment", "newInstance");
		return new LiveVideoShowFragment();
	}

	public LiveVideoShowFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("LiveVideoShowFragment", "onCreateView");
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_live_video_show, container,
				false);
		glView = (GLSurfaceView) view.findViewById(R.id.videoliveView);
		switchBtn = (ImageView) view.findViewById(R.id.switchCamera);
		if (isRemoteView) {
			switchBtn.setVisibility(View.GONE);
		} else {
			switchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The renderer is detached from the current device's node before switching; a
					// null deviceBean means nothing is bound, so there is nothing to detach.
					if (deviceBean !=null) {
						MeetingManager.getInstance().getVideoCommon()
							.removeVideoRender(deviceBean.getNodeId(), mRenderer);
					}
					MeetingManager.getInstance().switchVideo();
				}
			});
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = getActivity();

		// initVideo needs the glView found in onCreateView, which has already run by this point.
		initVideo();

		super.onViewCreated(view, savedInstanceState);
	}

	private void initVideo() {
		// Builds the renderer view and renderer for each view the fragment makes; a device shown
		// on the renderer of an earlier view moves to the new one.
		VideoRenderer oldRenderer = mRenderer;
		mRendererView = new VideoRendererView(glView, true);

		if (!isRemoteView) {
			mRendererView
					.setScalingType(VideoRendererView.ScalingType.Scale_Aspect_Fit);
		}

		mRenderer = new VideoRenderer(mRendererView.getRendererCallback());
		if (oldRenderer != null && deviceBean != null) {
			MeetingManager.getInstance().getVideoCommon()
				.removeVideoRender(deviceBean.getNodeId(), oldRenderer);
			setVideoRender(MeetingManager.getInstance().getVideoCommon());
		}
	}

	public void setDevice(DeviceBean device) {
		this.deviceBean = device;
	}

	public void Show() {
		this.glView.setVisibility(View.VISIBLE);
	}

	public void Hide() {
		this.glView.setVisibility(View.GONE);
	}

	/**
	 * Needs setDevice called first and a renderer from initVideo. Unlike ResetVideoRender, it
	 * passes only the node id, not the device id.
	 */
	public void setVideoRender(VideoCommon videoCommon) {
		videoCommon.setVideoRender(deviceBean.getNodeId(),
				getRenderer());
	}

	public void ResetVideoRender(VideoCommon videoCommon, DeviceBean device) {

		// The old device, if any, is detached first. The new device is then bound by node id and
		// device id, and the view is refreshed.
		removeVideoRender(videoCommon);
		deviceBean = device;
		videoCommon.setVideoRender(deviceBean.getNodeId(),device.getDeviceId(), getRenderer());
		mRendererView.refresh();
	}

	public VideoRenderer getRenderer() {
		return mRenderer;
	}
	

	/**
	 * Does nothing when no device has been set.
	 */
	public void removeVideoRender(VideoCommon videoCommon) {
		if (deviceBean !=null) {
			videoCommon.removeVideoRender(deviceBean.getNodeId(),
				mRenderer);
			mRendererView.refresh();
		}
	}

	public VideoRendererView getmRendererView() {
		return mRendererView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mRendererView is created in onViewCreated, which runs before onResume.
		mRendererView.onRsume();
	}

	@Override
	public void onStop() {
		super.onStop();
		mRendererView.onStop();
	}

}
