/*
 * Stand-in for the video platform SDK's player view (not rebuilt): it decodes and draws nothing.
 * It keeps the source (uri or vid), level, position and playing state, and calls the listeners on
 * the main looper as a player would: a new source is prepared (every source lasts DURATION ms;
 * a local file that does not exist gives an error instead), playing runs the position on the
 * clock up to completion, a seek while playing buffers once.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.easefun.polyvsdk.SDKUtil;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends View {

	static final long DURATION = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final IMediaPlayer player = new IMediaPlayer() {
		@Override
		public long getDuration() {
			return DURATION;
		}
	};
	private Uri uri;
	private String vid;
	private int level = 1;
	private boolean prepared;
	private boolean playing;
	private long position;
	private long startedAt;

	private OnPreparedListener onPrepared;
	private IMediaPlayer.OnCompletionListener onCompletion;
	private IMediaPlayer.OnErrorListener onError;
	private IMediaPlayer.OnInfoListener onInfo;
	private IMediaPlayer.OnBufferingUpdateListener onBuffering;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			playing = false;
			position = DURATION;
			if (onCompletion != null) {
				onCompletion.onCompletion(player);
			}
		}
	};

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		onInfo = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		onBuffering = l;
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		this.vid = null;
		// A URI with any other scheme, such as http, is prepared without being fetched and never
		// fails here, while a real player loads the stream and reports network failures through
		// the error listener.
		open(uri.getScheme() == null || "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null);
	}

	/** A video downloaded by vid, played from its local file. */
	public void setVid(String vid, int level) {
		this.vid = vid;
		this.uri = null;
		this.level = level;
		open(SDKUtil.getDownloadFileByVid(vid));
	}

	/** A vid played online: the stand-in offers levels 1 to 3 and starts at the highest. */
	public void setVideoId(String vid) {
		this.vid = vid;
		this.uri = null;
		this.level = 3;
		open(null);
	}

	private void open(final File localFile) {
		handler.removeCallbacksAndMessages(null);
		prepared = false;
		position = 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (localFile != null && !localFile.exists()) {
					playing = false;
					if (onError != null) {
						onError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
					}
					return;
				}
				prepared = true;
				startedAt = SystemClock.uptimeMillis();
				if (onPrepared != null) {
					onPrepared.onPrepared(player);
				}
				if (onBuffering != null) {
					onBuffering.onBufferingUpdate(player, 100);
				}
				scheduleCompletion();
			}
		});
	}

	private void scheduleCompletion() {
		handler.removeCallbacks(completion);
		if (isPlaying()) {
			handler.postDelayed(completion, DURATION - position);
		}
	}

	public IMediaPlayer getMediaPlayer() {
		return prepared ? player : null;
	}

	public int getLevel() {
		return level;
	}

	public void switchLevel(int level) {
		this.level = level;
	}

	public boolean isPlaying() {
		return playing && prepared;
	}

	public int getCurrentPosition() {
		long now = SystemClock.uptimeMillis();
		return (int) Math.min(DURATION, position + (isPlaying() ? now - startedAt : 0));
	}

	/** Before the source is prepared this only asks for playing once it is. */
	public void start() {
		if (!playing) {
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
	}

	public void pause() {
		position = getCurrentPosition();
		playing = false;
		handler.removeCallbacks(completion);
	}

	public void seekTo(long msec) {
		position = Math.max(0, Math.min(DURATION, msec));
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
		if (isPlaying() && onInfo != null) {
			onInfo.onInfo(player, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onInfo != null) {
						onInfo.onInfo(player, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
					}
				}
			});
		}
	}

	public void stopPlayback() {
		handler.removeCallbacksAndMessages(null);
		prepared = false;
		playing = false;
		position = 0;
	}

	/** The stand-in draws nothing, so there is no picture to lay out. */
	public void setVideoLayout(int layout) {
	}
}
