/*
 * Stand-in for the ijkplayer player interface (not rebuilt): the parts the app's player screen
 * uses. Info codes have the values of android.media.MediaPlayer's.
 */
package tv.danmaku.ijk.media.player;

/**
 * Declares a duration lookup, buffering info codes and four player callback listeners.
 */
public interface IMediaPlayer {

	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	long getDuration();

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
