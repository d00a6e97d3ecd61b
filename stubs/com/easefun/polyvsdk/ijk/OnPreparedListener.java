/*
 * Stand-in for the video platform SDK's player package (not rebuilt): told when a source is ready.
 */
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {

	void onPrepared(IMediaPlayer mp);
}
