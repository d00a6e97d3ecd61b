/*
 * Renders a shared screen. onCreateView builds a GLSurfaceView wrapped by a VideoRendererView and
 * a VideoRenderer fed by its callback. setVideoRender attaches that renderer to the stored
 * device's stream in ScreenCommon, and removeVideoRender detaches it. Show and Hide only toggle
 * visibility.
 */
package com.zalbezo.needs.app.view;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.threebody.common.ScreenCommon;
import com.threebody.domain.DeviceBean;

import org.st.VideoRendererView;
import org.webrtc.VideoRenderer;

/**
 * Shows the screen a member shares on a GLSurfaceView, as LiveVideoShowFragment does for a
 * camera stream. SetScreenParam names the sharing device before setVideoRender.
 */
public class ShareSreenShowFragment extends Fragment {

	DeviceBean deviceBean;
	GLSurfaceView glView;
	VideoRendererView mRendererView;
	VideoRenderer mRenderer;

	public static ShareSreenShowFragment newInstance() {
		return new ShareSreenShowFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		glView = new GLSurfaceView(getActivity());
		mRendererView = new VideoRendererView(glView, true);
		// Fits the whole shared screen inside the view while keeping its aspect ratio.
		mRendererView.setScalingType(VideoRendererView.ScalingType.Scale_Aspect_Fit);
		mRenderer = new VideoRenderer(mRendererView.getRendererCallback());
		return glView;
	}

	public void SetScreenParam(DeviceBean device) {
		this.deviceBean = device;
	}

	public void setVideoRender(ScreenCommon screenCommon) {
		// Uses mRenderer and deviceBean without checks, so onCreateView and SetScreenParam must
		// both have run before this call.
		screenCommon.setScreenRender(deviceBean.getNodeId(), deviceBean.getDeviceId(), mRenderer);
		mRendererView.refresh();
	}

	public void removeVideoRender(ScreenCommon screenCommon) {
		// There is nothing to detach when no device was set.
		if (deviceBean != null) {
			screenCommon.removeScreenRender(deviceBean.getNodeId(), deviceBean.getDeviceId(), mRenderer);
			mRendererView.refresh();
		}
	}

	public void Show() {
		if (glView != null) {
			glView.setVisibility(View.VISIBLE);
		}
	}

	public void Hide() {
		if (glView != null) {
			glView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the fragment's resume and stop to the renderer view.
		mRendererView.onRsume();
	}

	@Override
	public void onStop() {
		super.onStop();
		mRendererView.onStop();
	}
}
