package org.st;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

import org.webrtc.VideoRenderer;

/**
 * 屏幕共享
 */
public class Screen {
	public interface ScreenListener {
		/**
		 * 收到关闭共享屏幕
		 * 
		 * @param nodeId
		 *            the remote client Id.
		 * @param error
		 *            the error code. 如果关闭成功, 则为错误码=0. 其他必然表示关闭失败.
		 * @param source
		 *            the screen data source.
		 */
		public void onCloseScreen(int nodeId, int error, String source);

		/**
		 * 收到共享屏幕
		 * 
		 * @param nodeId
		 *            the remote client Id.
		 * @param error
		 *            the error code. 如果打开成功, 则为错误码=0. 其他必然表示打开失败.
		 * @param source
		 *            the screen data source.
		 */
		public void onShareScreen(int nodeId, int error, String source);
	}

	private String LogTag = "Screen";
	private Room room = null;
	private Video video = null;

	private ScreenListener screenListener;

	/**
	 * Zero means no native listener exists.
	 */
	private long nativeScreenListener;
	private final long nativeScreen;
	private final LinkedList<RenderItem> renderers = new LinkedList<RenderItem>();

	/**
	 * room must be non-null. The video object is read once here and used for every renderer added
	 * later.
	 */
	public Screen(Room room, long screen) {
		this.room = room;
		this.video = room.getVideo();

		this.nativeScreenListener = 0;
		this.nativeScreen = screen;
	}

	private class RenderItem {
		public VideoRenderer render;
		public int nodeId;
		public String screenId;

		public RenderItem(VideoRenderer render, int node, String screenId) {
			this.render = render;
			this.nodeId = node;
			this.screenId = screenId;
		}
	}

	/**
	 * set listener
	 */
	public boolean setListener(ScreenListener screenListener) {
		boolean result = false;

		// Passing the current listener, or null when none is set, changes nothing and returns
		// false.
		if (this.screenListener == screenListener) {
			Log.d(LogTag, "cannot set the same listener.");
		} else {
			if (nativeScreenListener != 0) {
				Log.d(LogTag, "Free old screen listener.");

				// Detach before freeing, so native code never holds a freed listener.
				nativeSetListener(0);
				nativeFreeListener(nativeScreenListener);

				nativeScreenListener = 0;
				this.screenListener = null;
			}

			if (screenListener != null) {
				Log.d(LogTag, "Create new screen listener.");

				this.screenListener = screenListener;
				// The native wrapper lives until the next setListener call replaces or clears it.
				this.nativeScreenListener = nativeCreateScreenListener(screenListener);
				nativeSetListener(nativeScreenListener);
			}

			result = true;
		}

		return result;
	}

	/*********************************************
	 * Open Screen
	 ********************************************/
	/**
	 * 渲染视频
	 * 
	 * @param nodeId
	 * 
	 * @param render
	 */
	public boolean setScreenRender(int nodeId, String screenId,
			VideoRenderer render) {
		// Auto-rotation is copied at registration time. Later changes on the video object do not
		// reach this renderer.
		render.setAutoRotation(video.isAutoRotation());
		this.renderers.add(new RenderItem(render, nodeId, screenId));
		render.setMirror(false);
		return nativeRegistScreenRender(nodeId, screenId,
				render.getNativeVideoRenderer());
	}

	/**
	 * 移除渲染器
	 * 
	 * @param render
	 */
	public boolean removeScreenRender(int nodeId, String screenId,
			VideoRenderer render) {
		boolean result = false;

		// Matches by renderer identity only. The native call uses the nodeId and screenId
		// arguments, not the stored ones. Only the first match is removed.
		for (Iterator<RenderItem> iter = this.renderers.iterator(); iter
				.hasNext();) {
			RenderItem item = iter.next();
			if (item.render == render) {
				iter.remove();

				result = true;
				break;
			}
		}
		// only unregister natively when the renderer was registered here
		return result ? nativeRegistScreenRender(nodeId, screenId, 0) : false;
	}

	/**
	 * create native screen listener
	 */
	private static native long nativeCreateScreenListener(
			ScreenListener screenListener);

	/**
	 * free native screen listener. old listener MUST set to NULL.
	 */
	private static native void nativeFreeListener(long nativeScreenListener);

	/*
	 * for video render
	 */
	private native boolean nativeRegistScreenRender(int nodeId, String screenId,
			long nativeVideoRenderer);

	/**
	 * set native screen listener.
	 */
	private native boolean nativeSetListener(long nativeScreenListener);
}
